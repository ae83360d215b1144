/*
 * Tests the site check-in screen: a valid GPS check-in that is sent and stored, the near-end and
 * far-end layout, the GPS-off prompt, a check-in too far from the site that needs a remark, an
 * offline check-in delivered later, and no location at all. Each test reaches SiteCheckIn through
 * AppFlow.login and open, and reads server-side results back with StubServer.checkins. @After
 * resumes the server for tests that stopped it.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.trmconfig.MainTRMConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Check-in at a site by GPS, against the stand-in server. */
@RunWith(HttpClientRunner.class)
public class CheckInTest {

	@After
	public void serverBack() {
		StubServer.resume();
	}

	/**
	 * Logs in, taps the assignment (answering the ITC prompt with itcChoice where it appears) and
	 * builds the check-in screen from the intent.
	 */
	private static SiteCheckIn screen(long assignmentId, int itcChoice) {
		return AppFlow.start(SiteCheckIn.class, AppFlow.open(AppFlow.login(), assignmentId, itcChoice));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the stored check-in flag for one side; the tests below expect 0 before a check-in and
	 * 1 after.
	 */
	private static int checkedIn(Activity a, int side) throws Exception {
		return CheckinData.getCheckinData(new Session(a), side, CheckinData.CHECKIN_CODE);
	}

	@Test
	public void validCheckInIsRecordedAndOpensTheFirstForm() throws Exception {
		// The default zone is saved and restored in finally, because it applies to the whole
		// process and would otherwise carry into later tests.
		TimeZone zone = TimeZone.getDefault();
		// It is 14:00 or so where the app runs: the stored check-in time is on the 24-hour clock.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			Activity form = AppFlow.checkedInForm(1001, 0);
			assertEquals(MainRBSConfig.class, form.getClass());
			// The check-in is sent in the background, so the server's copy is waited for.
			AppFlow.waitUntil(() -> StubServer.checkins(1001, 1).size() == 1);
			assertEquals("valid", StubServer.checkins(1001, 1).get(0).get("remark"));
			Session s = new Session(form);
			// The check-in file sits on external storage under geotagging/<assignment>-<activity>,
			// with the activity id taken from the session.
			File file = new File(Environment.getExternalStorageDirectory(), "geotagging/1001-" + s.getSessionLong("activity_id", -1) + "/" + CheckinData.checkinFileName);
			String time = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONObject("ne").getString("time");
			// Accepting 13 to 15 allows for the hour changing during the test, and it would reject
			// a 12-hour "02".
			assertTrue(time, time.matches(".* 1[345]:.*"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void screenShowsTheSitesAndTheRejectionRemark() {
		// 1004 has a far end, so its FE block is visible; 1008, a rejected assignment, shows the
		// remark but no FE block.
		SiteCheckIn trm = screen(1004, 0);
		assertEquals(View.VISIBLE, trm.findViewById(R.id.site_fe).getVisibility());
		assertEquals("Monas Tower", text(trm, R.id.site_name_text));
		SiteCheckIn rejected = screen(1008, 0);
		assertEquals(View.VISIBLE, rejected.findViewById(R.id.remark_layout).getVisibility());
		assertEquals(View.GONE, rejected.findViewById(R.id.site_fe).getVisibility());
	}

	@Test
	public void gpsOffAsksToSwitchItOnAndTheFormButtonSkipsTheCheckIn() throws Exception {
		SiteCheckIn screen = screen(1004, 0);
		// GPS is switched off before the press, so the app asks for it to be enabled.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		screen.findViewById(R.id.btn_check_in).performClick();
		// Idles once so the prompt is shown before it is read.
		AppFlow.waitUntil(() -> true);
		assertEquals("Go to Settings and Activate your GPS sir", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// The FE form button opens MainTRMConfig without any check-in, so the session records
		// trm_type fe while the FE flag stays 0.
		screen.findViewById(R.id.btn_check_in_form_fe).performClick();
		assertEquals(MainTRMConfig.class, AppFlow.classOf(shadowOf(screen).getNextStartedActivity()));
		assertEquals("fe", new Session(screen).getSessionString("trm_type"));
		assertEquals(0, checkedIn(screen, CheckinData.FE_CODE));
	}

	@Test
	public void tooFarAsksForTheRemarkAndRecordsANotValidCheckIn() throws Exception {
		SiteCheckIn screen = screen(1004, 0);
		// This far-end location is away from site 1004, so the app asks for a remark instead of
		// accepting at once.
		AppFlow.checkInAt(screen, true, -6.2, 106.9);
		AppFlow.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog remark = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("NOT VALID", ((TextView) remark.findViewById(R.id.checkin_msg)).getText().toString());
		// Confirming the remark opens MainTRMConfig and posts a check-in marked not valid, with
		// siteType "1" for the far end.
		remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent form = AppFlow.nextStarted(screen);
		assertEquals(MainTRMConfig.class, AppFlow.classOf(form));
		AppFlow.waitUntil(() -> StubServer.checkins(1004, 1).size() == 1);
		assertEquals("not valid", StubServer.checkins(1004, 1).get(0).get("remark"));
		assertEquals("1", StubServer.checkins(1004, 1).get(0).get("siteType"));
		assertEquals(1, checkedIn(screen, CheckinData.FE_CODE));
	}

	@Test
	public void offlineCheckInIsKeptAndTheQueueDeliversItLater() throws Exception {
		SiteCheckIn screen = screen(1001, 0);
		// With the server stopped the send fails, but the form still opens, a toast reports the
		// problem and the local flag is set.
		StubServer.stop();
		// The near-end location of site 1001, so the queued record is valid.
		AppFlow.checkInAt(screen, false, -6.175392, 106.827153);
		assertEquals(MainRBSConfig.class, AppFlow.classOf(AppFlow.nextStarted(screen)));
		assertEquals("Connection problem. Please try again", ShadowToast.getTextOfLatestToast());
		assertEquals(1, checkedIn(screen, CheckinData.NE_CODE));
		StubServer.resume();
		// After resume, nothing in the test sends again, so the app's queue must deliver the
		// stored check-in by itself; 90 seconds allows for its retry interval.
		AppFlow.waitUntil(() -> StubServer.checkins(1001, 1).size() == 1, 90000);
		assertEquals("valid", StubServer.checkins(1001, 1).get(0).get("remark"));
	}

	@Test
	public void noFixInTimeSaysTheLocationWasNotFound() {
		SiteCheckIn screen = screen(1001, 0);
		// With no location given, the app can only time out.
		AppFlow.checkInAt(screen, false, Double.NaN, Double.NaN);
		// Waits up to 90 seconds for the location timeout's message.
		AppFlow.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null
				&& "Could not find your location".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()), 90000);
		// No form is opened when the location was not found.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
