/*
 * Called with a Bundle describing a new file; CreateCallback reads its "path" key.
 */
package com.dranerel.ericssongeotagging.callback;

import android.os.Bundle;

public interface FileObserverCallback {
	public void onFileCreate(Bundle bundle);
}
