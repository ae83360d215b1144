/*
 * Classifies the device's current network state as an int: 2 for a connected mobile or Wi-Fi
 * network, 1 for any other connected type, 0 for none.
 */
package com.dranerel.ericssongeotagging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {
	int result = 0;
	Context context;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	int netType;
	
	public Connection(Context context) {
		this.context = context;
	}
	
	/**
	 * The fields are reused across calls, so if the lookup throws, the result from the previous
	 * call is returned, which is 0 on the first call.
	 */
	public int isOnline() {
		try {
	    	connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        networkInfo = connectivityManager.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnected()) {
	        	netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_WIFI) {
                	result = 2;
                } else {
                	result = 1;
                }
            } else {
            	result = 0;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}
	
}
