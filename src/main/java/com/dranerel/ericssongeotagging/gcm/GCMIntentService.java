/*
 * Handles Google Cloud Messaging callbacks. onMessage parses the "message" extra as JSON and, by
 * its "type", either deletes a finished assignment's folders on internal and external storage plus
 * its database row ("complete"), or builds an Assignment from a nested JSON string and stores it
 * ("new"). Whether the app process is in the foreground decides whether TransactionDB is reached
 * through static calls or through a freshly opened instance, and only a background "new" raises a
 * notification. The registration callbacks hand the id to PushNotification, which reports it to
 * the server.
 */
package com.dranerel.ericssongeotagging.gcm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dranerel.ericssongeotagging.MainActivity;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.db.TransactionDB;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		// The string is handed to the base class as the sender id used for registration.
		super("YOUR_GCM_SENDER_ID");
		Log.i("GCM_PHASE", "GCM_INTENT_SERVICE_STARTED");
	}

	@Override
	protected void onError(Context context, String message) {
		Log.e("error", message);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			Bundle b = intent.getExtras();
			// Any failure from here on, such as absent extras, non-JSON text or a missing key,
			// lands in the catch-all at the end, which only prints the stack trace; nothing is
			// retried.
			String message = b.getString("message");
			JSONObject json = new JSONObject(message);
			String type = json.getString("type");

			if (type.length() != 0 || type != null) {
				// The two branches parse identically and differ only in how TransactionDB is
				// reached and whether a notification is shown.
				if (is_in_foreground(context)) {
					/* Application is currently in foreground */
					if (type.equalsIgnoreCase("complete")) {
						long assignment_id = json.getLong("assignment_id");
						long activity_id = json.getLong("activity_id");
						// Example: assignment 12 with activity 3 gives "12-3", the name of the
						// per-assignment folder removed under both internal files and external
						// storage.
						String combination = assignment_id + "-" + activity_id;
						File f = new File(context.getFilesDir()
								+ File.separator + combination);
						if (f.exists()) {
							// deleteDirectory removes the folder recursively and throws
							// IOException on failure, which skips the later folder and database
							// deletes.
							FileUtils.deleteDirectory(f);
						}

						File fe = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "geotagging/"
								+ File.separator + combination);
						if (fe.exists()) {
							FileUtils.deleteDirectory(fe);
						}
						// The foreground branch uses the static TransactionDB methods, whereas the
						// background branch opens its own instance first.
						TransactionDB.deleteAssignment(assignment_id,
								activity_id);

					} else if (type.equalsIgnoreCase("new")) {
						// The assignment arrives as a JSON string nested inside the message, so it
						// is parsed a second time; every key read below must be present and
						// convertible, or a JSONException stops the method before anything is
						// stored.
						String assignmentString = json.getString("assignment");
						JSONObject assignment = new JSONObject(assignmentString);
						Assignment assignments = new Assignment();
						assignments.setAssignment_id(assignment
								.getLong("assignment_id"));
						assignments.setActivity_id(assignment
								.getLong("activity_id"));
						assignments.setLat1(assignment.getDouble("lat1"));
						assignments.setLat2(assignment.getDouble("lat2"));
						assignments.setLong1(assignment.getDouble("long1"));
						assignments.setLong2(assignment.getDouble("long2"));
						assignments.setOptions(assignment.getString("options"));
						assignments.setRegion_id(assignment.getInt("region_id"));
						assignments.setRegion_name(assignment
								.getString("region_name"));
						assignments
								.setSite_id(assignment.getString("site_id"));
						assignments.setSite_name(assignment
								.getString("site_name"));
						assignments.setStatus(assignment.getInt("status"));
						assignments.setSubprocess(assignment
								.getString("subprocess"));
						assignments.setIdProcess(assignment
								.getLong("id_process"));
						// This key is the camel-case "formType" while the others use underscores,
						// so the sender must use this exact spelling.
						assignments.setForm_type(assignment.getInt("formType"));
						assignments.setTitle(assignment.getString("title"));
						assignments.setSiteAddress(assignment
								.getString("site_address"));
						assignments.setPoNumber(assignment
								.getString("po_number"));
						assignments.setSite_id_fe(assignment.getString("site_id_fe"));
						assignments.setSite_name_fe(assignment.getString("site_name_fe"));
						assignments.setSiteAddressFE(assignment.getString("site_address_fe"));

						TransactionDB.addAssignment(assignments);
					}
				} else {
					/* Application is not currenty in foreground */
					if (type.equalsIgnoreCase("complete")) {
						long assignment_id = json.getLong("assignment_id");
						long activity_id = json.getLong("activity_id");
						String combination = assignment_id + "-" + activity_id;
						File f = new File(context.getFilesDir()
								+ File.separator + combination);
						if (f.exists()) {
							FileUtils.deleteDirectory(f);
						}

						File fe = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "geotagging/"
								+ File.separator + combination);
						if (fe.exists()) {
							FileUtils.deleteDirectory(fe);
						}

						// A new TransactionDB is created on the given context and opened before
						// the delete.
						TransactionDB recordDb = new TransactionDB(context);
						recordDb.open();
						recordDb.deleteAssignment(assignment_id, activity_id);

					} else if (type.equalsIgnoreCase("new")) {
						String assignmentString = json.getString("assignment");
						JSONObject assignment = new JSONObject(assignmentString);
						Assignment assignments = new Assignment();
						assignments.setAssignment_id(assignment
								.getLong("assignment_id"));
						assignments.setActivity_id(assignment
								.getLong("activity_id"));
						assignments.setLat1(assignment.getDouble("lat1"));
						assignments.setLat2(assignment.getDouble("lat2"));
						assignments.setLong1(assignment.getDouble("long1"));
						assignments.setLong2(assignment.getDouble("long2"));
						assignments.setOptions(assignment.getString("options"));
						assignments.setRegion_id(assignment.getInt("region_id"));
						assignments.setRegion_name(assignment
								.getString("region_name"));
						assignments
								.setSite_id(assignment.getString("site_id"));
						assignments.setSite_name(assignment
								.getString("site_name"));
						assignments.setStatus(assignment.getInt("status"));
						assignments.setSubprocess(assignment
								.getString("subprocess"));
						assignments.setIdProcess(assignment
								.getLong("id_process"));
						assignments.setForm_type(assignment.getInt("formType"));
						assignments.setTitle(assignment.getString("title"));
						assignments.setSiteAddress(assignment
								.getString("site_address"));
						assignments.setPoNumber(assignment
								.getString("po_number"));
						assignments.setSite_id_fe(assignment.getString("site_id_fe"));
						assignments.setSite_name_fe(assignment.getString("site_name_fe"));
						assignments.setSiteAddressFE(assignment.getString("site_address_fe"));
						
						TransactionDB recordDb = new TransactionDB(context);
						recordDb.open();
						recordDb.addAssignment(assignments);

						// Only this background path notifies, opening MainActivity with an empty
						// bundle when tapped.
						generateNotification(context,
								"Anda mempunyai sebuah assignment baru.",
								MainActivity.class, new Bundle());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// register posts the id and stored username, retries with growing backoff on I/O errors,
		// and saves the id in the session only when the server reports success.
		PushNotification.register(context, registrationId);
		Log.i("GCM_PHASE", "GCM_TRYING_TO_REGISTER_TO_THE_SERVER");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// unregister marks the device unregistered locally before and after notifying the server.
		PushNotification.unregister(context, registrationId);
		Log.i("GCM_PHASE", "GCM_TRYING_TO_UNREGISTERING_TO_THE_SERVER");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Posts a notification that opens cls with the bundle's extras; the id is always 0, so each
	 * new notification replaces the previous one.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message,
			Class<?> cls, Bundle bundle) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "New Assignment";
		Intent notificationIntent = new Intent(context, cls);
		notificationIntent.putExtras(bundle);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of cls to the front instead of
		// stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// Built with Notification.Builder, since setLatestEventInfo is gone from current SDKs.
		// getNotification (deprecated, unlike build() available from API 11) needs the
		// suppressions.
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(message).setWhen(when).setContentTitle(title)
				.setContentText(message).setContentIntent(intent).getNotification();
		// Auto-cancel dismisses it on tap; sound and vibration use the device defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notificationManager.notify(0, notification);
	}

	/**
	 * Returns true only when some running process has this app's package name as its process name
	 * and foreground importance; a null process list counts as background.
	 */
	private boolean is_in_foreground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

		if (processes != null) {
			boolean isActivityFound = false;
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName.equals(packageName)) {
					isActivityFound = true;
					break;
				}
			}

			return isActivityFound;
		}

		return false;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// Formats the number of messages the server discarded into the gcm_deleted string; it is
		// only logged, and only while in the foreground.
		String message = getString(R.string.gcm_deleted, total);
		if (is_in_foreground(context)) {
			Log.i("DELETED MESSAGE", message);
		}
	}

}
