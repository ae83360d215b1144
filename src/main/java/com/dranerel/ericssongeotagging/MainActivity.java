/*
 * Main screen shown after login. It checks the stored session and sends the user back to
 * LoginActivity when they are not logged in or no password is stored. When connectivity is
 * reported, it also registers a broadcast receiver and runs GCM and server registration in
 * background tasks. It then posts a request through the shared ConnectionQueue, saves every
 * returned assignment to TransactionDB, deletes local rows the server no longer returns, and shows
 * five status groups in an ExpandableListView. Any failure falls back to the rows already in the
 * database. Tapping an assignment stores its ids in the session, may ask for an ITC type first,
 * and then starts the matching form or check-in activity.
 */
package com.dranerel.ericssongeotagging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.adapter.ExpandableListAdapter;
import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;
import com.dranerel.ericssongeotagging.callback.ProgressBarCallback;
import com.dranerel.ericssongeotagging.connection.ConnectionEntity;
import com.dranerel.ericssongeotagging.connection.ConnectionQueue;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;
import com.dranerel.ericssongeotagging.gcm.WakeLocker;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.trmconfig.MainTRMConfig;
import com.dranerel.ericssongeotagging.trmminiupgrade.MainTRMMiniUpgrade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ProgressBarCallback so the ConnectionQueue can show the spinner and hide the list
 * while a request runs; both callbacks post to the UI thread.
 */
public class MainActivity extends Activity implements ProgressBarCallback {
	
	/**
	 * Progress Bar
	 */
	ProgressBar __loading;
	
	/**
	 * Session Manager
	 */
	private Session __session;
	
	/**
	 * Connection
	 */
	private Connection conn;
	
	/**
	 * DB Transaction
	 */
	private TransactionDB db;

	/**
	 * GCM Register
	 */
	String registration_id;
	/**
	 * Holds the most recently started background task, either GCM registration or server
	 * unregistration; each task sets it back to null in onPostExecute, and logout reuses the field
	 * for its own task.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;	
	/**
	 * Set only after registerReceiver succeeds, so onDestroy and onBackPressed unregister only
	 * when a registration exists, and each clears the flag so the receiver is never unregistered
	 * twice.
	 */
	private boolean __isRegistered = false;
	/**
	 * The receiver does no work with the message; it only acquires and then immediately releases
	 * the wake lock.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		
		@Override
        public void onReceive(Context context, Intent intent) {
			
            // Briefly wake the device for the received message
            WakeLocker.acquire(getApplicationContext());
            
            // Released straight after acquire, so the device stays awake only while this callback
            // runs.
            WakeLocker.release();
		}
	};
	
	
	/**
	 * Expandable List
	 */
	
	Map<String, List<Assignment>> assignmentCollection;
    /**
     * Group names in display order; each name must exactly match a key of assignmentCollection for
     * its children to be found.
     */
    List<String> groupList;
    List<Assignment> childList;
    /**
     * Looked up in onCreate and used by the progress callbacks and __setExpandablesList, so
     * setContentView must run before any of them.
     */
    ExpandableListView expListView;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would return null without the
        // inflated layout.
        setContentView(R.layout.main_activity);
        // Session Manager
        __session = new Session(getApplicationContext());
        
        //Connection
        conn = new Connection(getApplicationContext());
        
        expListView = (ExpandableListView) findViewById(R.id.assignment_list);
        /**
		 * LOADING
		 */
		__loading = (ProgressBar) findViewById(R.id.main_loading);
		
		
		/**
		 * DATABASE INIT
		 */
		db = new TransactionDB(this);
		// The static database must be open before __getAssignment or __getOfflineData reads or
		// writes assignments later in this method.
		TransactionDB.open();
		
		
	
