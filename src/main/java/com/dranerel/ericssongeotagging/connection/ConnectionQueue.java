/*
 * Runs ConnectionEntity requests in first-in, first-out order, with at most five in flight, each
 * on its own AsyncConnection thread. addConnection and remove each lock the singleton and start at
 * most one pending entity, so a slot freed by a finished request is refilled at once. The progress
 * bar callback is started whenever a request launches. It is stopped one second after a removal if
 * nothing is active by then. retry takes a failed entity out of the active list and queues it
 * again ten minutes later.
 */
package com.dranerel.ericssongeotagging.connection;

import com.dranerel.ericssongeotagging.callback.ProgressBarCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConnectionQueue {
	private static final int MAX_CONNECTION = 5;
	
	private ArrayList<ConnectionEntity> __queue;
	private ArrayList<ConnectionEntity> __active;
	private ProgressBarCallback __pbCallback;
	
	private final ScheduledExecutorService exec = Executors.newScheduledThreadPool(MAX_CONNECTION);
	
	private static ConnectionQueue __instance;
	
	private ConnectionQueue() {
		__queue = new ArrayList<ConnectionEntity>();
		__active = new ArrayList<ConnectionEntity>();
	}
	
	public static ConnectionQueue getInstance() {
		if (__instance == null) {
			__instance = new ConnectionQueue();
		}
		return __instance;
	}
	
	public void setProgressBarCallback(ProgressBarCallback callback) {
		__pbCallback = callback;
	}
	
	public void addConnection(ConnectionEntity conn) throws IOException, InterruptedException {
		// The synchronized methods lock this same singleton monitor, so this block and __startNext
		// share one lock and can nest.
		synchronized (__instance) {
			__queue.add(conn);
			__startNext();
		}
	}
	
	private synchronized void __startNext() throws IOException, InterruptedException {
		// Only one entity starts per call. For example, with five active and two queued, each
		// remove launches one more.
		if (__active.size() < MAX_CONNECTION && __queue.size() > 0) {
			ConnectionEntity ce = __queue.get(0);
			__queue.remove(0);
			__active.add(ce);
			__createConnection(ce);
			if (__pbCallback != null) {
				__pbCallback.startProgressBar();
			}
		}
	}
	
	private synchronized void __createConnection(ConnectionEntity ce) throws IOException {
		AsyncConnection asyncConn = new AsyncConnection(this);
		asyncConn.setConnectionEntity(ce);
		asyncConn.start();
	}
	
	public void remove(final ConnectionEntity ce) throws IOException, InterruptedException {
		synchronized (__instance) {
			__active.remove(ce);
			__startNext();
		}
		
		// The check runs a second later, so a request started in the meantime keeps the bar
		// showing.
		exec.schedule(new Runnable() {
    		@Override
    		public void run() {
    			synchronized (__instance) {
    				if (__active.size() == 0) {
    					if (__pbCallback != null) {
    						__pbCallback.stopProgressBar();
    					}
    				}
    			}
    		}
    	},1, TimeUnit.SECONDS);
	}
	
	public void retry(final ConnectionEntity ce) throws IOException, InterruptedException {
		synchronized (__instance) {
			// No __startNext runs here, so the freed slot stays empty until the next add, remove
			// or scheduled retry.
			__active.remove(ce);
		}
		
		exec.schedule(new Runnable() {
    		@Override
    		public void run() {
    			synchronized (__instance) {
    				// The entity rejoins at the tail, behind anything queued during the ten-minute
    				// wait.
    				__queue.add(ce);
    				try {
						__startNext();
					} catch (IOException e) {
						__queue.remove(ce);
					} catch (InterruptedException e) {
						__queue.remove(ce);
					}
    			}
    		}
    	},10, TimeUnit.MINUTES);		
	}
}
