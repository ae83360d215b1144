/*
 * Describes one request for ConnectionQueue: the method, the URL, optional headers, a callback,
 * and either a POST string or a multipart entity. AsyncConnection picks the body only from the
 * method string. A body passed through a constructor that doesn't match the method is therefore
 * ignored.
 */
package com.dranerel.ericssongeotagging.connection;

import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;

import java.util.Hashtable;

import org.apache.http.entity.mime.MultipartEntity;

public class ConnectionEntity {
	private MultipartEntity __me;
	private ConnectionQueueCallback __callback;
	private Hashtable<String, String> __headers;
	private String __method;
	private String __url;
	private String __postData;
	
	/**
	 * Without a body, getPostData and getMultipartEntity return null; use this constructor for
	 * methods other than "post" and "multipart".
	 */
	public ConnectionEntity(String method, String url) {
		__method = method;
		__url = url;
	}
	
	public ConnectionEntity(String method, String url, String postData) {
		this(method, url);
		__postData = postData;
	}
	
	public ConnectionEntity(String method, String url, MultipartEntity me) {
		this(method, url);
		__me = me;
	}
	
	public MultipartEntity getMultipartEntity() { return __me; }
	
	public void setCallback(ConnectionQueueCallback callback) {
		__callback = callback;
	}
	
	public ConnectionQueueCallback getCallback() { return __callback; }
	
	public String getMethod() { return __method; }
	
	public String getUrl() { return __url; }
	
	public String getPostData() { return __postData; }
	
	public void setHeaders(Hashtable<String, String> headers) { __headers = headers; }
	
	public Hashtable<String, String> getHeaders() {
		return __headers;
	}
}
