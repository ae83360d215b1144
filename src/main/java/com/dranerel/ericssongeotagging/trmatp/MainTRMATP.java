/*
 * Shows the tabbed ATP form for one TRM assignment, with a side drawer and an options menu.
 * onCreate reads the session, the NE and FE check-in flags and the stored ML type, then builds a
 * pager adapter of fragments and a matching row of action-bar tabs; the ML spinner listener
 * rebuilds both when a type is picked. Tabs and pager stay in step both ways: picking a tab sets
 * the page, and swiping selects the tab. Drawer entries may save a draft, then finish this
 * activity and open Temporary with a screen code and a site code. Submitting asks for a typed
 * confirmation, zips the form in the background and then submits it.
 */
package com.dranerel.ericssongeotagging.trmatp;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.LoginActivity;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.adapter.SetData;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;

import java.io.IOException;

import org.json.JSONException;

public class MainTRMATP extends FragmentActivity implements ActionBar.TabListener {
	private Session __session;
	private TRMATPTabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	public Spinner dd_ml; 
	/**
	 * ML type read from the "atp" / "value1" / "0.0" entry of JsonForm. It starts empty, so if the
	 * read throws, the comparisons below fall through to the general branch.
	 */
	public String ml = "";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private String[] mDrawerTitles;
	/**
	 * Technology id from the session, read once in onCreate.
	 */
	private long __tech_id;
	private ViewPager viewPager;
	/**
	 * Assignment status read once in onCreate. While it is pending, assign, checkin or rejected,
	 * the navigation paths and back press save a draft first.
	 */
	int status;
	/**
	 * Check-in flags for the NE and FE sites; 1 means checked in. If reading them throws, they
	 * keep the int default of 0 and count as not checked in.
	 */
	private int __isCheckinNE;
	private int __isCheckinFE;
	/**
	 * Session "trm_type". "fe", in any case, selects the FE check-in flag, validity and site id;
	 * any other value selects NE.
	 */
	public String trmType;
	// Tab titles
	public static String[] tabs = { "General", "Records & Documents",
			"Network Element Functional Test (CN)",
			"Network Element Functional Test (TN)",
			"Network Element Functional Test 2",
			"Network Element Functional Test 3 CN",
			"Network Element Functional Test 3 TN",
			"RADIO TERMINAL FUNCTIONAL TEST",
			"24Hour BER (Bit Error Rate) Test",
			"Adaptive Modulation Function Test CN",
			"ATPC Function Test TN",
			"Software Setting",
			"Load Configuration Test",
			"Indoor Equipments",
			"Indoor Equipments General",
			"Indoor Equipments CN",
			"Indoor Equipments TN",
			"NMS Integration",
			"Save License Request File (LRF)",
			"Save Report",
			"Hardware and Software Inventory",
			"Pending Items",
			"Additional Note"
			};

