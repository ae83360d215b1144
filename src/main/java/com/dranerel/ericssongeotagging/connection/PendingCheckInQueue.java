/*
 * Posts queued JSON check-ins to the check-in endpoint strictly one at a time, each on a new
 * AsyncCheckin thread. An entry stays at the head of __queue while it sits in __active. It is
 * removed only after the server's JSON reply has processSuccess true, which then starts the next
 * entry. Any failure clears __active and retries after one minute, which picks the queue head
 * again. The same check-in is therefore resent, and later ones wait behind it.
 */
package com.dranerel.ericssongeotagging.connection;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class PendingCheckInQueue extends Thread {
	
	private static PendingCheckInQueue __instance;
	
	private List<PendingCheckIn> __active;
	private List<PendingCheckIn> __queue;
	private final ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
	
	public PendingCheckInQueue() {
		__active = new ArrayList<PendingCheckIn>();
		__queue = new ArrayList<PendingCheckIn>();
	}
	
	public static PendingCheckInQueue getInstance() {
		if (__instance == null) {
			__instance = new PendingCheckInQueue();
		}
		return __instance;
	}
	
	public void addPCI(PendingCheckIn pci) {
		synchronized (__instance) {
			__queue.add(pci);
			__startNext();
		}
	}
	
	private synchronized void __startNext() {
		// The head is copied into __active but not removed from __queue; only a successful reply
		// removes it.
		if (__active.size() == 0 && __queue.size() > 0) {
			__active.add(__queue.get(0));
			startAsyncCheckin(__active.get(0));
		}
	}
	
	private void startAsyncCheckin(PendingCheckIn pci) {
		AsyncCheckin ac = new AsyncCheckin();
		ac.createPCI(pci);
		ac.start();
	}
	
	public void retry(final PendingCheckIn pci) {
		synchronized (__instance) {
			// Clearing __active while the check-in stays queued means the delayed __startNext
			// resends the same head entry, unless an addPCI in the meantime has already restarted
			// it.
			__active.clear();
		}
		
		exec.schedule(new Runnable() {
    		@Override
    		public void run() {
    			synchronized (__instance) {
    				__startNext();
    			}
    		}
    	},1, TimeUnit.MINUTES);
	}
	
	private class AsyncCheckin extends Thread {
		PendingCheckIn pci;
		
		/**
		 * The placeholder has no JSON, so createPCI must replace it before start.
		 */
		public AsyncCheckin() {
			pci = new PendingCheckIn();
		}

		public void createPCI(PendingCheckIn pci) {
			this.pci = pci;
		}
		
		@Override
		public void run() {
			Log.i("Architania", "BEGIN_REACHING_SERVER");
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			
			HttpClient hc = new DefaultHttpClient(httpParameters);
			
			try {
				
				String url = "https://geo.example/geotagging/api/checkin";
				HttpPost hp = new HttpPost(url);
				
				hp.setHeader("accept-encoding", "UTF-8");
				hp.setHeader("Accept", "application/json");
				hp.setHeader("Content-Type", "application/json");
				
				StringEntity se = new StringEntity(pci.getJson().toString());
				hp.setEntity(se);

				ResponseHandler<String> responseHandler=new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for statuses of 300
				// or more, which the generic catch turns into a retry.
				String response = hc.execute(hp,responseHandler);
				
	    		JSONObject jo = new JSONObject(response);
	    		
	    		// getBoolean throws when the key is missing or isn't a boolean, so such a reply is
	    		// retried like a failure.
	    		if (jo.getBoolean("processSuccess")) {
	    			synchronized (__instance) {
		    			__queue.remove(pci);
						__active.clear();
						__startNext();
	    			}
	    		} else {
	    			retry(pci);
	    		}
			} catch (ConnectTimeoutException cte) {
				Log.e("error",String.valueOf(cte.getMessage()));
				retry(pci);
			}catch (SocketTimeoutException ste) {
				Log.e("error",String.valueOf(ste.getMessage()));
				retry(pci);
			} catch (UnknownHostException uhe) {
				Log.e("error",String.valueOf(uhe.getMessage()));
				retry(pci);
			} catch(Exception e){
				Log.e("error",String.valueOf(e.getMessage()));
				retry(pci);
			} finally { 
				// Each check-in gets its own client, so its connection manager is shut down
				// whatever the outcome.
				hc.getConnectionManager().shutdown();
			}
		}
	}

}
