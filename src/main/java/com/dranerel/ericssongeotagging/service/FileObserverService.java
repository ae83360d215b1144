/*
 * Each time the service is started, it collects the folder paths chosen for upload from the
 * default shared preferences. It then sizes one FileObserver slot per folder and passes the start
 * intent to __listenToFolder. Returning START_STICKY asks the system to restart the service after
 * it is killed.
 */
package com.dranerel.ericssongeotagging.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.FileObserver;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class FileObserverService extends Service {
	
	private FileObserver[] __mObserver;
	private String[] __folders;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is used only through
		// startService.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		
		// On API 11 and later, the folders are stored as one string set, whose iteration order is
		// not fixed. Older versions use a count plus numbered keys.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Set<String> dirs = sp.getStringSet("setting_upload_dirs", new HashSet<String>());
			__folders = new String[dirs.size()];
			
			int i = 0;
			for(String dir : dirs) {
				__folders[i] = dir;
				i++;
			}
		} else {
			int dirCount = sp.getInt("setting_upload_dirs_count", 0);
			__folders = new String[dirCount];
			
			// The keys are 1-based. For example, a count of 2 reads setting_upload_dir1 and
			// setting_upload_dir2 into slots 0 and 1, and a missing key yields "".
			for(int i = 1; i <= dirCount; i++) {
				__folders[i - 1] = sp.getString("setting_upload_dir" + i, "");
			}
		}
		
		__mObserver = new FileObserver[__folders.length];
		__listenToFolder(intent);
		
		return Service.START_STICKY;
	}
	
	private void __listenToFolder(Intent intent) {
	}

}
