/*
 * Tests push handling: registering the device id with the app's server, removing it at logout,
 * retrying while the server is down, and the new and complete messages. Messages enter through the
 * GCM receiver, which only hands them on as a service intent; deliverToService waits for that
 * intent and runs GCMIntentService with it, because Robolectric does not start services by itself.
 * Each test logs in first, so the app has a session and a filled list.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.gcm.GCMIntentService;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Push: registration with the app's server through the GCM stand-in, and the two messages. */
@RunWith(HttpClientRunner.class)
public class PushTest {

	/** Runs the GCM service for the next intent the GCM receiver handed on, as the system would. */
	private static void deliverToService(String action) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// Polls until the next started service has the wanted action; getNextStartedService
		// removes each intent it returns, so any non-matching ones before it are dropped.
		AppFlow.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedService()) != null && action.equals(next[0].getAction()));
		// create followed by startCommand runs the service's handling once for this intent.
		Robolectric.buildService(GCMIntentService.class, next[0]).create().startCommand(0, 1);
	}

	private static void push(String message) {
		// The payload travels in the message extra as a JSON string.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		new com.dranerel.ericssongeotagging.gcm.GCMBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), gcm);
		deliverToService("com.google.android.c2dm.intent.RECEIVE");
	}

	@Test
	public void registrationReachesTheServerAndLogoutRemovesIt() {
		MainActivity main = AppFlow.login();
		// Login leaves a REGISTRATION intent queued, and delivering it starts the registration.
		deliverToService("com.google.android.c2dm.intent.REGISTRATION");
		Session session = new Session(main);
		// A non-empty registration_id in the session marks the registration as done.
		AppFlow.waitUntil(() -> session.getSessionString("registration_id").length() > 0);
		// The server must hold exactly this one id for the user.
		assertEquals(java.util.Set.of(session.getSessionString("registration_id")), StubServer.registrations(AppFlow.USER));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		// Logout must remove the id from the server, leaving the user with no registrations.
		AppFlow.waitUntil(() -> StubServer.registrations(AppFlow.USER).isEmpty());
	}

	@Test
	public void registrationIsTriedAgainWhenTheServerIsDown() {
		MainActivity main = AppFlow.login();
		StubServer.stop();
		try {
			deliverToService("com.google.android.c2dm.intent.REGISTRATION");
			// A log entry under the tag error shows the failed attempt happened while the server
			// was down.
			AppFlow.waitUntil(() -> !ShadowLog.getLogsForTag("error").isEmpty());
		} finally {
			StubServer.resume();
		}
		Session session = new Session(main);
		// No second delivery is made after resume, so the app's own retry has to register the id.
		AppFlow.waitUntil(() -> session.getSessionString("registration_id").length() > 0);
		assertEquals(java.util.Set.of(session.getSessionString("registration_id")), StubServer.registrations(AppFlow.USER));
	}

	@Test
	public void newMessageAddsTheAssignmentAndCompleteRemovesItWithItsFiles() throws Exception {
		MainActivity main = AppFlow.login();
		JSONObject assignment = new JSONObject("{assignment_id:3001,activity_id:1,lat1:-6.2,lat2:0,long1:106.8,long2:0,options:'ITC',"
				+ "region_id:1,region_name:'Jabotabek',site_id:'JKT-0300',site_name:'Senayan',status:1,subprocess:'RBS Installation',"
				+ "id_process:0,formType:0,title:'RBS GSM Installation JKT-0300',site_address:'Jl. Sudirman',po_number:'PO-3001',"
				+ "site_id_fe:'',site_name_fe:'',site_address_fe:''}");
		// In the background: the app also shows a notification that opens the list.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		// The assignment is nested as a JSON string inside the message, not as an object.
		push(new JSONObject().put("type", "new").put("assignment", assignment.toString()).toString());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with id 0 and is waited for, since the message is handled in
		// the background.
		AppFlow.waitUntil(() -> shadowOf(notifications).getNotification(0) != null);
		assertEquals(3001, TransactionDB.getAssignment(3001, 1).getAssignment_id());
		Notification shown = shadowOf(notifications).getNotification(0);
		// The notification's PendingIntent must open MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		Session session = new Session(main);
		// The session is pointed at assignment 3001, activity 1, before getImagePath is called,
		// and the complete message must delete that folder.
		session.createSessionLong("assignment_id", 3001);
		session.createSessionLong("activity_id", 1);
		File photos = new File(PhotoProcessing.getImagePath(main));
		assertTrue(new File(photos, "photo.jpg").createNewFile());
		push("{\"type\":\"complete\",\"assignment_id\":3001,\"activity_id\":1}");
		// getAssignment returns an object with id 0 for a missing row, which is how the removal is
		// detected.
		AppFlow.waitUntil(() -> TransactionDB.getAssignment(3001, 1).getAssignment_id() == 0);
		assertFalse(photos.exists());
	}
}
