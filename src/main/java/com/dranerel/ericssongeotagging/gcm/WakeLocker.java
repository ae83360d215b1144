/*
 * Static helpers around a single shared PowerManager wake lock; the class is abstract, so it is
 * never instantiated.
 */
package com.dranerel.ericssongeotagging.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one process-wide wake lock that briefly wakes the device when a GCM message arrives.
 * acquire replaces any lock still held, and release is safe to call when nothing is held. Needs
 * the android.permission.WAKE_LOCK permission.
 */
public abstract class WakeLocker {
	
	private static PowerManager.WakeLock wakeLock;
	
	/**
	 * Turns the screen on (bright) and keeps the CPU running until release is called.
	 */
	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// Without this, a lock that is still held would be dropped from the field and left held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK is deprecated, hence the suppression. ON_AFTER_RELEASE keeps the screen
		// lit a little after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "ericssongeotagging:WakeLock");
		// There is no timeout, so the lock stays held until release runs.
		wakeLock.acquire();
	}
	
	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Cleared so that the next acquire builds a fresh lock.
		wakeLock = null;
	}
}
