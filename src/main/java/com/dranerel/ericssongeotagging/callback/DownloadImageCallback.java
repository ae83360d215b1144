/*
 * Callback contract that hands a byte array to its implementer in one call.
 */
package com.dranerel.ericssongeotagging.callback;

public interface DownloadImageCallback {
	public void imageByteDownloaded(byte [] bytes);
}
