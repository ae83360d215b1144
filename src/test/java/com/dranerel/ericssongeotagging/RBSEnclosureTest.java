/*
 * Robolectric tests for the Enclosure form, opened from the config screen's drawer once the five
 * other RBS sections are filled. They check that a full form passes, and that a blank key makes
 * submit name its tab. They also check that the not-applicable switch on the first page fills and
 * locks every key, and restores them when turned off. open() is package-level so other tests can
 * reach the screen the same way.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;

import org.junit.Test;
import org.junit.runner.RunWith;

/** RBS Enclosure, from the app's start. */
@RunWith(HttpClientRunner.class)
public class RBSEnclosureTest {

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		MainRBSEnclosure form = open();
		// The enclosure form always has 8 tabs.
		assertEquals(8, form.getActionBar().getTabCount());
		AppFlow.fillPages(form, null);
		// The last argument is the technology passed to the check; 0 here, as for the GSM
		// assignment 1001.
		assertTrue(JsonForm.isFormComplete(form, true, 0));
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainRBSEnclosure form = open();
		// Key 3.1.9 is left blank; it sits on the page titled by tabs[3].
		AppFlow.fillPages(form, "3.1.9");
		shadowOf(form).clickMenuItem(R.id.submit_form);
		assertEquals("Form belum lengkap. Periksa kembali form \"Enclosure\", tab \"" + MainRBSEnclosure.tabs[3] + "\"", AppFlow.message());
	}

	@Test
	public void notApplicableSwitchSetsEveryKeyAndLocksTheFields() throws Exception {
		MainRBSEnclosure form = open();
		naSwitch(form).setChecked(true);
		// Turning the switch on sets the status of 0.1 to 0.
		assertEquals(0, JsonForm.getStatus("enclosure", "status", "0.1"));
		TextView type = AppFlow.widget(form, "1.1.1", EditTeks.class);
		// Text fields show "N/A" and are disabled.
		assertEquals("N/A", type.getText().toString());
		assertFalse(type.isEnabled());
		TombolRadio last = AppFlow.widget(form, "3.1.9", TombolRadio.class);
		// Radios are set to child 2, and their other choices are disabled.
		assertTrue(((RadioButton) last.getChildAt(2)).isChecked());
		assertFalse(last.getChildAt(0).isEnabled());
		// With every key set by the switch, the form passes without any other input.
		assertTrue(JsonForm.isFormComplete(form, true, 0));

		naSwitch(form).setChecked(false);
		// Turning it off gives 0.1 status 1 and 3.1.9 status 3, empties the text values and
		// enables the fields again.
		assertEquals(1, JsonForm.getStatus("enclosure", "status", "0.1"));
		assertEquals(3, JsonForm.getStatus("enclosure", "status", "3.1.9"));
		assertEquals("", JsonForm.getValue("enclosure", "value1", "1.1.1"));
		assertTrue(AppFlow.widget(form, "1.1.1", EditTeks.class).isEnabled());
	}

	/** Checked in at 1001, with the other RBS forms filled, the enclosure screen as the config drawer opens it. */
	static MainRBSEnclosure open() throws Exception {
		Activity config = AppFlow.checkedInForm(1001, 0);
		// Each entry is "section tag-name"; the section is filled from the method "__get" plus
		// that name, so the enclosure gate has nothing else to report.
		for (String t : "config RBSConfigTag,atp RBSATPTagNew,installation RBSInstallationTag,siu_tcu RBSSIUTCUTag,capture NewRBSCaptureTag".split(",")) {
			AppFlow.fillTable(t.split(" ")[0], "__get" + t.split(" ")[1], 0);
		}
		// Drawer entry 5 of the config screen starts the enclosure screen, which is then launched
		// from the intent it sent.
		AppFlow.drawer(config, 5);
		return AppFlow.start(MainRBSEnclosure.class, AppFlow.nextStarted(config));
	}

	static CompoundButton naSwitch(MainRBSEnclosure form) {
		// The not-applicable switch lives on the first page.
		return (CompoundButton) AppFlow.page(form, 0).findViewById(R.id.enclosure_btn);
	}
}
