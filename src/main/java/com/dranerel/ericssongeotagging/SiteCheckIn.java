/*
 * Runs the site check-in screen: shows one or two sites from the launching intent's extras, finds
 * the device position, checks it against the chosen site's coordinates and then opens the
 * data-entry form. A check-in button marks the side in __neOrFe and starts the location search.
 * The search ends either through the LocationTools callback or through a 60-second fallback timer,
 * and isReported makes sure only the first of these is acted on. The result is posted through
 * ConnectionQueue, always recorded locally through CheckinData, and then __checkedIn writes form
 * settings into the Session and starts the matching form activity. The form buttons skip the
 * location step and go straight to __checkedIn.
 */
package com.dranerel.ericssongeotagging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;
import com.dranerel.ericssongeotagging.callback.ProgressBarCallback;
import com.dranerel.ericssongeotagging.callback.ReportLocationCallback;
import com.dranerel.ericssongeotagging.connection.ConnectionEntity;
import com.dranerel.ericssongeotagging.connection.ConnectionQueue;
import com.dranerel.ericssongeotagging.connection.PendingCheckIn;
import com.dranerel.ericssongeotagging.connection.PendingCheckInQueue;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;
import com.dranerel.ericssongeotagging.location.LocationTools;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.trmconfig.MainTRMConfig;
import com.dranerel.ericssongeotagging.trmminiupgrade.MainTRMMiniUpgrade;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the location callback for LocationTools and as the progress callback for
 * ConnectionQueue, so both can show or hide this screen's check-in buttons and spinners.
 */
public class SiteCheckIn extends Activity implements ReportLocationCallback, ProgressBarCallback {
	
