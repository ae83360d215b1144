/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService from the GCM client library. This is
 * NOT the real library: it only has what this app uses.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents passed on by GCMBroadcastReceiver on a worker thread and turns them into
 * the callbacks below.
 */
public abstract class GCMBaseIntentService extends IntentService {
	
	private static final String TAG = "GCMBaseIntentService";
	
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";
	private static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	
	private final String[] __senderIds;
	
	/**
	 * senderIds are the ids the app registers with; they are used again when a recoverable
	 * registration error asks for a retry.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
		__senderIds = senderIds;
	}
	
	/**
	 * A message arrived; its data are the intent's extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);
	
	/**
	 * The server deleted total pending messages (for example because there were too many).
	 */
	protected abstract void onDeletedMessages(Context context, int total);
	
	/**
	 * A registration or unregistration failed and is not retried.
	 */
	protected abstract void onError(Context context, String errorId);
	
	protected abstract void onRegistered(Context context, String registrationId);
	
	protected abstract void onUnregistered(Context context, String registrationId);
	
	/**
	 * A registration failed because the service was not available. Returning true (the default)
	 * retries the registration; returning false drops it.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
	
	@Override
	protected final void onHandleIntent(Intent intent) {
		// No wake lock is held or released here, unlike the GCM library, which releases the one
		// its receiver took.
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			__handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				try {
					onDeletedMessages(context, Integer.parseInt(total));
				} catch (NumberFormatException e) {
					Log.e(TAG, "Bad total_deleted: " + total);
				}
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Unknown action: " + action);
		}
	}
	
	private void __handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(EXTRA_ERROR);
		
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			String old = GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, old);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			if (onRecoverableError(context, error)) {
				// Retries at once with no backoff; the GCM library instead schedules the retry
				// with an alarm after an exponential backoff.
				GCMRegistrar.register(context, __senderIds);
			}
		} else if (error != null) {
			onError(context, error);
		}
	}
}
