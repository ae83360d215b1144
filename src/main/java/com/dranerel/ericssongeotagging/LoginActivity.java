/*
 * Login screen that checks that the username and password are not empty and that the device is
 * online, then queues a JSON POST to the login endpoint on the shared ConnectionQueue. The queue
 * drives this activity's progress UI through ProgressBarCallback and passes the reply to a
 * callback that moves to the UI thread. On success, the login flag, the username and any returned
 * password are saved in Session, MainActivity opens, and this screen finishes. Otherwise the
 * server's errMsg or a connection message is shown in a dialog. The options menu opens support and
 * about dialogs.
 */
package com.dranerel.ericssongeotagging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;
import com.dranerel.ericssongeotagging.callback.ProgressBarCallback;
import com.dranerel.ericssongeotagging.connection.ConnectionEntity;
import com.dranerel.ericssongeotagging.connection.ConnectionQueue;

import java.util.Hashtable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements ProgressBarCallback{
	private TextView __loginUsername;
	private TextView __loginPassword;
	private Button __loginSignIn;
	
	private ProgressBar __loading;
	
	private Session __session;
	private Connection conn;
	
	HttpClient httpClient;
	HttpPost httpPost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		//findviewbyid
		__loginUsername = (TextView) findViewById(R.id.login_username);
		__loginPassword = (TextView) findViewById(R.id.login_password);
		__loginSignIn = (Button) findViewById(R.id.login_btn_sign_in);
		
		__loading = (ProgressBar) findViewById(R.id.login_loading);
		
		__session = new Session(getApplicationContext());
		conn = new Connection(getApplicationContext());

		__loginSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//get input from user
				final String username = __loginUsername.getText().toString().trim();
				final String pwd = __loginPassword.getText().toString().trim();
				
				//validate
				if (username.length() == 0 || pwd.length() == 0) {
					__popUpMessage("Silahkan masukkan username dan password anda");
				} else {
					__login(username, pwd);
				}
				
			}
		});
	}
	
	/**
	 * Shows a dialog with a single Close button; it touches views, so the network callback reaches
	 * it only through runOnUiThread.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
		alert.setMessage(message);
		alert.setPositiveButton("Close", null);
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	private void __login(String username, String pwd) {
		int isOnline = conn.isOnline();
		// Only 2, a mobile or Wi-Fi connection, goes ahead; 1, another connected type, gets the
		// same offline message as 0.
		if (isOnline == 2) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("username", username);
				jsonObject.put("password", pwd);

				// Sends a body such as {"username":"a","password":"b"} to URL_HTTP_POST plus
				// "/login".
				ConnectionEntity connection = new ConnectionEntity(
						"POST", CommonCons.URL_HTTP_POST + "/login", jsonObject.toString());
				connection.setHeaders(__getJSONHeaders());
				/*
				 * response JSONObject
				 * 				- processSuccess - boolean
				 * 				- user - JSONObject (optional pwd)
				 * 				- errMsg - string
				 */
				connection.setCallback(new ConnectionQueueCallback() {
					// All handling is posted to the UI thread because dialogs and starting an
					// activity must run there; a returnCode of -1 is treated as a connection
					// failure and the body is not read.
					public void processResponse(final int returnCode, final byte[] response) {
						LoginActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								JSONObject resultLogin;
								if (returnCode == -1) {
									__popUpMessage(CommonCons.MESSAGE);
								} else {
									try {
										// The bytes are decoded with the platform default charset.
										// A body that is not JSON, or one that lacks
										// processSuccess or errMsg, ends in the JSONException
										// branch, and the exception text is shown.
										resultLogin = new JSONObject(new String(response));
										if (resultLogin.getBoolean("processSuccess")) {
											__session.createSessionBoolean("is_login", true);
											__session.createSessionString("username", username);
											if (resultLogin.has("user")) {
												JSONObject u = resultLogin.getJSONObject("user");
												if (u.has("pwd")) {
													__session.createSessionString("password", u.getString("pwd"));
												}
											}
											Intent login = new Intent(getApplicationContext(), MainActivity.class);
											// CLEAR_TOP together with finish() means Back from
											// MainActivity does not return to this login screen.
											login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(login);
											finish();
										} else {
											__popUpMessage(resultLogin.getString("errMsg"));
										}
									} catch (JSONException e) {
										__popUpMessage(e.toString());
									}
								}
							}
						});
					}

				});
				// The queue is a singleton, so the progress callback is set before the connection
				// is added; it then points at this activity until another caller replaces it.
				ConnectionQueue connectionQueue = ConnectionQueue.getInstance();
				connectionQueue.setProgressBarCallback(LoginActivity.this);
				connectionQueue.addConnection(connection);

			} catch (Exception e) {
				// Catches failures while building the JSON or queueing the request; getMessage may
				// be null, in which case the dialog has no text.
				__popUpMessage(e.getMessage());
			}
		} else {
			__popUpMessage("Device is not connected to the Internet. " +
					"Please check your connectivity");
		}
	}
	
	/**
	 * Builds a new table on each call with the JSON content-type and accept headers used for the
	 * login request.
	 */
	private Hashtable<String, String> __getJSONHeaders() {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("accept-encoding", "UTF-8");
		headers.put("Accept", "application/json");
		
		return headers;
	}

	@Override
	public void startProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				__loginUsername.setEnabled(false);
				__loginPassword.setEnabled(false);
				__loading.setVisibility(View.VISIBLE);
				__loginSignIn.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void stopProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				__loginUsername.setEnabled(true);
				__loginPassword.setEnabled(true);
				__loading.setVisibility(View.GONE);
				__loginSignIn.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Returns true for the two handled items and defers any other item to super. The support
	 * dialog's Email button opens a chooser for a plain-text email with a fixed recipient and
	 * subject.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.support_menu:
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.support_layout, null);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setView(layout);
			alert.setNeutralButton("Email", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent sendEmail = new Intent(Intent.ACTION_SEND);
					String recipients[] = {"tech-support@support.example"};
					sendEmail.setType("text/plain");
					sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
					sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
					startActivity(Intent.createChooser(sendEmail, ""));
				}
			});
			alert.setNegativeButton("Close", null);
			AlertDialog dialog = alert.create();
			dialog.show();
			break;
		case R.id.about:
			LayoutInflater inflaterAbout = getLayoutInflater();
			View layoutAbout = inflaterAbout.inflate(R.layout.about_layout, null);
			AlertDialog.Builder alertAbout = new AlertDialog.Builder(this);
			alertAbout.setView(layoutAbout);
			alertAbout.setPositiveButton("OK", null);
			AlertDialog dialogAbout = alertAbout.create();
			dialogAbout.show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	

}
