/*
 * Holds the state of one chunked upload: target URL, local file, album name, next byte offset and
 * file length. It relays progress either to an UploadProgressBarActivity or to a CreateCallback.
 * The queue sets the length and advances start after each accepted chunk, and setStart pushes the
 * new offset to whichever listener is attached. The activity attaches its bar and labels when it
 * draws the list, and done() hides that row and deletes a zip of the same name from a geotagging
 * folder on external storage.
 */
package com.dranerel.ericssongeotagging.connection;

import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.callback.CreateCallback;

import java.io.File;

public class UploadMultipartInfo {
	private String __filename, __url, __albumFilename;
	private long __fileLength, __start;
	private UploadProgressBarActivity __mainActivity;
	private ProgressBar __progressBar;
	private TextView __infoFilename, __infoPercentage;
	private boolean __is_resized = false;
	private String __resized_filename = null;
	/**
	 * The queue resets this to 0 after each response it can parse.
	 */
	private int __retry_attempt = 0;
	private boolean __sleep_mode = false;
	private CreateCallback __createCallback;
	
	/**
	 * Start 0 and length -1 mean nothing sent yet and length not yet read; the queue reads the
	 * real length before the first chunk.
	 */
	public UploadMultipartInfo(String url, String filename, String albumFilename) { 
		this.__url = url;
		this.__filename = filename;
		this.__start = 0;
		this.__fileLength = -1;
		this.__albumFilename = albumFilename;
	}
	
	public void setCreateCallback(CreateCallback createCallback) { 
		this.__createCallback = createCallback;
	}
	
	/**
	 * The queue sets this to false before reading each chunk; __remove deletes resized_filename
	 * only when it is true.
	 */
	public void is_resized(boolean is_resized) { 
		this.__is_resized = is_resized;
	}
	
	public boolean is_resized() { 
		return this.__is_resized;
	}
	
	public void resized_filename(String resized_filename) { 
		this.__resized_filename = resized_filename;
	}
	
	public String resized_filename() { 
		return this.__resized_filename;
	}
	
	public void set_retry_attempt(int attempt) { 
		this.__retry_attempt = attempt;
	}
	
	public int retry_attempt() { 
		return this.__retry_attempt;
	}
	
	public void setMainActivity(UploadProgressBarActivity mainActivity) { 
		this.__mainActivity = mainActivity;
	}
	
	/**
	 * Called by the activity when it draws this upload's row; setStart and done then update these
	 * views.
	 */
	public void setProgressBar(ProgressBar progressBar,  TextView infoPrecentage) {
		this.__progressBar = progressBar;
		this.__infoPercentage = infoPrecentage;
	}
	
	public void setInfoFilename(TextView infoFilename) {
		this.__infoFilename = infoFilename;
	}
	
	public String getFilename() { 
		return this.__filename;
	}
	
	public String getUrl() { 
		return this.__url;
	}
	
	public long getStart() { 
		return this.__start;
	}
	
	/**
	 * Both branches pass the flag straight through; sleep_mode() then returns it. __mainActivity
	 * must be set before this is called.
	 */
	public void set_sleep_mode(boolean sleep_mode) {
		this.__sleep_mode = sleep_mode;
		if(sleep_mode) { 
			__mainActivity.sleep_mode(__progressBar, sleep_mode);
		} else { 
			__mainActivity.sleep_mode(__progressBar, sleep_mode);
		}
	}
	
	public boolean sleep_mode() { 
		return this.__sleep_mode;
	}
	
	public void setStart(long start) { 
		this.__start = start;
		
		// An attached activity takes priority, and the CreateCallback is called only when no
		// activity is set. Offsets are cast to int, so files over Integer.MAX_VALUE bytes wrap to
		// wrong values.
		if (__mainActivity != null) { 
			__mainActivity.setProgress(__progressBar, __infoPercentage, (int)start);
		} else if (__createCallback != null) { 
			__createCallback.updateProgress((int) __fileLength, (int)start);
		}
	}
	
	public void setFileLength(long length) { 
		this.__fileLength = length;
	}
	
	public long getFileLength() { 
		return this.__fileLength;
	}
	
	public String getAlbumFilename() { 
		return this.__albumFilename;
	}

	/**
	 * Jika kita sudah selesai melakukan tahap menghapus file
	 */
	public void done() {
		
		// The bar and __mainActivity are set together in the activity's row drawing, so a set bar
		// implies an activity to call.
		if(__progressBar != null) { 
			__mainActivity.removeProgressBar(this.__progressBar, __infoFilename, __infoPercentage);
		}
		
		// folder is the file's name with its "-fe.zip", "-ne.zip" or ".zip" ending cut off. For
		// example, ".../site1.zip" deletes <external storage>/geotagging/site1/site1.zip.
		String folder = "";
		String name = new File(this.__filename).getName();
		if(name.endsWith("-fe.zip")){
			String[] splits = name.split("-fe.zip");
			folder = splits[0];
		} else if(name.endsWith("-ne.zip")){
			String[] splits = name.split("-ne.zip");
			folder = splits[0];
		} else if(name.endsWith(".zip")) {
			String[] splits = name.split(".zip");
			folder = splits[0];
		}
				
		// Deleted only if present; the delete result is not checked.
		File zipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ File.separator + "geotagging/" + folder + File.separator + name);
		
		if(zipFile.exists()) {
			zipFile.delete();
		}
	}
}
