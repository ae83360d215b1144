/*
 * Receives broadcasts and matches only the action "android.intent.action.UPLOAD".
 */
package com.dranerel.ericssongeotagging.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadBroadcastReceivier extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.UPLOAD")){
			
		}
	}
	
}
