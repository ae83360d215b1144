/*
 * Receives a queued request's status code, or -1 on failure, and its body bytes.
 */
package com.dranerel.ericssongeotagging.callback;

public interface ConnectionQueueCallback {
	public void processResponse(int responseCode, byte[] response);
}
