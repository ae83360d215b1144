/*
 * Uploads files to a server in consecutive chunks through one shared instance that keeps a FIFO
 * list of waiting uploads and a list of at most five running ones. upload() enqueues an info and
 * starts it if a slot is free. __upload reads the chunk at the info's start offset, wraps it with
 * its byte range in a multipart entity and hands it to ConnectionQueue. The response callback
 * resends on -1, advances start when the JSON reply reports processSuccess, and otherwise re-reads
 * the same chunk. Once start reaches the file length, __remove frees the slot and starts the next
 * queued upload.
 */
package com.dranerel.ericssongeotagging.connection;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;
import com.dranerel.ericssongeotagging.callback.ProgressBarCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMultipartConnectionQueue extends Thread {	
	private static UploadMultipartConnectionQueue __instance;
	/**
	 * __startNext only moves a queued item into __active while fewer than this many are running.
	 */
	private static int MAX_CONNECTION = 5; 
	private ConnectionQueueCallback __callback;
	private ProgressBarCallback __pbCallback;
	private ArrayList<UploadMultipartInfo> __queue;
	private ArrayList<UploadMultipartInfo> __active; 
	private Session __session;
	
	private UploadMultipartConnectionQueue() {
		__queue = new ArrayList<UploadMultipartInfo>();
		__active = new ArrayList<UploadMultipartInfo>();
	}
	
	/**
	 * Created lazily on first call; every caller then shares the same queue and active lists.
	 */
	public static UploadMultipartConnectionQueue getInstance() { 
		if(__instance == null) { 
			__instance = new UploadMultipartConnectionQueue();
		}		
			
		return __instance;
	}
	
	public void setCallback(ConnectionQueueCallback callback) { 
		this.__callback = callback;
	}
	
	public void setSession(Session session) { 
		__session = session;
	}
	
	@SuppressWarnings("unused")
	public void upload(UploadMultipartInfo info) throws IOException, InterruptedException { 
		// Holds the shared instance's lock so the add and start cannot interleave with __remove,
		// which takes the same lock.
		synchronized(__instance) { 
			this.__queue.add(info);
			this.__startNext();
		}
	}
	
	/**
	 * Starts at most one upload per call, always the oldest queued item. It is called after each
	 * enqueue and after each finished upload, which keeps free slots filled.
	 */
	private synchronized void __startNext() throws IOException, InterruptedException { 
		if(this.__active.size() < MAX_CONNECTION && this.__queue.size() > 0) {
			UploadMultipartInfo info = this.__queue.get(0);
			this.__queue.remove(0);
			this.__active.add(info);
			this.__upload(info);
		}
	}
	
	@SuppressWarnings("unused")
	private void __upload(final UploadMultipartInfo info) throws IOException, InterruptedException { 
		final ConnectionQueue cq = ConnectionQueue.getInstance();
		
		// On the first call the length is still -1 from the constructor, so this cannot match
		// before the real length is read below.
		if(info.getStart() == info.getFileLength()) {
			this.__remove(info);
			this.__callback.processResponse(200, "File uploaded successfully".getBytes());
		} else { 
			boolean is_resized = false;
			String filename = info.getFilename();
			File file = new File(filename);
			
			info.is_resized(is_resized);
			info.setFileLength(file.length());
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			byte buff[] = new byte[CommonCons.UPLOAD_MULTIPART_BUFFER_SIZE];
			long start = info.getStart();
			// read returns up to the buffer size, fewer bytes at file end, or -1 past it; with
			// nothing read, no request is sent.
			raf.getChannel().position(start);
			int len = CommonCons.UPLOAD_MULTIPART_BUFFER_SIZE;
			len = raf.read(buff, 0, len);
			raf.close();
			
			if(len > 0) { 
				byte[] readData = new byte[len];
				// Trimmed to the bytes actually read, so a short last chunk is not padded.
				System.arraycopy(buff, 0, readData, 0, len);
				
				// Inclusive end: start 0 with len 1024 gives end 1023, and a success moves start
				// to 1024.
				final long end = start + len - 1;			
				MultipartEntity me = __createMultipartEntity(readData, info.getAlbumFilename(), start, end, info.getFileLength());
				
				final ConnectionEntity ce = new ConnectionEntity("MULTIPART", info.getUrl(), me);
				ce.setCallback(new ConnectionQueueCallback() { 

					@Override
					public void processResponse(int returnCode, byte[] response) {
						// -1 marks a failed connection; the same entity is resent, and only if
						// retry throws does the failure reach the outer callback.
						if(returnCode == -1) {
							try {
								cq.retry(ce);
							} catch (IOException | InterruptedException e) {
								__callback.processResponse(-1, response);
							}
						}
						else { 
							String resp = new String(response);
							try {
								JSONObject json_result = new JSONObject(resp);
								
								// RESET RETRY ATTEMPT
								info.set_retry_attempt(0);
								
								// getBoolean throws JSONException if the key is missing or not a
								// boolean, which reaches the outer callback as -1.
								boolean success = json_result.getBoolean("processSuccess");							
								if(success) {								
									// setStart also refreshes the progress display; the recursive
									// call sends the next chunk or finishes when start equals the
									// length.
									info.setStart(end + 1);								
									__upload(info);
								}
								else { 															
									// Start is unchanged here, so the same chunk is read and sent
									// again.
									__upload(info);
								}	
								
								
							} catch (JSONException e) {
								__callback.processResponse(-1, e.toString().getBytes());
							} catch (IOException e) {
								__callback.processResponse(-1, e.toString().getBytes());
							} catch (InterruptedException e) {
								__callback.processResponse(-1, e.toString().getBytes());
							}							
						}						
					}					
				});
				
				cq.setProgressBarCallback(this.__pbCallback);
				cq.addConnection(ce);				
			}
		}
	}
	
	/**
	 * Deletes the resized copy if flagged, runs the info's cleanup, frees its slot, then starts
	 * the next queued upload; exceptions from that start are caught and ignored.
	 */
	private void __remove(UploadMultipartInfo info) { 
		synchronized(__instance) { 
			
			if(info.is_resized()) { 
				File to_delete = new File(info.resized_filename());
				to_delete.delete();
			}
			
			info.done();
			this.__active.remove(info);
			
			try {
				this.__startNext();
			} catch (IOException e) {
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Fields sent per chunk: filename, start, inclusive end, total length, and the raw bytes under
	 * "content" named after the album filename.
	 */
	private MultipartEntity __createMultipartEntity(byte[] data, String filename, long start, long end, long length) throws UnsupportedEncodingException { 
		MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		ByteArrayBody byteArrayBody = new ByteArrayBody(data, filename);
		mp.addPart("filename", new StringBody(filename));
		mp.addPart("start", new StringBody(String.valueOf(start)));
		mp.addPart("end", new StringBody(String.valueOf(end)));
		mp.addPart("length", new StringBody(String.valueOf(length)));
		mp.addPart("content", byteArrayBody);
		
		return mp;
	}
	
	/**
	 * Returns the live list rather than a copy; the progress screen reads it to draw its rows.
	 */
	public ArrayList<UploadMultipartInfo> getActiveConnection() { 
		return this.__active;
	}

	
	public ArrayList<UploadMultipartInfo> getQueueConnection() { 
		return this.__queue;
	}
}
