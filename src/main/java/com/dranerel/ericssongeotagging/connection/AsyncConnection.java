/*
 * Performs one queued HTTP request on its own thread and reports the result through the entity's
 * callback. ConnectionQueue builds it, sets the ConnectionEntity and starts it. run copies the
 * headers and timeouts, then sends a multipart body, a POST string or no body, depending on the
 * method. It reads the whole response and then tells the queue to drop the entity, so the next one
 * can start. Failures are reported as code -1 with a message in the bytes.
 */
package com.dranerel.ericssongeotagging.connection;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;

public class AsyncConnection extends Thread {
	private ConnectionEntity __ce;
	private ConnectionQueue __cq;
	
	public AsyncConnection(ConnectionQueue cq) {
		__cq = cq;
	}
	
	/**
	 * Must be called before start, because run reads the entity immediately.
	 */
	public void setConnectionEntity(ConnectionEntity ce) {
		__ce = ce;
	}
	
	@Override
	public void run() {
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		ConnectionQueueCallback callback = __ce.getCallback();
		
		try {
			conn = (HttpURLConnection) new URL(__ce.getUrl()).openConnection();
			conn.setDoOutput(true);
			String method = __ce.getMethod();
			Hashtable<String, String> headers = __ce.getHeaders();
			
			if (headers != null) {
				for (String key : headers.keySet()) {
					conn.setRequestProperty(key, headers.get(key));
				}
			}
			
			conn.setConnectTimeout(CommonCons.HTTP_CONNECTION_TIME_OUT);
			conn.setReadTimeout(CommonCons.HTTP_SOCKET_TIME_OUT);
			
			// Method names are matched without regard to case. "multipart" becomes a POST that
			// uses the entity's own Content-Type, which carries the boundary, and "post" writes
			// the post data. Any other value goes to setRequestMethod as given.
			if (method.equalsIgnoreCase("multipart")) {
				conn.setRequestMethod("POST");
				MultipartEntity me = __ce.getMultipartEntity();
				conn.setRequestProperty("Content-Type", me.getContentType().getValue());
				os = conn.getOutputStream();
				me.writeTo(os);
			} else {
				conn.setRequestMethod(method);
				
				if (method.equalsIgnoreCase("post")) {
					os = conn.getOutputStream();
					// getBytes() encodes the post data with the platform default charset.
					os.write(__ce.getPostData().getBytes());
				}
			}
			
			// getResponseCode sends the request and waits for the status line, so the headers and
			// body must be written before this call.
			int returnCode = conn.getResponseCode();
			
			// The body is copied into memory in 10 KB chunks. HttpURLConnection's getInputStream
			// throws for error statuses such as 404, which sends them to the IOException branch
			// with -1 instead of their code.
			byte[] buff = new byte[10240];
            int byteReads = 0;
            
            is = conn.getInputStream();
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            while ((byteReads = is.read(buff)) != -1) {
            	baos.write(buff, 0, byteReads);
            }
            
            if (callback != null) {
            	callback.processResponse(returnCode, baos.toByteArray());
            }
		} catch (ConnectTimeoutException cte) {
			// Each failure branch reports code -1 with either a fixed text or the exception's
			// toString.
			callback.processResponse(-1, "Connection timed out".getBytes());
		} catch (SocketTimeoutException ste) {
			callback.processResponse(-1, "Server seems down".getBytes());
		} catch (UnknownHostException uhe) {
			callback.processResponse(-1, "Unknown Host".getBytes());
		} catch (MalformedURLException e) {
			callback.processResponse(-1, e.toString().getBytes());
		} catch (IOException e) {
			callback.processResponse(-1, e.toString().getBytes());
		} catch (RuntimeException e) {
			callback.processResponse(-1, e.toString().getBytes());
		} finally {
			try {
				// Removing the entity first frees its slot and may start the next queued request;
				// the streams and the connection are closed after that.
				__cq.remove(__ce);
				if (os != null) { os.close(); }
				if (is != null) { is.close(); }
				if (conn != null) { conn.disconnect(); }
			} catch (IOException e) {
				callback.processResponse(-1, e.toString().getBytes());
			} catch (InterruptedException e) {
				callback.processResponse(-1, e.toString().getBytes());
			}
		}
	}
}
