package com.dranerel.ericssongeotagging.tools;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Small intent helpers.
 */
public class Utils {
	
	/**
	 * Intent for the camera app to take one picture and write it to fileUri instead of returning
	 * a thumbnail, so the caller reads the file itself after the result comes back.
	 */
	public static Intent createCameraIntent(Uri fileUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		return intent;
	}
}