		// A missing login clears the session, opens the login screen and finishes; finish() does
		// not return from onCreate, but the else branch keeps the rest of the setup from running.
		if(!__session.is_login())
		{
			// LOGOUT
			__session.logout();
			
			// Login Activity
			Intent login = new Intent(this,LoginActivity.class);
			startActivity(login);
			finish();
		}
		else
		{
			// An empty stored password is handled the same as being logged out.
			if(__session.getSessionString("password","").length()==0)
			{
				__session.logout();
				// Login Activity
				Intent login = new Intent(this,LoginActivity.class);
				startActivity(login);
				finish();
			}
			else
			{
				if(__session.is_login())
				{
					/**
					 * GOOGLE CLOUD MESSAGING
					 */					
					if(conn.isOnline()==2)
					{
						// The receiver is registered only on this online path, so __isRegistered
						// can be false for the whole life of the activity.
						registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonCons.DISPLAY_MESSAGE_ACTION));
						__isRegistered = true;
					
						/**
						 * GOOGLE CLOUD MESSAGING
						 */
						try
						{
							// checkDevice and checkManifest throw when GCM cannot be used on this
							// device or the manifest lacks its entries; the outer catch logs that
							// case and skips registration, but loading assignments still runs.
							GCMRegistrar.checkDevice(getApplicationContext());
							GCMRegistrar.checkManifest(getApplicationContext());
							
							
							// An empty id means the device is not registered with Google yet, so
							// registration starts in the background; registration_id stays empty
							// for the rest of this call.
							registration_id = GCMRegistrar.getRegistrationId(getApplicationContext());
							
							
							if (registration_id.length() == 0) {
								try
								{
									// Start the background task if device is not already registered
									mRegisterTask = new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(Void... params) {
											try
											{
												// Runs on the AsyncTask worker thread, so the
												// network call in register never blocks the UI;
												// failures are only logged.
												GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
												 
											}
											catch(Exception ex)
											{
												Log.e("GCM_ERROR_ON","REGISTERING DEVICE ON GOOGLE");
												Log.e("GCM_ERROR_DETAILED",ex.toString());
												Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
											}
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											// Clears the field once the task finishes so it no
											// longer points at a completed task.
											mRegisterTask = null;
										}

									};
									// Executing can itself throw, for example if the task is
									// started twice, which is why it sits in its own try block.
									mRegisterTask.execute(null, null, null);
								}
								catch(Exception ex)
								{
									Log.e("GCM_ERROR_ON","REGISTERING DEVICE ON GOOGLE");
									Log.e("GCM_ERROR_DETAILED",ex.toString());
									Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
								}
							} else if (GCMRegistrar.isRegistered(getApplicationContext())) {
								
								// Registered on Google: register on our server if not yet done
								if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
									// The device holds a Google id but the server has not recorded
									// it, so the task below first unregisters the id stored in the
									// session and then registers the current one.
									try
									{
										mRegisterTask = new AsyncTask<Void, Void, Void>() {

											@Override
											protected Void doInBackground(Void... params) {
												// Re-register on our server
												try
												{
													// Reads the id saved in the session, with "" as the
													// default when none is stored, and only logs a
													// failure so that the register call below still
													// runs.
													PushNotification.unregister(getApplicationContext(), __session.getSessionString("registration_id",""));
												}
												catch(Exception ex)
												{
													Log.e("GCM_ERROR_ON","LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
													Log.e("GCM_ERROR_DETAILED",ex.toString());
													Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
												}
												try
												{
													// Sends the id read at the top of the GCM block; the
													// worker thread reads the activity field, which is
													// not changed again in this flow.
													PushNotification.register(getApplicationContext(), registration_id);
												}
												catch(Exception ex)
												{
													Log.e("GCM_ERROR_ON","REGISTERING DEVICE ON SERVER");
													Log.e("GCM_ERROR_DETAILED",ex.toString());
													Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
												}
												return null;
											}

											@Override
											protected void onPostExecute(Void result) {
												mRegisterTask = null;
											}

										};
										mRegisterTask.execute(null, null, null);
									}
									catch(Exception ex)
									{
										Log.e("GCM_ERROR_ON","REGISTERING DEVICE ON SERVER");
										Log.e("GCM_ERROR_DETAILED",ex.toString());
										Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
									}
								}
							}
							else { 
								// The id is non-empty but isRegistered reports false; this runs
								// the same unregister-then-register sequence, except that here the
								// session lookup defaults to null.
								try
								{
									mRegisterTask = new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(Void... params) {
											// Re-register on our server
											try
											{
												PushNotification.unregister(getApplicationContext(), __session.getSessionString("registration_id",null));
											}
											catch(Exception ex)
											{
												Log.e("GCM_ERROR_ON","LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
												Log.e("GCM_ERROR_DETAILED",ex.toString());
												Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
											}
											try
											{
												PushNotification.register(getApplicationContext(), registration_id);
											}
											catch(Exception ex)
											{
												Log.e("GCM_ERROR_ON","REGISTERING DEVICE ON SERVER");
												Log.e("GCM_ERROR_DETAILED",ex.toString());
												Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
											}
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											mRegisterTask = null;
										}

									};
									mRegisterTask.execute(null, null, null);
								}
								catch(Exception ex)
								{
									Log.e("GCM_ERROR_ON","REGISTERING DEVICE ON SERVER");
									Log.e("GCM_ERROR_DETAILED",ex.toString());
									Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
								}
							}
						}
						catch(Exception ex)
						{
							Log.e("GCM_ERROR_ON","RECOGNIZING DEVICE");
							Log.e("GCM_ERROR_DETAILED",ex.toString());
							Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
						}
					}
					else
					{
						// With no connection, no receiver or GCM work is done, but the assignment
						// load below still runs and falls back to offline data.
						__toast(getApplicationContext(),"Device is not connected to the Internet. Please check your connectivity");
					}
					
				}
				// Runs for every logged-in user whether online or not; __getAssignment chooses
				// between the server request and the database.
				__getAssignment(__session.getSessionString("username"),"");
			}				
		}
    }
    
	 /**
	  * Rebuilt on every list refresh; the five names and their order are what the list displays,
	  * and they are the same keys both loaders put into assignmentCollection.
	  */
	 private void createGroupList() {
        groupList = new ArrayList<String>();
        groupList.add("My Pending");
        groupList.add("Partial Submitted");
        groupList.add("Submitted");
        groupList.add("Verified");
        groupList.add("Rejected");
    }
    
    /**
     * Sorts by assignment id ascending, for example ids 12, 5, 9 become 5, 9, 12; ties keep their
     * relative order because Collections.sort is stable.
     */
    Comparator<Assignment> idComparator = new Comparator<Assignment>() {
    	@Override
    	public int compare(Assignment as1, Assignment as2) {
	              
	            //Ascending order
	             return Long.valueOf(as1.getAssignment_id()).compareTo(as2.getAssignment_id());
	              
	    }
   };

    
    /**
     * Sends username and password as a JSON POST body through the ConnectionQueue singleton and
     * handles the reply in the callback; every UI change there goes through __toast or
     * __setExpandablesList, which post to the UI thread. Every failure path ends in
     * __getOfflineData, so the list is always rebuilt from some source.
     */
    private void __getAssignment(String username,String password){
     	// A request is sent only when isOnline() returns 2; any other value shows the connectivity
     	// toast and loads from the database.
     	if(conn.isOnline()==2)
	    {
		try
		{
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("password", password);
			ConnectionEntity ce = new ConnectionEntity("POST","https://api.example/geotagging/api/assignment",json.toString());
			ce.setHeaders(__getJSONHeaders());

			ce.setCallback(new ConnectionQueueCallback(){

				@Override
				public void processResponse(int returnCode, byte[] response) {
					// A return code of -1 counts as a connection failure; the response bytes are
					// not read on this path.
					if(returnCode==-1)
					{
						__toast(getApplicationContext(),"Connection problem. Please try again");
						__getOfflineData();
					}
					else
					{
						try
						{
							// The body is decoded with the platform default charset; any parse
							// problem throws JSONException and reaches the catch below.
							JSONObject result = new JSONObject(new String(response));
							if(result.getBoolean("processSuccess"))
							{
								//DATA
								assignmentCollection = new Hashtable<String, List<Assignment>>();
								// Read before any addAssignment call, so it holds only the ids
								// that were stored before this sync.
								List <String> localIds = TransactionDB.getAssignmentIds();
								List <String> serverIds = new ArrayList<String>();
								// Every top-level key except processSuccess and username is
								// treated as a category holding a JSON array. A key that is not
								// one of the five known categories is still saved and counted in
								// serverIds, but it gets no group in the list.
								Iterator <String> iter = result.keys();
								while(iter.hasNext())
								{
									String category = iter.next();
									if(!category.equalsIgnoreCase("processSuccess"))
									{
										if(!category.equalsIgnoreCase("username"))
										{
											List<Assignment> assignList = new ArrayList<Assignment>();
									        JSONArray array = result.getJSONArray(category);
									        for(int i=0;i<array.length();i++)
									        {
									        	// Each of these getters throws JSONException when
									        	// its field is missing. Assignments parsed before
									        	// the bad record stay in the database, and the whole
									        	// reply falls back to offline data.
									        	JSONObject ass = array.getJSONObject(i);
									        	Assignment a = new Assignment();
									        	a.setAssignment_id(ass.getLong("assignment_id"));
									        	a.setActivity_id(ass.getLong("activity_id"));
									        	a.setLat1(ass.getDouble("lat1"));
									        	a.setLat2(ass.getDouble("lat2"));
									        	a.setLong1(ass.getDouble("long1"));
									        	a.setLong2(ass.getDouble("long2"));
									        	a.setOptions(ass.getString("options"));
									        	a.setRegion_id(ass.getInt("region_id"));
									        	a.setRegion_name(ass.getString("region_name"));
									        	a.setSite_id(ass.getString("site_id"));
									        	a.setSite_name(ass.getString("site_name"));
									        	a.setStatus(ass.getInt("status"));
									        	a.setSubprocess(ass.getString("subprocess"));
									        	a.setIdProcess(ass.getLong("id_process"));
									        	a.setForm_type(ass.getInt("formType"));
									        	a.setTitle(ass.getString("title"));
									        	a.setSiteAddress(ass.getString("site_address"));
									        	a.setPoNumber(ass.getString("po_number"));
									        	a.setSite_id_fe(ass.getString("site_id_fe"));
									        	a.setSite_name_fe(ass.getString("site_name_fe"));
									        	a.setSiteAddressFE(ass.getString("site_address_fe"));
									        	a.setRemark(ass.getString("remark"));
									        	
									        	// Each assignment is written to the database as soon
									        	// as it is parsed, so the offline view later
									        	// reflects the latest server data.
									        	TransactionDB.addAssignment(a);
									        	
									        	assignList.add(a);
									        	// Key format for comparison with local rows, for
									        	// example assignment 17 and activity 3 give "17-3";
									        	// removeAll works only if getAssignmentIds produces
									        	// the same form.
									        	serverIds.add(String.valueOf(a.getAssignment_id())+"-"+String.valueOf(a.getActivity_id()));
									        }
									        // Sorted before it is put in the map, so each group is
									        // shown in ascending id order.
									        Collections.sort(assignList, idComparator);
									        //CONSTRUCT LIST
									        if(category.equalsIgnoreCase("pending"))
									        {
									        	// A category that is absent from the reply leaves
									        	// its group name with no entry in the map; the
									        	// offline path, by contrast, always fills all five
									        	// keys.
									        	assignmentCollection.put("My Pending",assignList);
									        }
									        else if(category.equalsIgnoreCase("submitted"))
									        {
									        	assignmentCollection.put("Submitted",assignList);
									        }
									        else if(category.equalsIgnoreCase("verified"))
									        {
									        	assignmentCollection.put("Verified",assignList);
									        }
									        else if(category.equalsIgnoreCase("rejected"))
									        {
									        	assignmentCollection.put("Rejected",assignList);
									        }
									        else if(category.equalsIgnoreCase("partial"))
									        {
									        	assignmentCollection.put("Partial Submitted",assignList);
									        }
										}
									}
									
								}
								
								// Remove local assignments no longer returned by the server
								localIds.removeAll(serverIds);
								// Whatever remains are stale rows. For example, local
								// ["17-3","20-1"] minus server ["17-3"] leaves "20-1", which is
								// split on "-" and deleted as assignment 20, activity 1.
								for(int i=0;i<localIds.size();i++){
									String key = localIds.get(i);
									String[] splits = key.split("-");
									long assignmentId = Long.parseLong(splits[0]);
									long activityId = Long.parseLong(splits[1]);
									TransactionDB.deleteAssignment(assignmentId, activityId);
								}
								// Runs only after the database sync and the stale-row deletes, so
								// the list and the database agree.
								__setExpandablesList();
							}
							else
							{
								//NOT SUCCESS 
								__toast(getApplicationContext(), result.getString("errMsg"));
								// The server refused the request, so the error is shown and stored
								// data is used. If errMsg itself is missing, getString throws and
								// the catch below toasts the exception and falls back instead.
								__getOfflineData();
							}							
						}
						catch(JSONException e)
						{
							__toast(getApplicationContext(), e.getMessage());
							__getOfflineData();
						}
					}
				}
			});
			// The callback is set before the entry is queued, so the queue's start and stop
			// progress calls reach this activity.
			ConnectionQueue cq = ConnectionQueue.getInstance();
			cq.setProgressBarCallback(this);
			cq.addConnection(ce);
		}
		catch(Exception e)
		{
			// Catches failures while building or queueing the request, not failures inside the
			// asynchronous callback.
			__toast(getApplicationContext(), e.getMessage());
			__getOfflineData();
		}
	    }
	    else
	    {
	    __toast(getApplicationContext(), "Device is not connected to the Internet. Please check your connectivity");
	    __getOfflineData();
	    }
     }
    
    
    /**
     * Asks which ITC type to use and saves it for the assignment and activity ids stored in the
     * session, so the click handler must store those ids before calling this. The list position
     * maps directly to a constant: 0 NEW, 1 UPGRADE, 2 MINI UPGRADE.
     */
    private void __chooseItcType(final Assignment selected)
	{
		String [] listItems = {"NEW","UPGRADE"};
		// RBS forms get only two choices; every other form type adds MINI UPGRADE as position 2.
		if(selected.getForm_type()==CommonCons.RBS_FORM_TYPE)
		{
			listItems = new String[]{"NEW","UPGRADE"};
		}
		else
		{
			listItems = new String[]{"NEW","UPGRADE","MINI UPGRADE"};
		}
		ArrayAdapter <String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_item,listItems);
		
		//dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("CHOOSE ITC TYPE");
		builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				if(pos == 0)
				{
					TransactionDB.setItcType(__session.getSessionLong("assignment_id", -1), CommonCons.ITC_NEW, __session.getSessionLong("activity_id", -1));
					// The type is saved before opening, and __openAssignment later reads it back
					// from the database to pick the activity.
					__openAssignment(selected);
					//CHOOSE NEW
				}
				else if(pos == 1)
				{
					TransactionDB.setItcType(__session.getSessionLong("assignment_id", -1), CommonCons.ITC_UPGRADE, __session.getSessionLong("activity_id", -1));
					__openAssignment(selected);
					//CHOOSE UPGRADE
				}
				else if(pos == 2)
				{
					TransactionDB.setItcType(__session.getSessionLong("assignment_id", -1), CommonCons.ITC_MINI_UPGRADE, __session.getSessionLong("activity_id", -1));
					__openAssignment(selected);
					//CHOOSE MINI UPGRADE
				}
			}
		});
		// Nothing is saved or opened if the dialog is dismissed without a choice, so the next tap
		// asks again.
		builder.show();
	}
    
   /**
    * OFFLINE DATA
    */
   private void __getOfflineData()
   {
	   
	   // Builds the five groups from the database alone. A status outside the listed codes is
	   // skipped and never shown, and all five keys are always present, even when a list is empty.
	   assignmentCollection = new Hashtable<String, List<Assignment>>();
	   List<Assignment> list = TransactionDB.getAssignments();
	   List<Assignment> pendingList = new ArrayList<Assignment>();
	   List<Assignment> submittedList = new ArrayList<Assignment>();
	   List<Assignment> verifiedList = new ArrayList<Assignment>();
	   List<Assignment> rejectedList = new ArrayList<Assignment>();
	   List<Assignment> partialList = new ArrayList<Assignment>();
	   for(int i=0;i<list.size();i++)
	   {
		   Assignment a = list.get(i);
		   // Three codes share the My Pending group: PENDING, ASSIGN and CHECKIN.
		   if(a.getStatus()==CommonCons.PENDING_CODE || a.getStatus()==CommonCons.ASSIGN_CODE || a.getStatus()==CommonCons.CHECKIN_CODE)
			   pendingList.add(a);
		   else if(a.getStatus()==CommonCons.SUBMITTED_CODE)
			   submittedList.add(a);
		   else if(a.getStatus()==CommonCons.VERIFIED_CODE)
			   verifiedList.add(a);
		   else if(a.getStatus()==CommonCons.REJECTED_CODE)
			   rejectedList.add(a);
		   else if(a.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE)
			   partialList.add(a);
	   }
	   Collections.sort(pendingList, idComparator);
	   Collections.sort(partialList, idComparator);
	   Collections.sort(submittedList, idComparator);
	   Collections.sort(verifiedList, idComparator);
	   Collections.sort(rejectedList, idComparator);
	   //CONSTRUCT LIST
	   
	
	   assignmentCollection.put("My Pending",pendingList);
	   assignmentCollection.put("Partial Submitted",partialList);
	   assignmentCollection.put("Submitted",submittedList);
	   assignmentCollection.put("Rejected",rejectedList);
	   assignmentCollection.put("Verified",verifiedList);
	   
	   __setExpandablesList();
   }
    
    /**
     * Posts the toast to the UI thread so it can be called from network callbacks as well as the
     * UI thread; both arguments are final so the Runnable can capture them.
     */
    private void __toast(final Context context,final String message){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();				
			}
		});
    }
    
    /**
     * Rebuilds groupList on the calling thread, then creates the adapter on the UI thread from the
     * current groupList and assignmentCollection fields. The click listener is replaced each time
     * and bound to the new adapter.
     */
    private void __setExpandablesList()
    {
    	createGroupList();
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(MainActivity.this, groupList, assignmentCollection);
	            expListView.setAdapter(expListAdapter);
	            
	            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	                @Override
	                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	                {	
	                	// The adapter returns the Assignment for the tapped row of the tapped
	                	// group.
	                	Assignment selected = (Assignment) expListAdapter.getChild(groupPosition, childPosition);
	                	// These three session values are what __chooseItcType and __openAssignment
	                	// read afterwards, so they must be written before either one is called.
	                	__session.createSessionLong("assignment_id", selected.getAssignment_id());
	                	__session.createSessionLong("activity_id", selected.getActivity_id());
	                	__session.createSessionInt("form_id", selected.getForm_type());
	                	// Pending or rejected assignments need an ITC type
	                	if(selected.getStatus()==CommonCons.PENDING_CODE || selected.getStatus() == CommonCons.ASSIGN_CODE || selected.getStatus()==CommonCons.CHECKIN_CODE  || selected.getStatus()==CommonCons.REJECTED_CODE)
	                	{
	                		// ITC_NOTHING means no type has been chosen for this assignment and
	                		// activity yet, so the dialog is shown; otherwise the saved type is
	                		// used directly.
	                		if(TransactionDB.getItcType(selected.getAssignment_id(), selected.getActivity_id())==CommonCons.ITC_NOTHING)
	                		{
	                			//CHOOSE
	                			__chooseItcType(selected);
	                		}
	                		else
	                		{
		                		//DIRECT ACTION
	                			__openAssignment(selected);
	                		}
	                	}
	                	else
	                	{
	                		//DIRECT CHECK
	                		__openAssignment(selected);
	                	}
	                    // Returning true marks the click as handled.
	                    return true;
	                }
	            });
			}
		});
    }
    
    /**
     * Copies the assignment into intent extras and picks the destination. Submitted, verified and
     * partial assignments open a form activity chosen by form type and saved ITC type; every other
     * status goes to SiteCheckIn. Receivers must use these exact keys, including "remark_".
     */
    private void __openAssignment(Assignment selected){
    	Bundle extra = new Bundle();
		extra.putLong("assignment_id", selected.getAssignment_id());
		extra.putString("title",selected.getTitle());
		extra.putDouble("lat1", selected.getLat1());
		extra.putDouble("long1", selected.getLong1());
		extra.putDouble("lat2", selected.getLat2());
		extra.putDouble("long2", selected.getLong2());
		extra.putString("site_id", selected.getSite_id());
		extra.putString("site_name",selected.getSite_name());
		extra.putInt("region_id",selected.getRegion_id());
		extra.putString("region_name",selected.getRegion_name());
		extra.putLong("process_id",selected.getIdProcess());
		extra.putString("process",selected.getProcess());
		extra.putString("subprocess",selected.getSubprocess());
		extra.putInt("status",selected.getStatus());
		extra.putString("options", selected.getOptions());
		extra.putInt("formType",selected.getForm_type());
		extra.putString("siteAddress",selected.getSiteAddress());
		extra.putString("poNumber",selected.getPoNumber());
		extra.putString("site_id_fe",selected.getSite_id_fe());
		extra.putString("site_name_fe",selected.getSite_name_fe());
		extra.putString("siteAddressFE",selected.getSiteAddressFE());
		extra.putString("remark_",selected.getRemark());
		
		// Submitted, verified or partial: open the form directly
		if(selected.getStatus() == CommonCons.SUBMITTED_CODE || selected.getStatus() == CommonCons.VERIFIED_CODE || selected.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE)
		{
			// The ids come from the session rather than from selected; they match because the
			// click handler stored them from the same assignment.
			long assignment_id = __session.getSessionLong("assignment_id",-1);
			long activity_id = __session.getSessionLong("activity_id", -1);
			
			if(selected.getForm_type()==CommonCons.RBS_FORM_TYPE)
			{
				__session.createSessionString("form_type", "rbs");
				__session.createSessionString("trm_type","-");
				// The assignment is read back from the database, and its process id is stored in
				// the session as the technology.
				Assignment a = TransactionDB.getAssignment(assignment_id, activity_id);
				__session.createSessionLong("technology", a.getIdProcess());
		    
		    //INIT ADAPTER ITEM ITC
				try {
					// Loads the form for the stored form_id; on an IO or JSON error it toasts and
					// returns without starting any activity.
					JsonForm.initDefaultJsonForm(getApplicationContext(), __session.getSessionInt("form_id", -1));
					
				} catch (IOException e) {
					e.printStackTrace();
					__toast(getApplicationContext(), e.getMessage());
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					__toast(getApplicationContext(), e.getMessage());
					return;
				}
				
		    
				JsonForm.setPreCapture(true);//ALWAYS USE TRUE
				
				// Only UPGRADE opens the installation screen; NEW and any other saved value open
				// MainRBSConfig.
				if(TransactionDB.getItcType(assignment_id,activity_id)==CommonCons.ITC_UPGRADE)
				{
					Intent intent = new Intent(getApplicationContext(),MainRBSInstallation.class);
					intent.putExtras(extra);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(),MainRBSConfig.class);
					intent.putExtras(extra);
					startActivity(intent);
				}
				
			}
			else
			{
				// Every non-RBS form type is handled as TRM; unlike the RBS branch, setPreCapture
				// is not called here.
				__session.createSessionString("form_type", "trm");
				__session.createSessionString("trm_type","ne");
				Assignment a = TransactionDB.getAssignment(assignment_id, activity_id);
				__session.createSessionLong("technology", a.getIdProcess());
                //INIT ADAPTER ITEM ITC
				try {
					JsonForm.initDefaultJsonForm(getApplicationContext(), __session.getSessionInt("form_id", -1));
						
				} catch (IOException e) {
						e.printStackTrace();
						__toast(getApplicationContext(), e.getMessage());
						return;
				} catch (JSONException e) {
						e.printStackTrace();
						__toast(getApplicationContext(), e.getMessage());
						return;
				}
					
					
					
                // Only MINI UPGRADE opens the mini-upgrade screen; all other saved types open
                // MainTRMConfig.
                if(TransactionDB.getItcType(assignment_id,activity_id)==CommonCons.ITC_MINI_UPGRADE)
				{
					Intent intent = new Intent(getApplicationContext(),MainTRMMiniUpgrade.class);
					intent.putExtras(extra);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(),MainTRMConfig.class);
					intent.putExtras(extra);
					startActivity(intent);
				}
			}
		}
		else
		{
			// Pending, assigned, checked-in and rejected assignments, plus any other status, start
			// at the site check-in screen with the same extras.
			Intent intent = new Intent(getApplicationContext(),SiteCheckIn.class);
			intent.putExtras(extra);
			startActivity(intent);
		}
		
    }
    
    /**
     * A fresh table is built for each request, so the queue never shares a header map between
     * requests.
     */
    private Hashtable<String,String> __getJSONHeaders()
	 {
		 Hashtable<String,String> headers = new Hashtable<String, String>();
		 headers.put("Content-Type", "application/json");
		 headers.put("accept-encoding", "UTF-8");
		 headers.put("Accept", "application/json");
		 return headers;
	 }
    
    /**
     * Moves the group expand indicator to the right edge, between 35dp and 5dp from the screen
     * width; the deprecated Display.getMetrics call is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
	private void setGroupIndicatorToRight() {
        /* Get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // For example, at density 1.5 and width 720, 35dp becomes (int)(52.5+0.5)=53 and 5dp
        // becomes 8, so the bounds are 667 to 712.
        expListView.setIndicatorBounds(width - getPixelsFromDips(35), width
                - getPixelsFromDips(5));
    }

    // Convert dip to pixel
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }
	 /**
	  * Inflates R.menu.main, which holds the logout, support, about and refresh items handled
	  * below.
	  */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId()) {
	        // Server unregistration runs in the background, while the session clear, assignment
	        // wipe and navigation happen at once on the UI thread without waiting for it.
	        case R.id.logout:
	        	/**
				 * GCM NOTIFICATION */
						// Read now: the session is cleared below, before the task runs.
						final String regId = __session.getSessionString("registration_id", null);
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// Unregister from our server
								try
								{
								 PushNotification.unregister(getApplicationContext(), regId);
								}
								catch(Exception ex )
								{
									Log.e("GCM_ERROR_ON","LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
									Log.e("GCM_ERROR_DETAILED",ex.toString());
									Log.e("GCM_ERROR_DETAILED_MESSAGE",String.valueOf(ex.getMessage()));
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								mRegisterTask = null;
							}

						};
						// Failures while unregistering are only logged and never stop the logout.
						mRegisterTask.execute(null, null, null);
				
				__session.logout();
				// Deletes every stored assignment so the next user who logs in starts with an
				// empty offline list.
				TransactionDB.deleteAllAssignment();
				
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				// Closing all the Activities
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The flags clear the whole task, so pressing back on the login screen cannot
				// return to this screen.
				startActivity(intent);
				finish();
				return true;
	        // Shows the support layout with an Email button that opens a send chooser, plus a
	        // Close button that only dismisses the dialog.
	        case R.id.support_menu:
	        	//PREPARE VIEW
				View view = getLayoutInflater().inflate(R.layout.support_layout, null);
				//PREPARE ALERTDIALOG
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(view);
				builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Fills in the recipient and subject only; the user writes the message
						// body in the chosen app.
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
						intent.putExtra(Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
						MainActivity.this.startActivity(Intent.createChooser(intent, ""));
						
					}
				});
				builder.setNegativeButton("Close",null);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			case R.id.about:
	        	//PREPARE VIEW
				View view2 = getLayoutInflater().inflate(R.layout.about_layout, null);
				// If the package info lookup fails, the trace is printed and the text view keeps
				// its layout default.
				TextView txVersion = (TextView) view2.findViewById(R.id.textView1);
				try {
					PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					txVersion.setText("Version : "+info.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				//PREPARE ALERTDIALOG
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setView(view2);
				builder2.setPositiveButton("OK",null);
				
				AlertDialog dialog2 = builder2.create();
				dialog2.show();
				return true;
	        case R.id.refresh:
	        	// Sends the same request as onCreate, so a refresh also resyncs and prunes the
	        	// local database.
	        	__getAssignment(__session.getSessionString("username"),"");
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	 
	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 
			// Catches a logout that happened while this screen was in the background and returns
			// to login.
			if(!__session.is_login())
			{
				// Login Activity
				Intent login = new Intent(this,LoginActivity.class);
				startActivity(login);
				finish();
			}
			else
			{
				// The flag is cleared before reloading, so each upload causes exactly one refresh
				// when this screen comes back.
				if(__session.getSessionBoolean("isUpload",false))
				{
					__session.createSessionBoolean("isUpload",false);
					__getAssignment(__session.getSessionString("username"),"");
				}
			}
			
	 }
	 
	 @Override
		public void onDestroy() {
			super.onDestroy();
			if(__isRegistered)
			{
				// Unregistered only if onCreate registered it, since unregistering a receiver that
				// is not registered throws.
				unregisterReceiver(mHandleMessageReceiver);
				__isRegistered = false;
			}
		    }

	@Override
	public void startProgressBar() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The spinner replaces the list while a queued request runs, and stopProgressBar
				// restores it.
				__loading.setVisibility(View.VISIBLE);
				expListView.setVisibility(View.GONE);
				
			}
		});
	}

	@Override
	public void stopProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				__loading.setVisibility(View.GONE);
				expListView.setVisibility(View.VISIBLE);
				
			}
		});
	}
 
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Closes the static database and unregisters the receiver, clearing the flag so onDestroy
		// skips the second unregister; the task is then moved to the background.
		TransactionDB.close();
		if(__isRegistered)
		{
			unregisterReceiver(mHandleMessageReceiver);
			__isRegistered = false;
		}
		moveTaskToBack(true);
	}
	
}