	/**
	 * Set when a location result has been handled, and again in onDestroy, so a second report,
	 * such as the timer firing after the live callback, is ignored.
	 */
	private boolean isReported = false;
	/**
	 * Holds the same "formType" extra as __formType and picks the title and the far-end fields in
	 * onCreate.
	 */
	private int sowType = 0;
	private LocationTools __locationTools;
	private Button __btn_check_in, __btn_check_in_form;
	private ProgressBar __loading;
	private Bundle __bundle;
	private TextView __title, __site_name, __site_id, __region, __lat, __long, __siteAddress, __poNumber;
	private ImageView __icon; 
	private TextView remarkText;
	private LinearLayout llRemark;
	private Connection conn;
	private Intent __intent;
	private int __formType;
	private Session __session;
	private TextView __site_name_fe,__site_id_fe,__region_fe,__lat_fe,__long_fe,__siteAddress_fe,__poNumber_fe;
	private ImageView __icon_fe; 
	private Button __btn_check_in_fe, __btn_check_in_form_fe;
	private ProgressBar __loading_fe;
	/**
	 * Written by each button just before it acts, then read by reportLocation, __checkin,
	 * __whenCheckInDone and __checkedIn to pick coordinates, siteType, CheckinData code and
	 * trm_type.
	 */
	private String __neOrFe = "ne"; // "ne" or "fe"

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_activity);
		
		__session = new Session(getApplicationContext());
		__intent = getIntent();
		__bundle = __intent.getExtras();
		// All site data comes from the extras, so without them the screen closes at once.
		if (__bundle == null) {
			finish();
			return;
		}
		__formType = __bundle.getInt("formType");
		conn = new Connection(getApplicationContext());
		
		__title = (TextView)findViewById(R.id.assignment_title);
		__site_id = (TextView)findViewById(R.id.site_id_text);
		__site_name = (TextView)findViewById(R.id.site_name_text);
		__region = (TextView)findViewById(R.id.region_text);
		__lat = (TextView)findViewById(R.id.lat_text);
		__long = (TextView)findViewById(R.id.long_text);
		__siteAddress = (TextView)findViewById(R.id.site_address_text);
		__poNumber = (TextView)findViewById(R.id.po_number_svc_text);
		__btn_check_in = (Button)findViewById(R.id.btn_check_in);
		__btn_check_in_form = (Button)findViewById(R.id.btn_check_in_form);
		__loading = (ProgressBar)findViewById(R.id.loading_checkin);
		__icon = (ImageView)findViewById(R.id.imgSite);
		remarkText = (TextView) findViewById(R.id.remark_text);
		llRemark = (LinearLayout) findViewById(R.id.remark_layout);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.site_fe);
		__site_id_fe = (TextView)findViewById(R.id.site_id_text_fe);
		__site_name_fe = (TextView)findViewById(R.id.site_name_text_fe);
		__region_fe = (TextView)findViewById(R.id.region_text_fe);
		__lat_fe = (TextView)findViewById(R.id.lat_text_fe);
		__long_fe = (TextView)findViewById(R.id.long_text_fe);
		__siteAddress_fe = (TextView)findViewById(R.id.site_address_text_fe);
		__poNumber_fe = (TextView)findViewById(R.id.po_number_svc_text_fe);
		__btn_check_in_fe = (Button)findViewById(R.id.btn_check_in_fe);
		__btn_check_in_form_fe = (Button)findViewById(R.id.btn_check_in_form_fe);
		__loading_fe = (ProgressBar)findViewById(R.id.loading_checkin_fe);
		__icon_fe = (ImageView)findViewById(R.id.imgSite_fe);
		
		
		// RBS work has only one site, so the far-end block is hidden.
		if(__formType == CommonCons.RBS_FORM_TYPE) {
			ll.setVisibility(View.GONE);
		}
			
		if(__formType == CommonCons.TRM_FORM_TYPE) {
			// For a TRM upgrade whose assignment has no far-end site id (null, empty, "n/a" or
			// "0", any case), the far-end block is hidden as well; __whenCheckInDone checks the
			// same condition.
			int itcType = TransactionDB.getItcType(__session.getSessionLong("assignment_id",-1),__session.getSessionLong("activity_id",-1));
			if(itcType == CommonCons.ITC_UPGRADE) {
				Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id",-1),__session.getSessionLong("activity_id",-1));
				if ( assignment.getSite_id_fe()==null || assignment.getSite_id_fe().equalsIgnoreCase("") || assignment.getSite_id_fe().equalsIgnoreCase("n/a") || assignment.getSite_id_fe().equalsIgnoreCase("0") )
					ll.setVisibility(View.GONE);				
			}
		}
			
			
		long type = __bundle.getLong("process_id");
		// A process_id that matches none of the three technologies leaves both icons as the layout
		// sets them.
		if (type == CommonCons.TECH_GSM_ID) {
			__icon.setImageResource(R.drawable.gsm_icon);
			__icon_fe.setImageResource(R.drawable.gsm_icon);
		} else if (type == CommonCons.TECH_WCDMA_ID) {
			__icon.setImageResource(R.drawable.wdcma_icon);
			__icon_fe.setImageResource(R.drawable.wdcma_icon);
		} else if (type == CommonCons.TECH_LTE_ID) {
			__icon.setImageResource(R.drawable.lte_icon);
			__icon_fe.setImageResource(R.drawable.lte_icon);
		}
		sowType = __bundle.getInt("formType");
		if (sowType == CommonCons.RBS_FORM_TYPE) {
			String sow = "RBS";
			// Shows assignment id and scope, for example assignment 1234 gives "1234/RBS".
			__title.setText(__bundle.getLong("assignment_id")+"/"+sow);
		} else if (sowType == CommonCons.TRM_FORM_TYPE){
			__title.setText("Near End (NE)");
			// The far-end block takes lat2/long2 and the far-end id, name and address, but shares
			// region_name and poNumber with the near end.
			__site_id_fe.setText(__bundle.getString("site_id_fe"));
			__site_name_fe.setText(__bundle.getString("site_name_fe"));
			__region_fe.setText(__bundle.getString("region_name"));
			__lat_fe.setText(__bundle.getDouble("lat2")+" °");
			__long_fe.setText(__bundle.getDouble("long2")+" °");
			__siteAddress_fe.setText(__bundle.getString("siteAddressFE"));
			__poNumber_fe.setText(__bundle.getString("poNumber"));
		}
		
		__site_id.setText(__bundle.getString("site_id"));
		__site_name.setText(__bundle.getString("site_name"));
		__region.setText(__bundle.getString("region_name"));
		__lat.setText(__bundle.getDouble("lat1")+" °");
		__long.setText(__bundle.getDouble("long1")+" °");
		__siteAddress.setText(__bundle.getString("siteAddress"));
		__poNumber.setText(__bundle.getString("poNumber"));
		
		// Near-end check-in runs the location search; the far-end button below does the same with
		// __neOrFe set to "fe".
		__btn_check_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				__neOrFe = "ne";
				checkIn();
			}
		});
		
		// Opens the form directly, without a location check or a stored check-in.
		__btn_check_in_form.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					__neOrFe = "ne";
					__checkedIn();
				} catch (IOException e) {
					e.printStackTrace();
					__toast(getApplicationContext(), e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
		
		__btn_check_in_fe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				__neOrFe = "fe";
				checkIn();
			}
		});
		
		__btn_check_in_form_fe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					__neOrFe = "fe";
					__checkedIn();
				} catch (IOException e) {
					e.printStackTrace();
					__toast(getApplicationContext(), e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
		
		// remark layout
		if(__bundle.getString("remark_", "").length() > 0 && __bundle.getInt("status", -1) == CommonCons.REJECTED_CODE) {
			// The remark is shown only when it is non-empty and the status extra equals
			// REJECTED_CODE; otherwise the layout keeps its default visibility.
			remarkText.setText(__bundle.getString("remark_", ""));
			llRemark.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts to the UI thread, so it can be called from the timer thread or a network callback; it
	 * shows the buttons and hides the spinners for both sites.
	 */
	private void __enableUI() {
		SiteCheckIn.this.runOnUiThread(new Runnable() {
			public void run() {
				__btn_check_in.setVisibility(View.VISIBLE);
				__loading.setVisibility(View.GONE);
				__btn_check_in_form.setVisibility(View.VISIBLE);
				
				__btn_check_in_fe.setVisibility(View.VISIBLE);
				__loading_fe.setVisibility(View.GONE);
				__btn_check_in_form_fe.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * Opposite of __enableUI: both sites lose their buttons and show spinners, so nothing can be
	 * pressed while a check-in is running.
	 */
	private void __disableUI() {
		SiteCheckIn.this.runOnUiThread(new Runnable() {
			public void run() {
				__btn_check_in.setVisibility(View.GONE);
				__btn_check_in_form.setVisibility(View.GONE);
				__loading.setVisibility(View.VISIBLE);
				
				__btn_check_in_fe.setVisibility(View.GONE);
				__btn_check_in_form_fe.setVisibility(View.GONE);
				__loading_fe.setVisibility(View.VISIBLE);
				
				
			}
		});
	}
	
	private void checkIn() {
		// isReported is reset so that this new search can be reported once.
		__disableUI();
		isReported = false;
		LocationManager manager = (LocationManager) this.getApplicationContext().getSystemService(LOCATION_SERVICE);
		// Only the GPS provider is checked here, although the timer fallback may also use the
		// network provider's last fix.
		boolean isGPSon = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		if(isGPSon) {
			__locationTools = new LocationTools(getApplicationContext(),this);
			// LocationTools reports a fix through reportLocation(longitude, latitude, provider) on
			// this activity.
			__locationTools.start(getApplicationContext());
			// Schedule time out timer
			ReportLocationTask reportLocationTask = new ReportLocationTask(getApplicationContext());
			Timer timer = new Timer();
			// 60000 ms is 60 seconds; if no fix has been handled by then, ReportLocationTask stops
			// LocationTools and uses the last known position.
			timer.schedule(reportLocationTask, 60000);
		} else {
			__enableUI();
			__popUpMessage("Go to Settings and Activate your GPS sir");
		}
	}
	
	/**
	 * Posts a simple dialog to the UI thread; "Close" only dismisses it.
	 */
	private void __popUpMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SiteCheckIn.this);
				builder.setMessage(message);
				builder.setPositiveButton("Close", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Shown when the fix is farther from the site than CHECKIN_DISTANCE; the user may still check
	 * in, which sends remark "not valid" with valid 0, or cancel and send nothing.
	 */
	private void __popUpRemark(final double longitude, final double latitude, final double distance) {
		runOnUiThread(new Runnable() {
			public void run() {

				View view = getLayoutInflater().inflate(R.layout.check_in_remark, null);
				TextView tv = (TextView)view.findViewById(R.id.checkin_msg);
				final TextView lat = (TextView)view.findViewById(R.id.checkin_lat_text);
				lat.setText(" : "+latitude);
				final TextView lon = (TextView)view.findViewById(R.id.checkin_long_text);
				lon.setText(" : "+longitude);
				final TextView dis = (TextView)view.findViewById(R.id.checkin_distance_text);
				dis.setTextColor(Color.RED);
				// distance is in metres, so it is divided by 1000 and shown with at most two
				// decimals, for example 1534.7 m shows as 1.53.
				dis.setText(" : "+new DecimalFormat("##.##").format((distance/1000))); // Distance in KM
				tv.setTextColor(Color.RED);
				tv.setText("NOT VALID");
				Builder builder = new AlertDialog.Builder(SiteCheckIn.this);
				builder.setView(view);
				builder.setPositiveButton("Check In", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						__checkin(latitude, longitude, distance, "not valid", 0);
					}
				});
				builder.setNegativeButton("Cancel", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any location result that arrives after the screen is destroyed is then skipped by both
		// reportLocation methods.
		isReported = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Used by the timer fallback: type 0 means a fix was found and goes on to the normal check,
	 * and any other type means no fix, which only shows a message.
	 */
	private void reportLocation(double longitude, double latitude, String provider, int type) {
		__enableUI();
		
		// If the live callback was already handled, the timer's call only restores the buttons.
		if(!isReported) {
			if(type == 0) {
				reportLocation(longitude, latitude, provider);
			} else {
				__popUpMessage("Could not find your location");
			}
		}
	}
	
	/**
	 * The Location names "A" and "B" are only labels; distanceTo gives the distance in metres, as
	 * a float widened to double.
	 */
	private double getDistance(LatLng LatLng1, LatLng LatLng2) {
		Location locationA = new Location("A");
		locationA.setLatitude(LatLng1.latitude);
		locationA.setLongitude(LatLng1.longitude);
		Location locationB = new Location("B");
		locationB.setLatitude(LatLng2.latitude);
		locationB.setLongitude(LatLng2.longitude);
		return locationA.distanceTo(locationB);
	}

	@Override
	public void reportLocation(double longitude, double latitude, String provider) {
		// Buttons come back before the checks because every path below either shows a dialog or
		// starts its own progress handling.
		__enableUI();
		if(!isReported) {
			// Set before the distance work so a call from the other source during this one is
			// ignored.
			isReported = true;
			LatLng latLng2;
			// The fix is compared with the far-end coordinates (lat2/long2) or the near-end ones
			// (lat1/long1), depending on which button was pressed.
			if(__neOrFe.equalsIgnoreCase("fe")){
				latLng2 = new LatLng(__bundle.getDouble("lat2"), __bundle.getDouble("long2"));
			} else {
				latLng2 = new LatLng(__bundle.getDouble("lat1"), __bundle.getDouble("long1"));
			}
			LatLng latLng1 = new LatLng(latitude, longitude);
			double distance = getDistance(latLng1, latLng2);
			// The threshold is compared in metres, the same unit getDistance returns.
			if(distance > CommonCons.CHECKIN_DISTANCE) {
				__popUpRemark(longitude, latitude, distance);
			} else {
				__checkin(latitude, longitude, distance, "valid", 1);
			}
		}
	}
	
	/**
	 * A new table is built on each call, so every request gets its own header set.
	 */
	private Hashtable<String, String> __getJSONHeaders() {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("accept-encoding", "UTF-8");
		headers.put("Accept", "application/json");
		return headers;
	}
	
	private void __checkin(final double lat, final double lon, final double distance, final String remark, final int valid) {
		// A request is built only when isOnline returns 2; any other value takes the offline
		// branch, which still records the check-in locally and moves on.
		if(conn.isOnline() == 2) {
			try {
				final JSONObject json = new JSONObject();
				json.put("assignmentId",__bundle.getLong("assignment_id"));
				json.put("activityId", __session.getSessionLong("activity_id", -1));
				json.put("lat",lat);
				json.put("lon",lon);
				json.put("distance",distance);
				json.put("remark", remark);
				// siteType encodes the side for the server: 1 for far end, 0 for near end.
				if(__neOrFe.equalsIgnoreCase("fe")){
					json.put("siteType", 1);
				} else {
					json.put("siteType", 0);
				}
				json.put("username", __session.getSessionString("username", ""));
				final ConnectionEntity ce = new ConnectionEntity("POST","https://geo.api.example/geotagging/api/checkin",json.toString());
				ce.setHeaders(__getJSONHeaders());
				ce.setCallback(new ConnectionQueueCallback(){
					@Override
					public void processResponse(int returnCode, byte[] response) {
						// Every branch of this callback calls __whenCheckInDone, so the user
						// always goes on to the form whatever the server answers.
						if(returnCode == -1) { // Problem
							__toast(getApplicationContext(), "Connection problem. Please try again");
							__whenCheckInDone(lat, lon, valid, distance);
							// Add to pending queue
							PendingCheckInQueue picq = PendingCheckInQueue.getInstance();
							PendingCheckIn pci = new PendingCheckIn();
							// The same JSON that failed to send is queued in PendingCheckInQueue.
							pci.setJson(json);
							picq.addPCI(pci);
						} else {
							try {
								// The body is read as JSON with a boolean "processSuccess" and, on
								// rejection, an "errMsg" string; a body that does not parse is
								// recorded locally but not queued.
								JSONObject result = new JSONObject(new String(response));
								if(result.getBoolean("processSuccess")) { // OK
									__whenCheckInDone(lat, lon, valid, distance);
								} else { // Rejected by the server
									__toast(getApplicationContext(), result.getString("errMsg"));
									__whenCheckInDone(lat, lon, valid, distance);
									// Add to pending queue
									PendingCheckInQueue picq = PendingCheckInQueue.getInstance();
									PendingCheckIn pci = new PendingCheckIn();
									pci.setJson(json);
									picq.addPCI(pci);
								}
							} catch (JSONException e) {
								__toast(getApplicationContext(), e.getMessage());
								__whenCheckInDone(lat, lon, valid, distance);
							}
						}
					}
				});
				ConnectionQueue cq = ConnectionQueue.getInstance();
				// Here this is the activity, not the callback, so the queue drives
				// startProgressBar and stopProgressBar while the request runs.
				cq.setProgressBarCallback(this);
				cq.addConnection(ce);
			} catch (Exception e) {
				__toast(getApplicationContext(), e.getMessage());
				__whenCheckInDone(lat, lon, valid, distance);
			}
		} else { // Not connected to the internet connection
			__toast(getApplicationContext(),"Device is not connected to the Internet. Please check your connectivity");
			__whenCheckInDone(lat, lon, valid, distance);
		}
	}
	
	private void __whenCheckInDone(double lat, double lon, int valid, double distance) {
		// Store NE/FE check-in
		SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
		// The stored date looks like "05-3-2024 14:07:09": the month has no padding and the hour
		// runs 00-23.
		String date = sdf.format(new Date());
		// Far-end check-ins store only the FE record; the near-end branch may also write a zeroed
		// FE record.
		if(__neOrFe.equalsIgnoreCase("fe")){
			try {
				CheckinData.setCheckin(__session, CheckinData.FE_CODE, lat, lon, valid, date, distance);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				//PUSH LAT & LON NE 
				CheckinData.setCheckin(__session, CheckinData.NE_CODE, lat, lon, valid, date, distance);

				//EMPTY LAT & LON FE IF ITC & SITE FE = N/A
				if(__formType == CommonCons.TRM_FORM_TYPE) {
					// For a TRM upgrade with no far-end site id (same test as in onCreate), an FE
					// record with zero coordinates, valid 0 and a fixed date is written next to
					// the NE record.
					int itcType = TransactionDB.getItcType(__session.getSessionLong("assignment_id",-1),__session.getSessionLong("activity_id",-1));
					if(itcType == CommonCons.ITC_UPGRADE) {
						Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id",-1),__session.getSessionLong("activity_id",-1));
						if ( assignment.getSite_id_fe()==null || assignment.getSite_id_fe().equalsIgnoreCase("") || assignment.getSite_id_fe().equalsIgnoreCase("n/a") || assignment.getSite_id_fe().equalsIgnoreCase("0") ) {
							CheckinData.setCheckin(__session, CheckinData.FE_CODE, 0, 0, 0, "00-00-1970 00:00:00", 0);
						}
					}
				} 
				
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		// Only the near-end button and spinner are restored here; the screen is then replaced by
		// the form that __checkedIn starts.
		runOnUiThread(new Runnable() {
			public void run() {
				__loading.setVisibility(View.GONE);
				__btn_check_in.setVisibility(View.VISIBLE);
				__btn_check_in_form.setVisibility(View.VISIBLE);
				try {
					__checkedIn();
				} catch (IOException e) {
					e.printStackTrace();
					__toast(getApplicationContext(), e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Toasts are always posted to the UI thread, so this works from network callbacks and the
	 * timer thread.
	 */
	private void __toast(final Context context, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Picks the form from the session's "form_id", not from the intent's formType, and writes
	 * form_type, trm_type and technology into the Session for the form screens to read; it always
	 * ends by finishing this activity.
	 */
	private void __checkedIn() throws IOException, JSONException {
		long assignment_id = __session.getSessionLong("assignment_id",-1);
		long activity_id = __session.getSessionLong("activity_id",-1);
		
		if(__session.getSessionInt("form_id", -1) == CommonCons.RBS_FORM_TYPE) {
			__session.createSessionString("form_type", "rbs");
			__session.createSessionString("trm_type", "-");
			Assignment a = TransactionDB.getAssignment(assignment_id, activity_id);
			__session.createSessionLong("technology",a.getIdProcess());
			try {
				// If the default form cannot be set up from scratch (JSONException),
				// getDefaultJsonForm is tried for this assignment; an IOException goes to the
				// caller.
				JsonForm.initDefaultJsonForm(getApplicationContext(), __session.getSessionInt("form_id", -1));
			}catch (JSONException e) {
				JsonForm.getDefaultJsonForm(getApplicationContext(), assignment_id, __session.getSessionInt("form_id", -1));
			}
			// Pre-capture mode is switched on only for RBS forms.
			JsonForm.setPreCapture(true);
			Intent intent = new Intent(getApplicationContext(), MainRBSConfig.class);
			startActivity(intent);
			finish();
		} else {
			__session.createSessionString("form_type", "trm");
			// The side chosen on this screen becomes trm_type, so the TRM form knows whether it is
			// filling the near or the far end.
			if(__neOrFe.equalsIgnoreCase("ne")) {
				__session.createSessionString("trm_type", "ne");
			} else {
				__session.createSessionString("trm_type", "fe");
			}
			Assignment a = TransactionDB.getAssignment(assignment_id, activity_id);
			__session.createSessionLong("technology",a.getIdProcess());
			try {
				JsonForm.initDefaultJsonForm(getApplicationContext(),  __session.getSessionInt("form_id", -1));
			}catch (JSONException e) {
				JsonForm.getDefaultJsonForm(getApplicationContext(), assignment_id,  __session.getSessionInt("form_id", -1));
			}
			
			
			// ITC mini-upgrade assignments open their own form; every other TRM type opens the
			// general TRM configuration.
			if(TransactionDB.getItcType(assignment_id, activity_id) == CommonCons.ITC_MINI_UPGRADE) {
				Intent intent = new Intent(getApplicationContext(), MainTRMMiniUpgrade.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(getApplicationContext(), MainTRMConfig.class);
				startActivity(intent);
				finish();
			}
		}
	} 
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	/**
	 * Fallback run once on the Timer thread 60 seconds after checkIn: it stops the live location
	 * updates and reports the last known GPS fix, then the last network fix, or type 1 when
	 * neither is available.
	 */
	public class ReportLocationTask extends TimerTask {
		Context context;
		public ReportLocationTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void run() {
			// Updates are stopped before reporting, so LocationTools sends no more callbacks once
			// the fallback has run.
			__locationTools.stop(getApplicationContext());
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(loc != null) {
				reportLocation(loc.getLongitude(), loc.getLatitude(), loc.getProvider(), 0);
			} else {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(loc != null) {
					reportLocation(loc.getLongitude(), loc.getLatitude(), loc.getProvider(), 0);
				} else {
					// Zero coordinates with type 1 only show "Could not find your location"; no
					// distance is checked.
					reportLocation(0, 0, "", 1);
				}
			}
		}
	}

	@Override
	public void startProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				__disableUI();
			}
		});
	}

	@Override
	public void stopProgressBar() {
		// Counterpart of startProgressBar, called when the queued request finishes.
		runOnUiThread(new Runnable() {
			public void run() {
				__enableUI();
			}
		});
	}
	
	/*
	 *  Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The check-in menu offers logout, support and about.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.checkin, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logout:
			// Read now: the session is cleared below, before the task runs.
			final String regId = __session.getSessionString("registration_id", null);
			// Unregistration runs in the background with the id read above; logout does not wait
			// for it, and a failure is only logged.
			AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
		            try {
		            	PushNotification.unregister(getApplicationContext(), regId);
		            } catch (Exception e) {
		            	Log.e("GCM_ERROR_ON","LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
		            	Log.e("GCM_ERROR_DETAILED", e.toString());
		            	Log.e("GCM_ERROR_DETAILED_MESSAGE", String.valueOf(e.getMessage()));
		            }
		            return null;
				}
				@Override
		        protected void onPostExecute(Void result) {
		            
		        }
			};
			unregisterTask.execute(null, null, null);
			// Session and stored assignments are cleared at once, while unregistration may still
			// be running.
			__session.logout();
			TransactionDB.deleteAllAssignment();
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			// These flags start login in a new task and clear the old one, so Back cannot return
			// to this screen after logout.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;
		case R.id.support_menu:
			View view = getLayoutInflater().inflate(R.layout.support_layout,null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			// Opens the system share chooser with a plain-text email that has a fixed support
			// recipient and subject.
			builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "tech-support@support.example" });
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
					startActivity(Intent.createChooser(intent, ""));
				}
			});
			builder.setNegativeButton("Close", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.about:
			// Only shows the about layout; "OK" dismisses it.
			View view2 = getLayoutInflater().inflate(R.layout.about_layout,null);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setView(view2);
			builder2.setPositiveButton("OK", null);
			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			break;
		default:
			// Items not handled above go to the default Activity handling; handled ones return
			// true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
