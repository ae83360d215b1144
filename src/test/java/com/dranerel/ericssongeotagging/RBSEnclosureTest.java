package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RBS Enclosure (issue 11), opened after the check-in as the other RBS forms' drawers open it. */
@RunWith(RobolectricTestRunner.class)
public class RBSEnclosureTest {

	private static final String[] SECTIONS = { "config", "atp", "installation", "siu_tcu", "capture", "enclosure" };

	@Test
	public void filledThroughItsEightPagesPassesTheSubmitCheck() throws Exception {
		MainRBSEnclosure form = open();
		assertEquals(8, form.getActionBar().getTabCount());
		List<View> pages = AppFlow.pages(form);
		assertEquals(8, pages.size());
		for (View page : pages) {
			fill(page, "");
		}
		assertNull(check(form));
		assertTrue(JsonForm.isFormComplete(form, true, 0));
	}

	@Test
	public void emptyRequiredKeyNamesTheFormAndItsTab() throws Exception {
		MainRBSEnclosure form = open();
		for (View page : AppFlow.pages(form)) {
			fill(page, "3.1.9");
		}
		assertEquals("3.1.9", check(form));
		assertEquals("Periksa kembali form \"Enclosure\", tab \"" + MainRBSEnclosure.tabs[3] + "\"",
				IncompleteForm.getMessage(new Session(form)));
	}

	@Test
	public void notApplicableSwitchSetsEveryKeyAndLocksTheFields() throws Exception {
		MainRBSEnclosure form = open();
		CompoundButton na = (CompoundButton) form.findViewById(R.id.enclosure_btn);
		na.setChecked(true);
		assertEquals(0, JsonForm.getStatus("enclosure", "status", "0.1"));
		TextView type = AppFlow.widget(form, "1.1.1", EditTeks.class);
		assertEquals("N/A", type.getText().toString());
		assertFalse(type.isEnabled());
		TombolRadio last = AppFlow.widget(form, "3.1.9", TombolRadio.class);
		assertFalse(last.getChildAt(2).isEnabled());
		assertTrue(((RadioButton) last.getChildAt(2)).isChecked());
		assertNull(check(form));

		na.setChecked(false);
		assertEquals(1, JsonForm.getStatus("enclosure", "status", "0.1"));
		assertEquals("", JsonForm.getValue("enclosure", "value1", "1.1.1"));
		assertEquals(3, JsonForm.getStatus("enclosure", "status", "3.1.9"));
		assertTrue(AppFlow.widget(form, "1.1.1", EditTeks.class).isEnabled());
	}

	/** From the app's start: checks in at assignment 1001 and opens the enclosure screen. */
	static MainRBSEnclosure open() {
		AppFlow.checkedInForm(1001, 0);
		return AppFlow.openForm(MainRBSEnclosure.class);
	}

	/** Types "x" into every text field and answers OK on every checklist item of v but skip. */
	static void fill(View v, String skip) {
		if (v instanceof TombolRadio && !skip.equals(v.getTag())) {
			((RadioButton) ((TombolRadio) v).getChildAt(0)).setChecked(true);
		} else if (v instanceof EditTeks && !skip.equals(v.getTag())) {
			((TextView) v).setText("x");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fill(((ViewGroup) v).getChildAt(i), skip);
			}
		}
	}

	/** Runs the submit check, storing what it asks for outside the enclosure; returns the enclosure key it names, or null. */
	static String check(MainRBSEnclosure form) throws Exception {
		Session s = new Session(form);
		while (!JsonForm.isFormComplete(form, true, 0)) {
			int phase = s.getSessionInt("subform", -1);
			String key = s.getSessionString("key", "");
			if (phase == 5) {
				return key;
			}
			JsonForm.storeData(SECTIONS[phase], "value1", key, "x");
			JsonForm.storeData(SECTIONS[phase], "value2", key, "x");
			JsonForm.storeData(SECTIONS[phase], "status", key, 1);
		}
		return null;
	}
}
