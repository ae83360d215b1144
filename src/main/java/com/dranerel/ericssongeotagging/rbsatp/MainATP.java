/*
 * Hosts the RBS acceptance test form as a ViewPager of tabs, with a side drawer that leads to
 * sibling form screens and an options menu for saving a draft, submitting, logging out, about and
 * support. onCreate reads the check-in flag, location validity and assignment data through the
 * session, CheckinData and TransactionDB, then builds a custom action bar title and adds only the
 * tabs that match the check-in state and the process id. The pager and the action bar tabs keep
 * each other in step: the page-change listener selects the tab, and onTabSelected moves the pager.
 * Submitting goes through a typed confirmation dialog and then the __Zip task, which zips the form
 * off the UI thread and calls JsonForm.submit on success. onDestroy saves a draft whenever the
 * assignment status is one of four listed codes.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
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
import com.dranerel.ericssongeotagging.rbscapture.MainRBSCapture;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainATP extends FragmentActivity implements ActionBar.TabListener{

	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private ViewPager viewPager;
	/**
	 * Titles for every tab the form can have. onCreate adds only a subset, so a tab's position on
	 * the action bar is usually not its index in this array.
	 */
	public static String[] tabs = { "SITE DATA", "TYPE & SERIAL NUMBER OF RBS", "RBS 2000/6000 (GSM)", "RBS 3000/6000 (WCDMA)", 
									"RBS 6000 (LTE)", "TRANSPORT CONFIGURATION (GSM)", "TRANSPORT CONFIGURATION (WCDMA)", "TRANSPORT CONFIGURATION (LTE)", 
									"STAND ALONE TEST (GSM)", "STAND ALONE TEST (WCDMA)", "STAND ALONE TEST (LTE)", "INTEGRATION TEST (GSM)", "INTEGRATION TEST (WCDMA)",
									"INTEGRATION TEST (LTE)", "PENDING ITEMS", "ADDITIONAL NOTES" };
	
	private DrawerLayout mDrawerLayout;
	  private ListView mDrawerList;
	  private ActionBarDrawerToggle mDrawerToggle;
	  private String[] mDrawerTitles;
	  
	  private Session __session;
	  private long __tech_id;
	  public Uri __uriTarget;	  
	  /**
	   * Read once in onCreate from TransactionDB; it only chooses which string array fills the
	   * drawer.
	   */
	  private int __itcType;
	  /**
	   * Check-in flag from CheckinData. It stays 0 if the read throws. Tab building treats 0 as
	   * not checked in and any other value as checked in, while the drawer gates positions 3 to 6
	   * on exactly 1.
	   */
	  private int __isCheckin;
	  
	public static JSONObject imageList;
	public static JSONObject json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rbs_atp_main);
		
		// get session data
		__session = new Session(this.getApplicationContext());
		// Passed to every JsonForm.isFormComplete call; -1 is used when the session holds no
		// technology.
		__tech_id = __session.getSessionLong("technology", -1);
		// If either exception is thrown, __isCheckin keeps its default of 0, so the screen behaves
		// as not checked in.
		try {
			__isCheckin = CheckinData.getCheckinData(__session,
					CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		__itcType = TransactionDB.getItcType(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
	
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		
		TextView formTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout.findViewById(R.id.actionbar_desc);
		
		// Starts at 0, so a failed validity read shows the red not-valid title to a checked-in
		// user.
		int isValid = 0;
		
		try {
			isValid = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The title colour marks three states: green when checked in with a valid location, red
		// when checked in with an invalid one, yellow when not checked in.
		if (__isCheckin == 1) {
			if (isValid == 1) {
				formTitle.setText(Html.fromHtml("ATP Form - <font color='"
						+ "#00ff00" + "'>Loc. valid</font>"));
			} else {
				formTitle.setText(Html.fromHtml("ATP Form - <font color='"
						+ "#ff0000" + "'>Loc. not valid</font>"));
			}
		} else {
			formTitle.setText(Html.fromHtml("ATP Form - <font color='"
					+ "#ffff00" + "'>Not checked in</font>"));
		}
		
		// Looked up with the same session keys as the ITC type. Its site id feeds the description
		// line; for example, assignment 42 at site ABC shows "42 - ABC - RBS".
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		
		formDesc.setText(__session.getSessionLong("assignment_id", -1) + " - " + assignment.getSite_id() + " - RBS");
		
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		
		// The adapter is given this activity as well as the fragment manager. Its pages must line
		// up with the tabs added further down, because pager and tab positions are used
		// interchangeably.
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this);
		
		// Drawer menu depends on the ITC type
		if(__itcType == CommonCons.ITC_UPGRADE){
			// Upgrade assignments get their own drawer entries; every other ITC type gets the
			// standard list.
			mDrawerTitles = getResources().getStringArray(R.array.rbs_upgrade_options_menu);
		} else {
			mDrawerTitles = getResources().getStringArray(R.array.rbs_options_menu);
		}
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
	    
		viewPager.setAdapter(mAdapter);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Set up the drawer's list view with items and click listener
	    mDrawerList.setAdapter(new ArrayAdapter<String>(this, 
					R.layout.drawer_list_item, mDrawerTitles));
	    // Drawer positions map to screens: 0 config, 2 installation, 3 SIU/TCU, 4 capture, 5
	    // enclosure, 6 signature. Position 7 only closes this screen, and position 1 and any other
	    // position do nothing. Each move to another screen calls finish() so this form does not
	    // stay behind it.
	    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = null;
				switch(position){
					case 0:
						intent = new Intent(getApplicationContext(), MainRBSConfig.class);
						startActivity(intent);
						finish();
						break;
					case 2:
						intent = new Intent(getApplicationContext(), MainRBSInstallation.class);
						startActivity(intent);
						finish();
						break;
					case 3:
						// Positions 3 to 6 share one gate: a check-in flag of exactly 1 and a
						// complete form. Otherwise a popup shows either the not-checked-in text or
						// the incomplete-form text followed by IncompleteForm's details.
						if (__isCheckin == 1) {
							try {
								if (JsonForm.isFormComplete(
										getApplicationContext(), false, __tech_id)) {
									Intent intentSiu = new Intent(getApplicationContext(), MainRBSSiuTcu.class);
									startActivity(intentSiu);
									finish();
								} else {
									__popUpMessage("Form belum lengkap. "
											+ IncompleteForm
													.getMessage(__session));
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} else {
							__popUpMessage("Anda belum check in.");
						}
						break;
					case 4:
						if (__isCheckin == 1) {
							try {
								if (JsonForm.isFormComplete(
										getApplicationContext(), false, __tech_id)) {
									Intent intentCapture = new Intent(getApplicationContext(), MainRBSCapture.class);
									startActivity(intentCapture);
									finish();
								} else {
									__popUpMessage("Form belum lengkap. "
											+ IncompleteForm
													.getMessage(__session));
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} else {
							__popUpMessage("Anda belum check in.");
						}
						break;
					case 5:
						if (__isCheckin == 1) {
							try {
								if (JsonForm.isFormComplete(
										getApplicationContext(), false, __tech_id)) {
									Intent intentEnclosure = new Intent(getApplicationContext(), MainRBSEnclosure.class);
									startActivity(intentEnclosure);
									finish();
								} else {
									__popUpMessage("Form belum lengkap. "
											+ IncompleteForm
													.getMessage(__session));
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} else {
							__popUpMessage("Anda belum check in.");
						}
						break;
					case 6:
						if (__isCheckin == 1) {
							try {
								// Unlike positions 3 to 5, the signature step passes true as the
								// second argument to isFormComplete, the same value the submit
								// menu item uses.
								if (JsonForm.isFormComplete(
										getApplicationContext(), true, __tech_id)) {
									Intent intentNotes = new Intent(getApplicationContext(), SignatureActivity.class);
									startActivity(intentNotes);
									finish();
								} else {
									__popUpMessage("Form belum lengkap. "
											+ IncompleteForm
													.getMessage(__session));
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						} else {
							__popUpMessage("Anda belum check in.");
						}
						break;
					// Closes the form without opening another screen.
					case 7:
						finish();
						break;
				}
			}
		});
		  
		  // ActionBarDrawerToggle ties together the the proper interactions
		  // between the sliding drawer and the action bar app icon
		  mDrawerToggle = new ActionBarDrawerToggle(
		          this,                  /* host Activity */
		          mDrawerLayout,         /* DrawerLayout object */
		          R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
		          R.string.drawer_open,  /* "open drawer" description for accessibility */
		          R.string.drawer_close  /* "close drawer" description for accessibility */
		          ) {
		      public void onDrawerClosed(View view) {
		          invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		      }

		      public void onDrawerOpened(View drawerView) {
		          invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
		      }
		  };
		  // The toggle must be registered as the drawer listener, or opening and closing the
		  // drawer would not refresh the options menu.
		  mDrawerLayout.setDrawerListener(mDrawerToggle);

		  getActionBar().setDisplayHomeAsUpEnabled(true);
		  getActionBar().setHomeButtonEnabled(true);
		
		// process id needs to be retrieved first
		int idProcess = TransactionDB.getIdProcess(__session.getSessionLong("assignment_id", 0), __session.getSessionLong("activity_id", -1));
		
		// Adding Tabs to ActionBar; the tabs shown depend on check-in state and process id
		for (int i=0; i<tabs.length; i++) {
			
			// not checked in
			if(__isCheckin == 0){
				// Before check-in the list is short. For example, process 2 adds indices 0, 4 and
				// 7, giving three tabs at positions 0 to 2, while process 0 adds only indices 0
				// and 2.
				if(idProcess == 0){
					if(i==0 || 
							  i==2){
						actionBar.addTab(actionBar.newTab()
								.setText(tabs[i])
								.setTabListener(this));
					}
				} else if(idProcess == 2){
					if(i==0 || 
							  i==4 || 
							  i==7){
						actionBar.addTab(actionBar.newTab()
								.setText(tabs[i])
								.setTabListener(this));
					}
				} else if(idProcess == 1){
					if(i==0 || 
							  i==3 || 
							  i==6){
						actionBar.addTab(actionBar.newTab()
								.setText(tabs[i])
								.setTabListener(this));
					}
				} else {
					// Any unrecognised process id yields a single tab with a fixed warning title
					// instead of tabs[0].
					if(i==0){
						actionBar.addTab(actionBar.newTab()
								.setText("Perhatian")
								.setTabListener(this));
					} 
				}
			// checked in
			} else {
				// After check-in each known process shows eight tabs: site data, type and serial,
				// its three technology tabs, pending items and additional notes.
				if(idProcess == 0){
					if(i==0 || 
							  i==1 || 
							  i==2 || 
							  i==5 || 
							  i==8 || 
							  i==11 ||
							  i==14 || 
							  i==15){
						actionBar.addTab(actionBar.newTab()
								.setText(tabs[i])
								.setTabListener(this));
					}
				} else if(idProcess == 2){
					if(i==0 || 
							  i==1 || 
							  i==4 || 
							  i==7 || 
							  i==10 || 
							  i==13 || 
							  i==14 || 
							  i==15){
						actionBar.addTab(actionBar.newTab()
								.setText(tabs[i])
								.setTabListener(this));
					}
				} else if(idProcess == 1){
					if(i==0 || 
							  i==1 || 
							  i==3 || 
							  i==6 || 
							  i==9 || 
							  i==12 || 
							  i==14 || 
							  i==15){
						actionBar.addTab(actionBar.newTab()
								.setText(tabs[i])
								.setTabListener(this));
					}
				} else {
					if(i==0){
						actionBar.addTab(actionBar.newTab()
								.setText("Perhatian")
								.setTabListener(this));
					} 
				}
			}
		}
		
		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// The page position is passed straight through as the tab index, so this only works
			// while the adapter's pages match the added tabs one to one.
			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The toggle is synced here and not in onCreate, so the drawer indicator reflects the
		// restored drawer state.
		super.onPostCreate(savedInstanceState);
	    // Sync the toggle state after onRestoreInstanceState has occurred.
	    mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarding the new configuration lets the toggle update its drawer indicator after
		// rotation or a similar change.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// This runs each time the menu is prepared, including after every drawer open or close, so
		// the status is re-read from TransactionDB each time.
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));

		// hide the first two menu items for statuses 4, 5 and 6
		if (assignment.getStatus() == CommonCons.SUBMITTED_CODE || assignment.getStatus() == CommonCons.VERIFIED_CODE || assignment.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE) {
			// Indices 0 and 1 depend on the item order in R.menu.main_atp; reordering that menu
			// changes which items are hidden.
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// parseActivityResult gives null for results that did not come from a scan request, and
		// those fall through to the toast, as does a cancelled scan (no contents).
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		
		if (scanningResult != null && scanningResult.getContents() != null) {
			
			// The tag comes from the extras of the intent that launched this activity, not from
			// the scan result. It names the field that receives the scanned value.
			Bundle bundle = getIntent().getExtras();
			
			String scanContent = scanningResult.getContents();
			
			try {
				
				// Stores the scanned text as value1 of the tagged field in the "atp" form data.
				JsonForm.storeData("atp", "value1", bundle.getString("tag"), scanContent);
				
				// UPDATE DYNAMIC FORM
				ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
				// Only pages currently attached as pager children are refreshed. Pages the
				// ViewPager has not created yet are not touched here.
				final int vc = viewPager.getChildCount();
				for (int i=0; i<vc; i++) {
					View v = viewPager.getChildAt(i);
					JsonForm.checkAllChild(v);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // The action bar home/up action should open or close the drawer.
	  // ActionBarDrawerToggle will take care of this.
	  if (mDrawerToggle.onOptionsItemSelected(item)) {
		  return true;
	  }
		
		switch (item.getItemId()) {
			// Saves the current form as a draft without any completeness check.
			case R.id.draft:
				JsonForm.saveToDraft(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Saved to draft", Toast.LENGTH_LONG).show();
				break;
			case R.id.submit_form:
				try {
					// Submission starts only for a complete form. Read errors are shown to the
					// user as their exception message.
					if (JsonForm.isFormComplete(getApplicationContext(), true, __tech_id)) {
						submit();
					} else {
						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					__popUpMessage(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					__popUpMessage(e.getMessage());
				}
				break;
			case R.id.rbs_atp_logout:
				// Unregistering runs off the UI thread. Logout, the cache wipe and the switch to
				// the login screen go ahead without waiting for it.
				// Read now: the session is cleared below, before the task runs.
				final String regId = __session.getSessionString("registration_id", null);
				AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// unregister this device from push notifications
							PushNotification.unregister(getApplicationContext(), regId);
						} catch (Exception ex) {
							Log.e("GCM_ERROR_ON", "LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
							Log.e("GCM_ERROR_DETAILED", ex.toString());
							Log.e("GCM_ERROR_DETAILED_MESSAGE", String.valueOf(ex.getMessage()));
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}
				};
				// Runs on a background thread. The logout steps below do not wait for it to
				// finish.
				unregisterTask.execute(null, null, null);
				
				// logout user
				__session.logout();
				// delete user cache
				TransactionDB.deleteAllAssignment();
				
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// Together these flags start a fresh task for the login screen and clear the old
				// one, so Back cannot return to this form.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			case R.id.about:
				View view = getLayoutInflater().inflate(R.layout.about_layout,
						null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(view);
				builder.setPositiveButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case R.id.support_menu:
				view = getLayoutInflater().inflate(R.layout.support_layout,
						null);
				builder = new AlertDialog.Builder(this);
				builder.setView(view);
				// The Email button sends a plain-text ACTION_SEND intent with a fixed recipient
				// and subject through a chooser, so the user picks the mail app.
				builder.setNeutralButton("Email",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(
												android.content.Intent.EXTRA_EMAIL,
												new String[]{"helpdesk@support.example"});
								i.putExtra(Intent.EXTRA_SUBJECT,
										"[Support m-ATPGeo]");
								startActivity(Intent
										.createChooser(i, ""));
							}
						});
				builder.setNegativeButton("Close", null);
				dialog = builder.create();
				dialog.show();
				break;
			default:
				// Items not handled here, including any added to the menu later, fall through to
				// the framework.
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This runs on every destroy, including after the finish() calls from drawer navigation,
		// logout and successful submission. A draft is written only when the status matches one of
		// the four codes.
		int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		
		if ((status == CommonCons.PENDING_CODE) || (status == CommonCons.ASSIGN_CODE) || (status == CommonCons.CHECKIN_CODE) || (status == CommonCons.REJECTED_CODE)) {
			JsonForm.saveToDraft(getApplicationContext());
		}
	}
	
	/**
	 * Shows the confirmation dialog on the UI thread. Only the text "ok", after trimming and
	 * matched case-sensitively, starts the __Zip task; for example " ok " passes, while "OK" shows
	 * the wrong-code toast and empty input shows its own toast.
	 */
	private void submit() {
		
		runOnUiThread(new Runnable() {
			
			public void run() {
				
				LayoutInflater inflater = MainATP.this.getLayoutInflater();
				View v = inflater.inflate(R.layout.confirm, null);
				
				final EditText confirm = (EditText) v.findViewById(R.id.etconfirm);
				
				TextView tv = (TextView) v.findViewById(R.id.confimtv);
				tv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
				
				AlertDialog.Builder builderConfirm = new AlertDialog.Builder(MainATP.this);
				builderConfirm.setView(v);
				builderConfirm.setInverseBackgroundForced(true);
				
				builderConfirm.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						String input = confirm.getText().toString().trim();
						
						if (input.equals(null) || input.equals("") || input.length() == 0) {
							Toast.makeText(getApplicationContext(), "Anda belum memasukkan kode konfirmasi", Toast.LENGTH_SHORT).show();
						} else {
							if (input.equals("ok")) {
								try {
									__Zip zip = new __Zip();
									zip.execute("");
								} catch (Exception ex) {
									__popUpMessage("Upload gagal. Silahkan ulangi lagi");
								}
							} else {
								Toast.makeText(getApplicationContext(), "Kode konfirmasi salah", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				
				builderConfirm.setNegativeButton("Cancel", null);
				builderConfirm.show();
			}
		});
	}
	
	/**
	 * Zips the form in doInBackground and submits it in onPostExecute. A loading dialog stays up
	 * while zipping, and an IOException or JSONException during zipping makes the result false.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {
		
		/**
		 * Set on the UI thread by the runnable posted from doInBackground, and cleared when
		 * dismissed in onPostExecute.
		 */
		private AlertDialog __dialog;
		
		@Override
		protected Boolean doInBackground(String... args) {
			
			// Dialogs must be created on the UI thread, so the loading dialog is posted there
			// while the zip runs in the background.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LayoutInflater inflater = MainATP.this.getLayoutInflater();
					View layout = inflater.inflate(R.layout.loading_zip, null);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainATP.this);
					builder.setView(layout);
					
					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});
			
			try {
				JsonForm.zip(MainATP.this.getApplicationContext());
			} catch (IOException ex) {
				return false;
			} catch (JSONException ex) {
				return false;
			}
		
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean zip) {
			
			// The result is acted on only when the loading dialog reference is set; the dismissal
			// is posted to the UI thread and clears the field.
			if (__dialog != null) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});
				
				// On success the form closes first, then JsonForm.submit runs with the application
				// context, which stays usable after finish(). On failure a toast reports the form
				// as incomplete.
				if (zip == true) {
					try {
						MainATP.this.finish();
						JsonForm.submit(getApplicationContext());
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (JSONException ex) {
						ex.printStackTrace();
					}	
				} else {
					Toast.makeText(getApplicationContext(), "Form belum lengkap", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Shared helper that shows a message in a dialog with a single Close button; used for
	 * check-in, completeness and error messages.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Moves the pager to the tab's position; together with onPageSelected this keeps both views on
	 * the same index.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}
}
