/*
 * Stand-in for com.google.android.gcm.GCMRegistrar from the GCM client library. This is NOT the
 * real library and does not talk to Google: register() makes up a registration id on the device
 * and hands it to the app's own receiver the way the GCM service would. Only the members this app
 * uses are here.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.UUID;

/**
 * Registration helpers. The registration id and the "registered on server" flag are kept in the
 * app's private preferences file "com.google.android.gcm".
 */
public final class GCMRegistrar {
	
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	
	private GCMRegistrar() {
	}
	
	/**
	 * Throws UnsupportedOperationException on devices older than API level 8 (Froyo), where GCM
	 * is not available.
	 */
	public static void checkDevice(Context context) {
		// Checks only the API level; the GCM library also throws when the Google Services
		// Framework package is missing from the device.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}
	
	/**
	 * Throws IllegalStateException unless the manifest declares the permission
	 * "<package>.permission.C2D_MESSAGE" and a receiver for both the REGISTRATION and the RECEIVE
	 * intents of this package.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		// Any receiver for the action passes here; the GCM library only counts receivers guarded
		// by the com.google.android.c2dm.permission.SEND permission.
		if (__findReceivers(context, INTENT_REGISTRATION).isEmpty()) {
			throw new IllegalStateException("No receiver for action " + INTENT_REGISTRATION);
		}
		if (__findReceivers(context, INTENT_RECEIVE).isEmpty()) {
			throw new IllegalStateException("No receiver for action " + INTENT_RECEIVE);
		}
	}
	
	/**
	 * Makes a registration id from the package name, the sender ids and a random UUID, stores it,
	 * and delivers it as a REGISTRATION intent with the extra "registration_id" to the app's
	 * receivers, which pass it on to the GCMBaseIntentService (onRegistered).
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender ids");
		}
		StringBuilder senders = new StringBuilder();
		for (int i = 0; i < senderIds.length; i++) {
			if (i > 0) {
				senders.append(',');
			}
			senders.append(senderIds[i]);
		}
		String regId = context.getPackageName() + ":" + senders + ":" + UUID.randomUUID();
		setRegistrationId(context, regId);
		
		Intent intent = __createIntent(context, INTENT_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		__deliver(context, intent);
	}
	
	/**
	 * The stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		// The stored id is returned as is; the GCM library returns "" once the app's version
		// differs from the one it registered with.
		return __getPreferences(context).getString(PROPERTY_REG_ID, "");
	}
	
	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}
	
	public static boolean isRegisteredOnServer(Context context) {
		// This flag never expires here, unlike in the GCM library, where it lapses after a
		// lifespan set when it is stored.
		return __getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}
	
	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences.Editor editor = __getPreferences(context).edit();
		editor.putBoolean(PROPERTY_ON_SERVER, flag);
		editor.commit();
	}
	
	/**
	 * Stores regId ("" clears it) and returns the id it replaces.
	 */
	static String setRegistrationId(Context context, String regId) {
		String old = getRegistrationId(context);
		SharedPreferences.Editor editor = __getPreferences(context).edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
		return old;
	}
	
	private static SharedPreferences __getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	
	private static Intent __createIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		return intent;
	}
	
	private static List<ResolveInfo> __findReceivers(Context context, String action) {
		return context.getPackageManager().queryBroadcastReceivers(__createIntent(context, action), 0);
	}
	
	/**
	 * Sends intent to each of the app's receivers for its action. A receiver guarded by a
	 * permission the app does not hold (such as "com.google.android.c2dm.permission.SEND", which
	 * only the real GCM service has) would never get a broadcast from here, so it is created and
	 * called in-process instead.
	 */
	private static void __deliver(Context context, Intent intent) {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers.isEmpty()) {
			throw new IllegalStateException("No receiver for action " + intent.getAction());
		}
		for (ResolveInfo info : receivers) {
			String permission = info.activityInfo.permission;
			if (permission == null
					|| context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				Intent broadcast = new Intent(intent);
				broadcast.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				context.sendBroadcast(broadcast);
			} else {
				try {
					BroadcastReceiver receiver = (BroadcastReceiver) context.getClassLoader()
							.loadClass(info.activityInfo.name).newInstance();
					receiver.onReceive(context.getApplicationContext(), new Intent(intent));
				} catch (Exception e) {
					throw new IllegalStateException("Cannot deliver to " + info.activityInfo.name, e);
				}
			}
		}
	}
}
