/*
 * Robolectric tests for the RBS Configuration form, reached by signing in and checking in at the
 * site. fill, type, fillAll, select and gate are package-level helpers that answer widgets the way
 * a user would, letting the main looper run so the form's listeners can copy values. The tests
 * check the drawer gate messages and the restore of a draft. They also check the section that the
 * cross-connection spinner shows, and the copying of config choices into the atp, installation and
 * config sections of JsonForm.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.DropDown;
import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The RBS Configuration form (MainRBSConfig), from the app's start. */
@RunWith(HttpClientRunner.class)
public class RBSConfigTest {

	/** Fills every bound widget of v but skip: text "7", the first entry of each DropDown. */
	static void fill(View v, String skip) {
		// Spinner subclasses are view groups too, so DropDown is tested first to keep the
		// recursion out of its children.
		if (v instanceof DropDown && !skip.equals(v.getTag())) {
			((Spinner) v).setSelection(1);
		} else if (v instanceof EditTeks && !skip.equals(v.getTag())) {
			// A skip of "" matches no tag, so every field is filled.
			type(v, "7");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fill(((ViewGroup) v).getChildAt(i), skip);
			}
		}
	}

	/** Types into a field as a user does: it has the focus while its text changes. */
	static void type(View field, String text) {
		// The field keeps its text only while it has the focus; clearing the focus afterwards
		// matches a user leaving the field.
		field.requestFocus();
		((TextView) field).setText(text);
		field.clearFocus();
	}

	static void fillAll(Activity form, String skip) {
		for (int i = 0; i < MainRBSConfig.tabs.length; i++) {
			fill(AppFlow.page(form, i), skip);
			// Lets the listeners of the page just filled run before the next page is built.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Picks SIU/TCU in the drawer: its gate checks the forms and pops up what to check. */
	static String gate(Activity form) {
		((ListView) form.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
		// Returns the text of the latest alert dialog, which is what the gate popped up.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void select(View page, String key, int pos) {
		((Spinner) page.findViewWithTag(key)).setSelection(pos);
		// The copy into other sections happens in the spinner's listener, which runs only once the
		// looper is idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String value(String section, String key) throws Exception {
		return JsonForm.getValue(section, "value1", key);
	}

	@Test
	public void filledFormPassesItsCheckAndIsReadBackFromTheDraft() throws Exception {
		MainActivity main = AppFlow.login();
		Intent checkIn = AppFlow.open(main, 1001, 0);
		SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, checkIn);
		// Checks in at the site's own lat1/long1 from the opening intent, so the check-in
		// succeeds.
		AppFlow.checkInAt(screen, false, checkIn.getDoubleExtra("lat1", 0), checkIn.getDoubleExtra("long1", 0));
		Activity form = AppFlow.start(MainRBSConfig.class, AppFlow.nextStarted(screen));
		fillAll(form, "");
		// With config full, the gate names the next incomplete form, ATP. The tab part is cut off
		// at ", tab" because it depends on the ATP pages.
		assertEquals("Form belum lengkap. Periksa kembali form \"ATP Form\"", gate(form).split(", tab")[0]);

		shadowOf(form).clickMenuItem(R.id.draft);
		// Empties the config section in memory after saving the draft, so the value read below
		// must come back from the draft.
		JsonForm.getJsonForm().put("config", new JSONObject());
		screen = AppFlow.start(SiteCheckIn.class, checkIn);
		// Opening through the check-in form button reloads the form, and with it the draft.
		screen.findViewById(R.id.btn_check_in_form).performClick();
		form = AppFlow.start(MainRBSConfig.class, AppFlow.nextStarted(screen));
		// Key 8.1 on page 7 got "7" from fillAll before the draft was saved.
		assertEquals("7", ((TextView) AppFlow.page(form, 7).findViewWithTag("8.1")).getText().toString());
		assertEquals("Form belum lengkap. Periksa kembali form \"ATP Form\"", gate(form).split(", tab")[0]);
	}

	@Test
	public void emptyRequiredKeyNamesThisFormAndItsTab() throws Exception {
		Activity form = AppFlow.checkedInForm(1001, 0);
		fillAll(form, "6.1");
		// Leaving key 6.1 blank makes the gate name this form and the FLOOR LOAD tab.
		assertEquals("Form belum lengkap. Periksa kembali form \"Configuration\", tab \"FLOOR LOAD\"", gate(form));
	}

	@Test
	public void crossConnectionChoiceShowsItsSectionAndIsRestored() throws Exception {
		Activity form = AppFlow.checkedInForm(1001, 0);
		View p = AppFlow.page(form, 9);
		((Spinner) p.findViewById(R.id.et12remark)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, p.findViewById(R.id.vlan).getVisibility());
		((Spinner) p.findViewById(R.id.et12remark)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, p.findViewById(R.id.vlan).getVisibility());
		assertEquals("e1", value("config", "12.remark"));

		// Moving to page 0 and back rebuilds page 9, which must restore position 2 and its e1
		// section from the stored value.
		AppFlow.page(form, 0);
		p = AppFlow.page(form, 9);
		assertEquals(2, ((Spinner) p.findViewById(R.id.et12remark)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, p.findViewById(R.id.e1).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.vlan).getVisibility());
	}

	@Test
	public void choicesAreCopiedToTheOtherForms() throws Exception {
		Activity form = AppFlow.checkedInForm(1001, 0);
		View p = AppFlow.page(form, 1);
		// Position 3 of 2.1 gives "RBS 3206", which is copied into atp 1.1 and installation 1.1.1.
		select(p, "2.1", 3);
		assertEquals("RBS 3206", value("atp", "1.1"));
		assertEquals("RBS 3206", value("installation", "1.1.1"));
		// One choice on 2.6 writes "RBS 2206" into three atp keys.
		select(p, "2.6", 2);
		for (String k : new String[] { "2.1", "3.1", "4.1" }) {
			assertEquals("RBS 2206", value("atp", k));
		}
		// Choices on 2.2 and 2.3 each set the other config key: 2.2 at 2 gives 2.3 "1800", and 2.3
		// at 3 gives 2.2 "WCDMA".
		select(p, "2.2", 2);
		assertEquals("1800", value("config", "2.3"));
		select(p, "2.3", 3);
		assertEquals("WCDMA", value("config", "2.2"));

		p = AppFlow.page(form, 2);
		for (int x = 0; x < 3; x++) {
			// Dropdown 3.1.4.x.1 at position x + 1 copies its item into installation 2.1.(x+1);
			// for example x = 0 writes 2.1.1.
			select(p, "3.1.4." + x + ".1", x + 1);
			assertEquals(((Spinner) p.findViewWithTag("3.1.4." + x + ".1")).getSelectedItem().toString(), value("installation", "2.1." + (x + 1)));
		}
		p = AppFlow.page(form, 8);
		for (int n = 1; n <= 3; n++) {
			// Text in 10.1.n writes the same installation keys 2.1.n, so the later of the two
			// sources is what is stored.
			type(p.findViewWithTag("10.1." + n), "ANT-" + n);
			assertEquals("ANT-" + n, value("installation", "2.1." + n));
		}
	}
}
