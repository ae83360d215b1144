/*
 * Delivers a Bitmap to the implementer in a single call.
 */
package com.dranerel.ericssongeotagging.callback;

import android.graphics.Bitmap;

public interface RetrieveImageCallback {
	public void imageDownloaded(Bitmap bmp);
}
