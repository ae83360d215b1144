/*
 * Directs incoming GCM broadcasts to this package's intent service by returning its fully
 * qualified class name.
 */
package com.dranerel.ericssongeotagging.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.dranerel.ericssongeotagging.gcm.GCMIntentService";
    }
}
