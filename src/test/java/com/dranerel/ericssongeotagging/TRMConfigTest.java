/*
 * Drives the TRM configuration screens through the app's own flow under Robolectric. Most tests
 * start on the checked-in near-end screen from neConfig and reach the far end through drawer item
 * 4. The lock test instead checks in one side at a time through checkIn. Completeness is judged
 * after otherFormsAndCapture fills the other tables and presses drawer item 3, either by the next
 * started activity or by the message.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.trmconfig.MainTRMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;

/** TRM Config, from the app's start. */
@RunWith(HttpClientRunner.class)
public class TRMConfigTest {

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		Activity form = neConfig();
		// Unlike the run below that passes "4.3", no key is named here, so the capture press is
		// expected to open Temporary rather than report a gap.
		AppFlow.fillPages(form, null);
		otherFormsAndCapture(form);
		assertEquals(Temporary.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void emptyKeyIsNamedWithItsSideAndTab() throws Exception {
		Activity form = neConfig();
		AppFlow.fillPages(form, "4.3");
		otherFormsAndCapture(form);
		// Key 4.3 sits with 4.1, 4.2 and 4.4 on the indoor-equipment page, so the message names
		// that tab and the NE form.
		assertEquals("Form belum lengkap. Pada form \"Configuration NE\", tab \"Indoor Equipment\"", AppFlow.message());
	}

	@Test
	public void eachSideGetsItsOwnSiteFields() throws Exception {
		Activity ne = neConfig();
		assertEquals("Jl. Medan Merdeka Barat No. 12, Jakarta Pusat", text(ne, "1.1"));
		assertEquals("JKT-0155, Bundaran HI", text(ne, "2.2.1"));
		Activity fe = AppFlow.viaDrawer(ne, 4);
		assertEquals("Jl. M.H. Thamrin No. 1, Jakarta Pusat", text(fe, "1.1"));
		assertEquals("-6.193125", text(fe, "1.2.1"));
		assertEquals("JKT-0101, Monas Tower", text(fe, "2.2.1"));
	}

	@Test
	public void siteKeysStayLockedUntilTheirSideIsCheckedIn() throws Exception {
		MainActivity main = AppFlow.login();
		Activity ne = checkIn(main, false);
		assertTrue(AppFlow.widget(ne, "3.9", TextView.class).isEnabled());
		Activity fe = AppFlow.viaDrawer(ne, 4);
		// Only the near end was checked in, so these far-end keys stay disabled while 3.10 stays
		// editable.
		for (String key : new String[] { "2.2.3.1", "2.2.3.2", "2.2.4.1", "2.2.4.2", "3.9" }) {
			assertFalse(key, AppFlow.widget(fe, key, TextView.class).isEnabled());
		}
		assertTrue(AppFlow.widget(fe, "3.10", TextView.class).isEnabled());
		assertTrue(AppFlow.widget(checkIn(main, true), "2.2.3.1", TextView.class).isEnabled());
	}

	@Test
	public void indoorEquipmentAddsUpIntoPowerConsumption() throws Exception {
		Activity form = neConfig();
		View page = AppFlow.page(form, 3);
		select(page, "4.1", 2);
		select(page, "4.2", 2);
		select(page, "4.4", 3);
		// The sum is stored as value1 of 5.2 in the config table and is also shown in its widget;
		// 5.1 follows from the same choices.
		assertEquals("378", JsonForm.getValue("config", "value1", "5.2"));
		assertEquals("378", text(form, "5.2"));
		assertEquals("PFU2", text(form, "5.1"));
	}

	@Test
	public void onePlusZeroMakesTheStandbyAntennaNotApplicable() throws Exception {
		Activity form = neConfig();
		select(AppFlow.page(form, 1), "2.2.6", 1);
		assertEquals("Not Applicable", text(form, "3.5"));
	}

	static Activity neConfig() {
		return AppFlow.checkedInForm(1004, 0);
	}

	/** On the assignment's check-in screen, checks in one side and returns the config screen the app opens. */
	static Activity checkIn(MainActivity main, boolean fe) {
		Intent open = AppFlow.open(main, 1004, 0);
		SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, open);
		// Checks in at the side's own coordinates from the opening intent, lat2/long2 for the far
		// end and lat1/long1 for the near end; a missing extra gives 0.
		AppFlow.checkInAt(screen, fe, open.getDoubleExtra(fe ? "lat2" : "lat1", 0), open.getDoubleExtra(fe ? "long2" : "long1", 0));
		return AppFlow.start(MainTRMConfig.class, AppFlow.nextStarted(screen));
	}

	/** Stands in for this side's ATP and installation, then presses NE CAPTURE, which checks the form. */
	static void otherFormsAndCapture(Activity form) throws Exception {
		AppFlow.fillTable("atp", "__getTRMATPTag", 0);
		AppFlow.fillTable("installation", "__getTRMInstallationTag", 0);
		// Cleared so the caller's getNextStartedActivity sees only what the drawer press starts,
		// not screens opened while getting here.
		shadowOf(form).clearNextStartedActivities();
		AppFlow.drawer(form, 3);
	}

	static void select(View page, String key, int pos) {
		((Spinner) page.findViewWithTag(key)).setSelection(pos);
		// Idling runs the work the selection posts to the main looper, so dependent fields are
		// updated before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity form, String key) {
		return AppFlow.widget(form, key, TextView.class).getText().toString();
	}
}
