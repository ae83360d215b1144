package com.dranerel.ericssongeotagging.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dranerel.ericssongeotagging.Session;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Sends the device's GCM registration id and the session username to the app server as a JSON
 * POST.
 */
public class PushNotification {
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final int REGISTER_TYPE = 1;
	private static final int UNREGISTER_TYPE = 2;
	private static final Random random = new Random();

	public static void register(Context context, String regId) {
		Session session = new Session(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("username", session.getSessionString("username"));
		// Backoff starts at 2000–2999 ms and doubles after each retry. Example: 2500, 5000, 10000,
		// 20000 ms, which is at most four sleeps across the five attempts.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d("Geotagging", "Attempt #" + i + " to register");
			try {
				/* Post registration values to web server */
				if (post(params, REGISTER_TYPE)) {
					GCMRegistrar.setRegisteredOnServer(context, true);
					// Old values are removed before the new id and flag are written.
					session.removeSession("registration_id");
					session.removeSession("gcm_registered");
					session.createSessionString("registration_id", regId);
					session.createSessionBoolean("gcm_registered", true);
					Log.d("REGISTERING_DEVICE", "TRUE");
				} else {
					Log.d("REGISTERING_DEVICE", "FALSE");
				}

				return;
			} catch (IOException e) {
				/* Here we are simplifying and retrying on any error */
				if (i == MAX_ATTEMPTS) {
					Log.d("REGISTERING_DEVICE", "FALSE");
				} else {
					try {
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						// The interrupt flag is restored and registration is abandoned without
						// further attempts.
						Thread.currentThread().interrupt();
						return;
					}
					backoff *= 2;
				}
			}
		}

	}

	public static void unregister(Context context, String regId) {
		Session session = new Session(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("username", session.getSessionString("username"));
		try {
			/* Mark the device as not registered on the server */
			GCMRegistrar.setRegisteredOnServer(context, false);
			Log.i("FORCE_UNREGISTERING_DEVICE_FROM_SERVER", "TRUE");

			/* Unregister the device from the application server */
			if (post(params, UNREGISTER_TYPE)) {
				Log.i("UNREGISTERING_DEVICE_FROM_SERVER", "TRUE");
				/* Mark the device as not registered on the server */
				GCMRegistrar.setRegisteredOnServer(context, false);
				Log.i("SET_DEVICE_UNREGISTERED_FROM_SERVER", "TRUE");
			} else {
				Log.i("UNREGISTERING_DEVICE_FROM_SERVER", "FALSE");
			}
		} catch (IOException e) {
			Log.i("UNREGISTERING_DEVICE", "FALSE");
		}
	}

	/**
	 * Returns true only when the response JSON has processSuccess true; bad JSON returns false.
	 * Timeouts, an unknown or unreachable host and a non-2xx status (BasicResponseHandler throws)
	 * throw IOException, so register tries again. The client is shut down after every call.
	 */
	private static boolean post(Map<String, String> inputs, int type)
			throws IOException {
		Log.i("GCM_PHASE", "BEGIN_REACHING_SERVER");
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		try {
			// replace changes every "api" in the string, so the base ends in "/geotagging/gcm".
			String url = "https://geo.example/geotagging/api".replace("api", "gcm");
			HttpPost httpPost = null;
			// Any type other than REGISTER_TYPE posts to /unregister.
			if (type == REGISTER_TYPE) {
				httpPost = new HttpPost(url + "/register");
			} else {
				httpPost = new HttpPost(url + "/unregister");
			}

			httpPost.setHeader("Content-Type", "application/json");
			Set<Map.Entry<String, String>> set = inputs.entrySet();
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			Log.i("GCM_PHASE", "POST_DATA");

			// The body is one flat object, for example {"regId":"…","username":"…"}.
			JSONObject jsonParams = new JSONObject();
			while (iter.hasNext()) {
				Entry<String, String> item = iter.next();
				jsonParams.put(item.getKey(), item.getValue());
			}
			StringEntity entity = new StringEntity(jsonParams.toString());
			httpPost.setEntity(entity);
			ResponseHandler<String> handler = new BasicResponseHandler();
			String responseStr = httpClient.execute(httpPost, handler);
			JSONObject response = new JSONObject(responseStr);
			return response.getBoolean("processSuccess");
		} catch (IOException e) {
			Log.e("error", String.valueOf(e.getMessage()));
			throw e;
		} catch (Exception e) {
			Log.e("error", String.valueOf(e.getMessage()));
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
