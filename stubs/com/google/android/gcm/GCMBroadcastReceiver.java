/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver from the GCM client library. This is
 * NOT the real library: it only has what this app uses.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM REGISTRATION and RECEIVE intents and passes each one unchanged to the app's
 * GCMBaseIntentService, which does the work off the main thread.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
		// Starts the service with no wake lock, unlike the GCM library, which takes one first.
		context.startService(service);
	}
	
	/**
	 * Fully qualified class name of the service that handles the intents. Defaults to
	 * "<package>.GCMIntentService".
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
