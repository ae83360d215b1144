/*
 * Reacts to newly created image files and drives an upload progress notification. onFileCreate
 * acts only when the session flag "incam" is false and the Bundle's "path" ends in .jpg, .jpeg or
 * .png in any letter case. Then, unless the "setting_auto_upload" setting is 2 (its default is 1),
 * it schedules a task on a new single-thread executor to run three seconds later. updateProgress
 * and __showMessage share the notification fields and choose between a stored Notification and a
 * NotificationCompat builder by the __older flag.
 */
package com.dranerel.ericssongeotagging.callback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.Session;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CreateCallback implements FileObserverCallback {
	private Context __context;
	private Session __session;
	private boolean __older;
	
	private android.support.v4.app.NotificationCompat.Builder builder;
	private PendingIntent __pendingIntent;
	private Notification notif;
	private NotificationManager notifMan;
	
	private RemoteViews rv;
	
	public CreateCallback(Context context) {
		__context = context;
		__session = new Session(context);
	}
	
	@Override
	public void onFileCreate(Bundle bundle) {
		if (__session.getSessionBoolean("incam") == false) {
			String path = bundle.getString("path");
			
			if (path != null) {
				String lowcasePath = path;
				
				// The whole path is lowercased before the extension check, so "IMG.JPG" and
				// "a.Png" both pass while "photo.gif" does not.
				if (lowcasePath.toLowerCase().endsWith(".jpg") || 
					lowcasePath.toLowerCase().endsWith(".jpeg") || 
					lowcasePath.toLowerCase().endsWith(".png")) {
					// check if we need to auto upload or not
					
					if (__session.getSessionInt("setting_auto_upload", 1) != 2) {
						// A new one-thread scheduler is built for each matching file, and the
						// 3-second delay lets the task run after onFileCreate has returned.
						final ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
						exec.schedule(new Runnable() {
				    		@Override
				    		public void run() {
				    			
				    		}
				    	},3, TimeUnit.SECONDS);
					}
				}
			}
		}
	}
	
	private void __showNotificationOlder(String notifMesg) {
		
	}
	
	private void __showNotification(String notifMesg) {
		
	}
	
	/**
	 * Reaching maxProgress counts as done and shows the success text. The builder path also clears
	 * the bar with setProgress(0, 0, false). Both paths post under CommonCons.NOTIF_ID, so each call
	 * replaces the same notification.
	 */
	public void updateProgress(int maxProgress, int currentProgress) {
		// With __older set, __showMessage ignores the text, so this branch only reposts the stored
		// Notification as it is.
		if (__older) {
			if (maxProgress == currentProgress) {
				__showMessage("File uploaded successfully");
			}
			notifMan.notify(CommonCons.NOTIF_ID, notif);
		} else {
			if (maxProgress == currentProgress) {
				__showMessage("File uploaded successfully");
				builder.setProgress(0, 0, false);
			} else {
				// For example, (100, 40) draws a bar at 40 percent; passing false keeps the bar
				// determinate.
				builder.setProgress(maxProgress, currentProgress, false);
			}
			notifMan.notify(CommonCons.NOTIF_ID, builder.build());
		}
	}
	
	private void __showMessage(String mesg) {
		if (!__older) {
			builder.setContentText(mesg);
		}
	}
}
