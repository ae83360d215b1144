/*
 * ConnectionQueue calls start when a request begins and calls stop once none remain active.
 */
package com.dranerel.ericssongeotagging.callback;

public interface ProgressBarCallback {
	public void startProgressBar();
	public void stopProgressBar();
}