	// Dropdown listener for master site: rebuilds tabs and fragments for the selected ML type
	public AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
		// Set on every selection from the FE or NE check-in flag, depending on trmType, before
		// tabs and fragments are chosen.
		private int isCheckin ;
		@Override
		public void onItemSelected(AdapterView<?> parentView, View v, int pos, long id) {
		if(trmType.equalsIgnoreCase("fe")){
			isCheckin = __isCheckinFE;					
		}else{
			isCheckin = __isCheckinNE;
		}
			// Position 0 is not a real choice; the else branch below restores the saved selection
			// instead.
			if(pos != 0){
				String selected = parentView.getItemAtPosition(pos).toString();
				try {
					// Saves the choice to the same entry onCreate reads, so the next start opens
					// with this ML type.
					JsonForm.storeData("atp", "value1", "0.0", selected);
					// Clears the old tabs first; without this, each selection would add another
					// full set after the previous one.
					actionBar.removeAllTabs();
					int i =0; //untuk counter
					// The indexes kept or skipped here are positions in tabs, and onTabSelected
					// passes the tab position to the pager as a page index. So the number and
					// order of tabs kept must match the fragment list chosen below. Not checked in
					// gives five tabs (0, 1, 7, 11, 12); checked-in mlcn gives 23 - 5 = 18 tabs,
					// and checked-in mltn gives 23 - 4 = 19.
					for (String tab_name : tabs) {
						if(selected.equalsIgnoreCase("mlcn")){
							if(isCheckin == 0){
								if(i==0 || i==1 || i==7 || i==11  || i==12  ) {
									actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
								}
							}else{
								
								if(!(i==3 || i==6 || i==10 || i==16   || i==20)) {
									
									actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
								}
							}
						}else if(selected.equalsIgnoreCase("mltn")){
							if(isCheckin == 0){
								if(i==0 || i==1 || i==7 || i==11  || i==12 ) {
									actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
								}
							}else{
								if(!(i==2 || i==5 || i==9 || i==15 )){
									actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
								}
							}
						
						}else{
							// Any other selection keeps only the General tab, which matches the
							// general fragment list picked below.
							if(i==0) {
								actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
							}
						}
						i++;
					}
					//untuk menentukan fragment yang akan ditampilkan
					if(selected.equalsIgnoreCase("mlcn")){	
						if(isCheckin == 0){
							mAdapter.setData(SetData.getTRMATPMLCNNotCheckinFragmentList());
						}else{
							mAdapter.setData(SetData.getTRMATPMLCNFragmentList());
						}
					}
					else if(selected.equalsIgnoreCase("mltn"))
					{
						if(isCheckin == 0){
							mAdapter.setData(SetData.getTRMATPMLTNNotCheckinFragmentList());
						}else{
							mAdapter.setData(SetData.getTRMATPMLTNFragmentList());
						}
					}
					else
					{
							mAdapter.setData(SetData.getTRMATPGeneralFragmentList());
					}
					// Makes the pager ask the adapter again for its page count and fragments, so
					// its pages match the tabs just rebuilt.
					mAdapter.notifyDataSetChanged();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					 // Reads back the stored ML type so the spinner can be moved to the matching
					 // item.
					 ml = JsonForm.getValue("atp", "value1",
								"0.0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Maps the stored type to a spinner position: "mlcn" goes to 2, "mltn" to 1,
				// anything else stays at 0. These numbers assume that order of items in the
				// spinner.
				int position = 0;
				if(ml.equalsIgnoreCase("mlcn")) {
					position = 2;
				}else if(ml.equalsIgnoreCase("mltn")) {
					position = 1;
				}
				
				// Picking a different item calls this listener again with a non-zero position,
				// which takes the rebuild branch above.
				parentView.setSelection(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rbs_atp_main);
		__session = new Session(getApplicationContext());
		// -1 is the fallback when the session has no technology value.
		__tech_id = this.__session.getSessionLong("technology", -1L);

		// Assignment and activity ids from the session, with -1 as the fallback, select the row
		// whose status is read.
		status = TransactionDB.getStatus(this.__session.getSessionLong("assignment_id", -1L), this.__session.getSessionLong("activity_id", -1L));
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();

		String title = "ATP Form";
		trmType = this.__session.getSessionString("trm_type");
		// Stays -1 if the validity read throws, which shows the "not valid" title when the site is
		// checked in.
		int isValid = -1;
		try {
			__isCheckinNE = CheckinData.getCheckinData(this.__session,CheckinData.NE_CODE,CheckinData.CHECKIN_CODE);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			__isCheckinFE = CheckinData.getCheckinData(this.__session,CheckinData.FE_CODE,CheckinData.CHECKIN_CODE);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The custom action-bar view carries a title and a description line in place of the plain
		// title.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		TextView formTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout.findViewById(R.id.actionbar_desc);
		
		// Read here for the site id in the description line.
		Assignment assignment = TransactionDB.getAssignment(this.__session.getSessionLong("assignment_id", -1L), this.__session.getSessionLong("activity_id", -1L));
		if(trmType.equalsIgnoreCase("fe")){
			try {
				isValid = CheckinData.getCheckinData(this.__session,CheckinData.FE_CODE,CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The title has three states: not checked in, checked in with a valid location, or
			// checked in with a location that is not valid.
			if(__isCheckinFE ==1){
				if(isValid == 1){
					formTitle.setText(Html.fromHtml(title+" FE - " + "<font color='#00ff00'>Loc. valid</font>"));
				}else{
					formTitle.setText(Html.fromHtml(title+" FE - " + "<font color='#ff0000'>Loc. not valid</font>"));
				}
			}else{
				formTitle.setText(Html.fromHtml(title+" FE - " + "<font color='#ffff00'>Not checked in</font>"));
			}
			// Description line: assignment id, FE site id and "TRM", for example "123 - SITE01 -
			// TRM".
			formDesc.setText(this.__session.getSessionLong("assignment_id", -1L) + " - " + assignment.getSite_id_fe() + " - TRM");
		}else{
			try {
				isValid = CheckinData.getCheckinData(this.__session,CheckinData.NE_CODE,CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(__isCheckinNE ==1){
				if(isValid == 1){
					formTitle.setText(Html.fromHtml(title+" NE - " + "<font color='#00ff00'>Loc. valid</font>"));
				}else{
					formTitle.setText(Html.fromHtml(title+" NE - " + "<font color='#ff0000'>Loc. not valid</font>"));
				}
			}else{
				formTitle.setText(Html.fromHtml(title+" NE - " + "<font color='#ffff00'>Not checked in</font>"));
			}
			formDesc.setText(this.__session.getSessionLong("assignment_id", -1L) + " - " + assignment.getSite_id() + " - TRM");	
		}
		
		// Empties the built-in title so that only the custom view shows.
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		try {
			ml = JsonForm.getValue("atp", "value1", "0.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Chooses the fragment list from the stored ML type. The mlcn and mltn branches here use
		// the checked-in lists.
		if(ml.equalsIgnoreCase("mlcn")){
			mAdapter = new TRMATPTabsPagerAdapter(getSupportFragmentManager(), SetData.getTRMATPMLCNFragmentList());
		}else if(ml.equalsIgnoreCase("mltn")){
			mAdapter = new TRMATPTabsPagerAdapter(getSupportFragmentManager(), SetData.getTRMATPMLTNFragmentList());
		}else{
			mAdapter = new TRMATPTabsPagerAdapter(getSupportFragmentManager(), SetData.getTRMATPGeneralFragmentList());
		}

		// Drawer labels come from a string-array resource; their positions must match the cases in
		// DrawerItemClickListener.
		mDrawerTitles = getResources().getStringArray(R.array.trm_options_menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		// Attach view pager to the adapter
		viewPager.setAdapter(mAdapter);

		// Show the action bar in tab navigation mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Links the drawer to the action-bar home button. Opening or closing the drawer redraws
		// the options menu, so onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
		/* nav drawer image to replace 'Up' caret */
		R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// Shows the home button and makes it clickable, so taps reach mDrawerToggle in
		// onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// This loop ignores check-in state. Keep it in step with the fragment list chosen above.
		int i =0; //untuk counter
		// Same index filter as the checked-in branch of the spinner listener: mlcn drops 5 tabs
		// and keeps 18, mltn drops 4 and keeps 19, and any other type keeps only General.
		for (String tab_name : tabs) {
			if(ml.equalsIgnoreCase("mlcn")){
					if(!(i==3 || i==6 || i==10 || i==16 || i==20 )) {
				 		actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
					}
			}else if(ml.equalsIgnoreCase("mltn")){
				if(!(i==2 || i==5 || i==9 || i==15 )) {
					actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
				}
		
			}else{
				if(i==0) {
					actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(MainTRMATP.this));
				}
			}
			i++;
		}
		
		

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Because the tabs come from the same filter as the fragment list, a page index is
			// also the tab index.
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

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Re-reads the assignment every time the menu is prepared, so its visibility follows the
		// current stored status and not the one read in onCreate.
		Assignment assignment = TransactionDB.getAssignment(this.__session.getSessionLong("assignment_id", -1L), this.__session.getSessionLong("activity_id", -1L));
		// Once the form is submitted, partly submitted or verified, the first two menu items are
		// hidden; any other status shows them. This depends on the order of items in the menu
		// resource.
		if (assignment.getStatus() == CommonCons.SUBMITTED_CODE || assignment.getStatus() == CommonCons.VERIFIED_CODE || assignment.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE) {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		}
		
		// Returning true makes the menu show.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();

		// Adds the main_atp items before the superclass runs.
		menuInflater.inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the drawer indicator after the saved state is restored, so it shows whether the
		// drawer is open or closed.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passed on so the toggle can adjust itself to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);                                                                                                                                       
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Maps drawer positions to screens: 0 to 3 open the general, ATP record, installation and
	 * capture screens for NE, 4 to 7 open the same screens for FE, 8 opens signature and 9 goes
	 * back. Each path that leaves calls finish before startActivity.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@SuppressWarnings("incomplete-switch")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:// GENERAL
				// Draft saving is skipped for any other status, such as submitted or verified.
				if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
					JsonForm.saveToDraft(getApplicationContext());
				}
				Bundle bundle0 = new Bundle();
				// Temporary.KEY picks the screen and Temporary.KEY_NF picks the site side.
				bundle0.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
				bundle0.putInt(Temporary.KEY_NF, Temporary.NE);
				Intent t0 = new Intent(getApplicationContext(), Temporary.class);
				t0.putExtras(bundle0);
				finish();
				startActivity(t0);
				break;
			case 1: // ATP RECORD
				if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
					JsonForm.saveToDraft(getApplicationContext());
				}
				Bundle bundle1 = new Bundle();
				bundle1.putInt(Temporary.KEY, Temporary.ATP_CODE);
				bundle1.putInt(Temporary.KEY_NF, Temporary.NE);
				Intent t1 = new Intent(getApplicationContext(), Temporary.class);
				t1.putExtras(bundle1);
				finish();
				startActivity(t1);
				break;
			case 2: // INSTALLATION
				if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
					JsonForm.saveToDraft(getApplicationContext());
				}
				Bundle bundle2 = new Bundle();
				bundle2.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
				bundle2.putInt(Temporary.KEY_NF, Temporary.NE);
				Intent t2 = new Intent(getApplicationContext(), Temporary.class);
				t2.putExtras(bundle2);
				finish();
				startActivity(t2);
				break;
			case 3: // CAPTURE NE
				// Capture is allowed only after NE check-in and a completeness check that passes
				// false; if it fails, the message says what is missing.
				if (__isCheckinNE == 1) {
					try {
						if (JsonForm.isFormComplete(getApplicationContext(), false, __session.getSessionLong("technology", -1L))) {
							if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
								JsonForm.saveToDraft(getApplicationContext());
							}
							Bundle bundle3 = new Bundle();
							bundle3.putInt(Temporary.KEY, Temporary.CAPTURE_CODE);
							bundle3.putInt(Temporary.KEY_NF, Temporary.NE);
							Intent t3 = new Intent(getApplicationContext(), Temporary.class);
							t3.putExtras(bundle3);
							finish();
							startActivity(t3);
						} else {
							__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					__popUpMessage("Anda belum check in di Site NE.");
				}
				break;
			case 4:// GENERAL FE
				if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
					JsonForm.saveToDraft(getApplicationContext());
				}
				bundle0 = new Bundle();
				bundle0.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
				bundle0.putInt(Temporary.KEY_NF, Temporary.FE);
				Intent tfe0 = new Intent(getApplicationContext(), Temporary.class);
				tfe0.putExtras(bundle0);
				finish();
				startActivity(tfe0);
				break;
			case 5: // ATP RECORD FE
				if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
					JsonForm.saveToDraft(getApplicationContext());
				}
				bundle1 = new Bundle();
				bundle1.putInt(Temporary.KEY, Temporary.ATP_CODE);
				bundle1.putInt(Temporary.KEY_NF, Temporary.FE);
				Intent tfe1 = new Intent(getApplicationContext(), Temporary.class);
				tfe1.putExtras(bundle1);
				finish();
				startActivity(tfe1);
				break;
			case 6: // INSTALLATION FE
				if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
					JsonForm.saveToDraft(getApplicationContext());
				}
				bundle2 = new Bundle();
				bundle2.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
				bundle2.putInt(Temporary.KEY_NF, Temporary.FE);
				Intent tfe2 = new Intent(getApplicationContext(), Temporary.class);
				tfe2.putExtras(bundle2);
				finish();
				startActivity(tfe2);
				break;
			case 7: // CAPTURE FE
					if (__isCheckinFE == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), false, __session.getSessionLong("technology", -1L))) {
								if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle bundle3fe = new Bundle();
								bundle3fe.putInt(Temporary.KEY, Temporary.CAPTURE_CODE);
								bundle3fe.putInt(Temporary.KEY_NF, Temporary.FE);
								Intent tfe3 = new Intent(getApplicationContext(),Temporary.class);
								tfe3.putExtras(bundle3fe);
								finish();
								startActivity(tfe3);
							} else {
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						__popUpMessage("Anda belum check in di Site FE.");
					}
			break;
			case 8: // SIGNATURE
					// Signature needs both sites checked in, and its completeness check passes
					// true where the capture checks pass false.
					if (__isCheckinNE == 1 && __isCheckinFE == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), true, __session.getSessionLong("technology", -1L))) {
								if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
									JsonForm.saveToDraft(getApplicationContext());
								}
								// This bundle carries no site code, unlike the NE and FE entries.
								Bundle bundle4 = new Bundle();
								bundle4.putInt(Temporary.KEY, Temporary.SIGNATURE_CODE);
								Intent t4 = new Intent(getApplicationContext(),Temporary.class);
								t4.putExtras(bundle4);
								finish();
								startActivity(t4);
							} else {
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						__popUpMessage("Anda harus check in di kedua Site terlebih dahulu.");
					}
				break;
			case 9: // BACK
				// Goes through onBackPressed below, so a draft save also happens here.
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass runs first; the draft save after it still runs in the same call.
		super.onBackPressed();
		if (status==CommonCons.PENDING_CODE || status ==CommonCons.ASSIGN_CODE || status ==CommonCons.CHECKIN_CODE || status ==CommonCons.REJECTED_CODE){
			JsonForm.saveToDraft(getApplicationContext());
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
		case R.id.support_menu: // SUPPORT
			View view = getLayoutInflater().inflate(R.layout.support_layout, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(MainTRMATP.this);
			builder.setView(view);

			// The Email button opens a plain-text mail draft with a fixed recipient and subject,
			// offered through a system chooser.
			builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { "helpdesk@support.example" });
					email.putExtra(Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
					startActivity(Intent.createChooser(email, ""));
				}
			});
			builder.setNegativeButton("Close", null);

			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		case R.id.about: // ABOUT
			View view2 = getLayoutInflater().inflate(R.layout.about_layout, null);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(MainTRMATP.this);
			builder2.setView(view2);
			builder2.setPositiveButton("OK", null);

			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			return true;
		case R.id.draft: // DRAFT
			// Saves the draft for every status, unlike the navigation paths, which check the
			// status first.
			JsonForm.saveToDraft(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Saved to draft", Toast.LENGTH_LONG).show();
			return true;
		case R.id.submit_form:
			// Submitting has the same gates as the signature entry: both check-ins, then the
			// completeness check with true.
			if (__isCheckinNE == 1 && __isCheckinFE == 1) {
				try {
					if (JsonForm.isFormComplete(getApplicationContext(), true, __session.getSessionLong("technology", -1L))) {
						submit();
					} else {
						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error is also shown to the user with its message.
					__popUpMessage(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				__popUpMessage("Anda harus check in di kedua Site terlebih dahulu");
			}
			return true;
		case R.id.rbs_atp_logout: // LOGOUT
			// Unregistering runs in the background; logout and assignment deletion below do not
			// wait for it.
			// Read now: the session is cleared below, before the task runs.
			final String regId = __session.getSessionString("registration_id", null);
			// The task only unregisters push notifications and logs any exception; it leaves no
			// result to act on.
			AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Unregister from GCM
					try {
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
			
			// Logout
			this.__session.logout();
			
			// Delete All Assignment on SQLite
			TransactionDB.deleteAllAssignment();
			
			// CLEAR_TOP with NEW_TASK starts the login screen from the application context and
			// clears the activities above it.
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Run Activity
			startActivity(i);

			// Destroy Current Activity
			finish();
			return true;
		
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds the confirmation dialog inside runOnUiThread. Only the exact lowercase text "ok",
	 * after trimming, starts the upload: " ok " passes, "OK" shows a wrong-code toast, and empty
	 * input shows a different toast.
	 */
	private void submit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				LayoutInflater inflater = MainTRMATP.this.getLayoutInflater();
				View confirmForm = inflater.inflate(R.layout.confirm, null);
				final EditText confirm = (EditText) confirmForm.findViewById(R.id.etconfirm);
				final TextView confirmtv = (TextView) confirmForm.findViewById(R.id.confimtv);
				
				confirmtv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainTRMATP.this).setView(confirmForm).setInverseBackgroundForced(true).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
  
				      @Override
				      public void onClick(DialogInterface dialog, int which) {
				    	  String confirmText = confirm.getText().toString().trim();
				    	  if (!confirmText.equals(null) && !confirmText.equals("") && confirmText.length() != 0) {
				    		  if (confirmText.equals("ok")) {
				    			 try {
									// A new task object is made on each confirmation, because an
									// AsyncTask instance can run only once.
									__Zip zip = new __Zip();
									zip.execute("");
								} catch (Exception e) {
									try {
										__popUpMessage("Upload gagal. Silahkan ulangi lagi");
									} catch (Exception e1) {
										__popUpMessage("Upload gagal. Silahkan ulangi lagi");
									}
								}
				    		  }else{
				    			  Toast.makeText(getApplicationContext(), "Kode konfirmasi salah", Toast.LENGTH_SHORT).show();
				    		  }
				    	  }else{
				    		  Toast.makeText(getApplicationContext(), "Anda belum memasukkan kode konfirmasi", Toast.LENGTH_SHORT).show();
				    	  }
				      }
					  }).setNegativeButton("Cancel", null);
				      alertDialog.show();
			}
			});
	}
	/**
	 * Shows a modal message with one Close button. It builds a dialog, so callers must be on the
	 * UI thread, as every caller here is.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that are not from a scan; those, and a
		// cancelled scan (no contents), only show a toast.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null && scanningResult.getContents() != null) {
			// The form_type, value_type and tag keys come from the extras of the intent that
			// started this activity, not from the scan result.
			Bundle bundle = getIntent().getExtras();
			String scanContent = scanningResult.getContents();
			try {
				JsonForm.storeData(bundle.getString("form_type"),bundle.getString("value_type"), bundle.getString("tag"), scanContent);

				ViewPager mPager = (ViewPager) findViewById(R.id.pager);

				// Only the page views attached to the pager at the moment are refreshed, so the
				// scanned value shows in the fields on screen.
				int vc = mPager.getChildCount();
				for (int i = 0; i < vc; i++) {
					View v = mPager.getChildAt(i);
					JsonForm.checkAllChild(v);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),"No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Zips the form on a worker thread behind a loading dialog that cannot be cancelled, then on
	 * success closes this activity and submits.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {

		private AlertDialog __dialog;

		@Override
		protected Boolean doInBackground(String... arg0) {
			// doInBackground runs on a worker thread, so the dialog is built and shown through
			// runOnUiThread, and the zip does not wait for it to appear.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater li = getLayoutInflater();
					View dialogView = li.inflate(R.layout.loading_zip, null);

					AlertDialog.Builder builder = new AlertDialog.Builder(MainTRMATP.this);
					builder.setView(dialogView);
					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});
			// Any IOException or JSONException from zipping gives false, which leads to the toast
			// in onPostExecute.
			try {
				JsonForm.zip(getApplicationContext());
			} catch (IOException e) {
				return false;
			} catch (JSONException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The finishing and submitting below only happen once the loading dialog has been
			// created.
			if (__dialog != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});

				// On success the activity finishes before JsonForm.submit runs, and submit uses
				// the application context, not this activity.
				if (result) {
					try {
						finish();
						JsonForm.submit(getApplicationContext());

					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Form belum lengkap", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
