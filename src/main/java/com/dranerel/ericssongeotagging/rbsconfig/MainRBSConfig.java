/*
 * Shows the RBS configuration form as ten swipeable pages with matching action-bar tabs, a side
 * drawer that jumps to other form sections, and a menu for draft, submit, support, about and
 * logout. onCreate reads assignment_id, activity_id and technology from the session and the
 * check-in and validity flags from CheckinData, then builds the title, pager, tabs and drawer.
 * onTabSelected and onPageSelected keep tabs and pages in step. Submitting runs a completeness
 * check and a typed confirmation, then starts the __Zip background task, which finishes the
 * activity and submits the form when zipping succeeds.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.LoginActivity;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;
import com.dranerel.ericssongeotagging.rbsatp.MainATP;
import com.dranerel.ericssongeotagging.rbscapture.MainRBSCapture;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainRBSConfig extends FragmentActivity implements ActionBar.TabListener{
	public static JSONObject imageList;
	private ConfigTabsPagerAdapter mAdapter;
	private ViewPager viewPager;
	private ActionBar actionBar;
	/**
	 * Tab labels in the same order as the adapter's page positions: the tab at index n shows page
	 * n. The ten entries match the adapter's fixed count of 10.
	 */
	public static String[] tabs = { "General", "TECHNICAL DATA RBS", "ANTENNAS & FEEDERS", "RBS BUILDING", "TOWER INFO", "FLOOR LOAD", "ELECTRICAL DATA", "HEAT DISSIPATION", "RBS ANTENNA INFORMATION", "CROSS CONNECTION DATA (FACING TO BSC)"};
	/**
	 * Taken from the "technology" session value, or -1 when none is stored, and passed to every
	 * JsonForm.isFormComplete check.
	 */
	private long __tech_id;
	
	/**
	 * Static, so one Session object is shared by every instance of this activity, and each
	 * onCreate replaces it.
	 */
	private static Session __session;
	
	private int __itcType;
	/**
	 * 1 means checked in. If CheckinData throws, the field keeps its default 0, and the drawer
	 * treats the user as not checked in.
	 */
	private int __isCheckin;

	//SLIDING MENU
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mDrawerTitles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rbs_atp_main);
		
		__session = new Session(getApplicationContext());
		__tech_id = __session.getSessionLong("technology", -1);

		try{
			// Both exceptions are only printed, so a failed read leaves __isCheckin at 0 instead
			// of stopping the activity.
			__isCheckin = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException je){
			je.printStackTrace();
		}
		
		__itcType = TransactionDB.getItcType(__session.getSessionLong("assignment_id", -1L), __session.getSessionLong("activity_id", -1L));
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		
		//CUSTOMIZE ACTION BAR
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		TextView formTitle = (TextView) v.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) v.findViewById(R.id.actionbar_desc);
				
		// Stays 0, which is read as "not valid", when the validity lookup throws.
		int isValid = 0;
			
		try{
			isValid = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException je){
			je.printStackTrace();
		}
		
		// Three title states: checked in with valid location is green, checked in with invalid
		// location is red, and not checked in is yellow whatever isValid holds.
		if(__isCheckin==1){
			if(isValid==1)
				formTitle.setText(Html.fromHtml("Configuration - <font color='#00ff00'>" + "Loc. valid" + "</font>"));
			else
				formTitle.setText(Html.fromHtml("Configuration - <font color='#ff0000'>" + "Loc. not valid" + "</font>"));
		}else
			formTitle.setText(Html.fromHtml("Configuration - <font color='#ffff00'>" + "Not checked in" + "</font>"));
		
		// Looked up by assignment_id and activity_id, each -1 when missing from the session. The
		// description line below calls getSite_id on the result.
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1L), __session.getSessionLong("activity_id",-1L));
		
		// For assignment id 42 and site id X, the description reads "42 - X - RBS".
		formDesc.setText(__session.getSessionLong("assignment_id", -1L)+" - "+assignment.getSite_id()+" - RBS");
		
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(v);

		// Passing the activity as Context lets the adapter open its own Session on the same stored
		// values.
		mAdapter = new ConfigTabsPagerAdapter(getSupportFragmentManager(), MainRBSConfig.this);
		
		mDrawerTitles = getResources().getStringArray(R.array.rbs_options_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		viewPager.setAdapter(mAdapter);
		// Tab navigation mode must be set before tabs are added below.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);		
	
		//SLIDING MENU
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		// Opening or closing the drawer invalidates the menu, so onPrepareOptionsMenu runs again
		// and re-reads the assignment status to decide whether draft and submit are shown.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);		
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// Adding Tabs
		for (String tab_name : tabs) {
			// This activity listens to every tab. A tab's position is the page index handed to the
			// pager in onTabSelected.
			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}
		
		// Swiping a page selects the matching tab here. Tapping a tab moves the pager in
		// onTabSelected. Together these keep both views on the same index.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override	    				    	
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position doubles as the pager index, which works only because the tabs were
		// added in the adapter's page order.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Status is read from TransactionDB every time the menu is prepared. Items are addressed
		// by position, so the first two entries of R.menu.main_atp must stay draft and submit.
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id",-1L), __session.getSessionLong("activity_id",-1L));
		
		// Once an assignment is submitted, verified or partially submitted, draft and submit are
		// hidden so it cannot be sent again from here.
		if(assignment.getStatus()==CommonCons.SUBMITTED_CODE || assignment.getStatus()==CommonCons.VERIFIED_CODE || assignment.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE){
			menu.getItem(0).setVisible(false); //Hide draft
			menu.getItem(1).setVisible(false); //Hide submit
		}
		else{
			menu.getItem(0).setVisible(true); //show draft
			menu.getItem(1).setVisible(true); //show submit			
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			  return true;
		}
		
		// Handle other action bar items...
		switch (item.getItemId()) {
			case R.id.support_menu:{
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.support_layout, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(v);
				// Opens a chooser for any app that handles ACTION_SEND, with the support address
				// and subject already filled in.
				builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@helpdesk.example"});
						i.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
						startActivity(Intent.createChooser(i, ""));
						
					}
				});
				builder.setNegativeButton("Close", null);
				AlertDialog dialog = builder.create();
				dialog.show();
				
				break;
			}
			case R.id.about:{
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.about_layout, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(v);
				builder.setPositiveButton("OK", null);
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
				break;
			}
			case R.id.draft: {
				// Saves the form as a draft and shows a confirmation toast. The form status is not
				// checked here; the menu item is hidden for finished statuses.
				JsonForm.saveToDraft(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Saved to draft", Toast.LENGTH_LONG).show();
				break;
			}
			//SUBMIT
			case R.id.submit_form:{
				try{
					// The strict check (true flag) is used here, as for the signature entry in the
					// drawer. An IOException is only printed, so the user gets no message. A
					// JSONException's message is shown in a dialog.
					if(JsonForm.isFormComplete(getApplicationContext(), true, __tech_id))
						submit();
					else
						__popUpMessage("Form belum lengkap. "+IncompleteForm.getMessage(__session));
				}catch(JSONException e){
					e.printStackTrace();
					__popUpMessage(e.getMessage());
				}catch(IOException e){
					e.printStackTrace();
				}
				break;
			}
			//LOGOUT
			case R.id.rbs_atp_logout:{
				// GCM unregistration runs on a background thread. Any failure is only logged, and
				// the local logout below continues without waiting for this task.
				// Read now: the session is cleared below, before the task runs.
				final String regId = __session.getSessionString("registration_id", null);
				AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {

							// Unregister from GCM
							PushNotification.unregister(getApplicationContext(), regId);

						} catch (Exception e) {
							Log.e("GCM_ERROR_ON", "LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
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

				// Logout clears the session, deletes all locally stored assignments, opens the
				// login screen with NEW_TASK and CLEAR_TOP set, and finishes this activity.
				__session.logout();
				TransactionDB.deleteAllAssignment();
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			}
			default:
				// Items this activity does not handle go to the default handling, which returns
				// its own result instead of the true below.
				return super.onOptionsItemSelected(item);
		}

		// True marks the item as handled so that no other handler processes it.
		return true;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Status is read after super.onDestroy. A draft is saved only for pending, assigned,
		// checked-in or rejected assignments, so submitted or verified forms are never overwritten
		// on exit.
		int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id",-1L), __session.getSessionLong("activity_id",-1L));
		
		if(status==CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status==CommonCons.CHECKIN_CODE || status==CommonCons.REJECTED_CODE)
			JsonForm.saveToDraft(getApplicationContext());
	}
	
	/**
	 * Asks for confirmation before uploading. The user must type exactly "ok" after trimming; the
	 * match is case-sensitive, so "OK" gets the wrong-code toast. Empty input gets its own
	 * reminder toast.
	 */
	private void submit(){
		MainRBSConfig.this.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.confirm, null);
				final EditText confirm = (EditText) v.findViewById(R.id.etconfirm);
				TextView confirmTextView = (TextView)v.findViewById(R.id.confimtv);
				
				confirmTextView.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
				
				new AlertDialog.Builder(MainRBSConfig.this).setView(v).setInverseBackgroundForced(true).setPositiveButton("Confirm", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String confirmText = confirm.getText().toString().trim();
						
						if(confirmText.equals(null)||confirmText.equals("")||confirmText.length()==0)
							Toast.makeText(getApplicationContext(), "Anda belum memasukkan kode konfirmasi", Toast.LENGTH_SHORT).show();
						else{
							if(confirmText.equals("ok"))
							{
								try{
									// A new __Zip is created on each confirmation, because an
									// AsyncTask instance can be executed only once.
									__Zip zip = new __Zip();
									zip.execute("");
								}catch(Exception e){
									__popUpMessage("Upload gagal. Silahkan ulangi lagi");
								}
							}else
								Toast.makeText(getApplicationContext(), "Kode konfirmasi salah", Toast.LENGTH_SHORT).show();
						}
					}
					
				}).setNegativeButton("Cancel", null).show();
			}
		});
	}
	
	/**
	 * Shows a message with one Close button that just dismisses the dialog.
	 */
	private void __popUpMessage(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	/**
	 * Handles drawer taps by position, which must follow the order of R.array.rbs_options_menu.
	 * Position 0 is this section and does nothing. Positions 1 and 2 open without any checks.
	 * Positions 3 to 6 require check-in and a complete form. Position 7 only closes this activity.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent;
			
			switch(arg2){
				case 0: //CONFIGURATION
					break;
				case 1: //ATP
					intent = new Intent(getApplicationContext(), MainATP.class);
					startActivity(intent);
					finish();
					break;
				case 2: //INSTALLATION
					intent = new Intent(getApplicationContext(), MainRBSInstallation.class);
					startActivity(intent);
					finish();
					break;
				case 3: //SIU/TCU
					// Check-in is tested first. If it is missing, the completeness check never
					// runs and a "not checked in" message is shown.
					if(__isCheckin==1){
						try
						{
							// The lenient check (false flag) is used for SIU/TCU, capture and
							// enclosure. Only the signature entry uses the strict flag, like
							// submit.
							if(JsonForm.isFormComplete(getApplicationContext(), false, __tech_id))
							{
								intent = new Intent(getApplicationContext(), MainRBSSiuTcu.class);
								startActivity(intent);
								finish();
							}
							else
								__popUpMessage("Form belum lengkap. "+IncompleteForm.getMessage(__session));
						}catch(JSONException e){
							__popUpMessage(e.getMessage());
						}catch(IOException e){
							e.printStackTrace();
						}
					}else
						__popUpMessage("Anda belum check in.");
					break;
				case 4: //CAPTURE
					if(__isCheckin==1){
						try{
							if(JsonForm.isFormComplete(getApplicationContext(), false, __tech_id)){
								intent = new Intent(getApplicationContext(), MainRBSCapture.class);
								startActivity(intent);
								finish();
							}else{
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}
						}catch(JSONException e){
							__popUpMessage(e.getMessage());
						}catch(IOException se){
							se.printStackTrace();
						}
					}else
						__popUpMessage("Anda belum check in.");
					break;
				case 5: //Enclosure
					if(__isCheckin==1){
						try{
							if(JsonForm.isFormComplete(getApplicationContext(), false, __tech_id)){
								intent = new Intent(getApplicationContext(), MainRBSEnclosure.class);
								startActivity(intent);
								finish();
							}else{
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}
						}catch(JSONException e){
							__popUpMessage(e.getMessage());
						}catch(IOException se){
							se.printStackTrace();
						}
					}else
						__popUpMessage("Anda belum check in.");
					break;
				case 6: //SIGNATURE
					if(__isCheckin==1){
						try{
							// Signature uses the same strict check as submit, so it is reachable
							// only when the form would pass submission.
							if(JsonForm.isFormComplete(getApplicationContext(), true, __tech_id)){
								intent = new Intent(getApplicationContext(), SignatureActivity.class);
								startActivity(intent);
								finish();
							}else{
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}
						}catch(JSONException e){
							__popUpMessage(e.getMessage());
						}catch(IOException se){
							se.printStackTrace();
						}
					}else
						__popUpMessage("Anda belum check in.");
					break;
				case 7: //BACK
					finish();
					break;
			}
		}
	}
	
	/**
	 * Zips the form on a background thread behind a loading dialog that cannot be cancelled. It
	 * returns true on success and false on an IOException or JSONException from the zip.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean>
	{
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			// The dialog is built through runOnUiThread because doInBackground runs off the UI
			// thread.
			MainRBSConfig.this.runOnUiThread(new Runnable(){
				
				@Override
				public void run()
				{
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.loading_zip, null);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainRBSConfig.this);
					builder.setView(v);
					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});
			
			try{
				JsonForm.zip(getApplicationContext());
				return true;
			}catch(IOException se){
				return false;
			}catch(JSONException je){
				return false;
			}
		}
		
		/**
		 * Set from the UI-thread runnable in doInBackground and cleared when the task completes.
		 */
		private AlertDialog __dialog;

		@Override
		protected void onPostExecute(Boolean arg0) {
			// The whole result handling sits inside this check, so when __dialog is null nothing
			// happens: no dismissal, no submission and no message.
			if(__dialog!=null){
				MainRBSConfig.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});
			
				// On success the activity is finished first, then JsonForm.submit runs with the
				// application context, which stays valid after finish. If zipping failed, only a
				// toast is shown and the activity stays open.
				if(arg0){
					try{
						MainRBSConfig.this.finish();
						JsonForm.submit(getApplicationContext());
					}catch(IOException se){
						se.printStackTrace();
					}catch(JSONException je){
						je.printStackTrace();
					}
				}else
					Toast.makeText(getApplicationContext(), "Form belum lengkap", Toast.LENGTH_LONG).show();
			}
		}		
	}
}
