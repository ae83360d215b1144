/*
 * Runs the mini-upgrade form screen for one assignment and activity, read from Session, on either
 * the fe or the ne side given by trm_type. onCreate shows the check-in and location-validity state
 * in the action bar. It also hosts the form pages in a ViewPager that is kept in step with
 * action-bar tabs, and fills a side drawer that switches to the NE or FE form through Temporary.
 * Submitting takes four steps: both sites checked in, a complete form, a typed confirmation, then
 * __Zip packs the form in the background before JsonForm.submit runs. Photo and signature results
 * return through onActivityResult, which stores the file name in the form. For signatures it also
 * patches the other side's encrypted form file.
 */
package com.dranerel.ericssongeotagging.trmminiupgrade;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.LoginActivity;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.adapter.SetData;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;
import com.dranerel.ericssongeotagging.security.DESEncryption;
import com.dranerel.ericssongeotagging.signature.Signature;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TabListener for every tab it adds. A tab selection moves the pager and a page change
 * selects the matching tab, so the two stay in step in both directions.
 */
public class MainTRMMiniUpgrade extends FragmentActivity implements ActionBar.TabListener{
	
	/**
	 * Request code passed to startActivityForResult by listenerTelkom; onActivityResult matches it
	 * to store the returned signature file under signTelkom.
	 */
	public static int REQUEST_CODE_TELKOM = 4;
	/**
	 * Request code used by listenerEricsson; onActivityResult matches it to store the returned
	 * signature file under signEricsson.
	 */
	public static int REQUEST_CODE_ERICSSON = 5;
    /**
     * Tab titles, added in this order. onTabSelected uses a tab's position directly as the pager
     * page index, so this order must match the fragment list from SetData.
     */
    public static String[] tabs = { "Berita Acara", "Photo 1", "Photo 2"};
			
    private Session __session;
    private long __tech_id;
    /**
     * Pager adapter built in onCreate from SetData's fragment list; the spinner listener notifies
     * it after rebuilding the tabs.
     */
    private TRMMiniUpgradeTabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private ViewPager viewPager;
	private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mDrawerTitles;
    
    public Spinner dd_ml;
    /**
     * Holds the value stored at atp/value1/0.0. It stays the empty string if reading it throws.
     */
    public String ml = "";
   	String formType = "";
   	
	/**
	 * Show the returned signatures; onActivityResult calls setImageBitmap on them, so both must be
	 * assigned before a signature result arrives.
	 */
	public ImageView __signTelkom, __signEricsson;
	
	/**
	 * Check-in flags per side as returned by CheckinData, where 1 means checked in. If a read
	 * throws, the flag keeps its default of 0, which shows as not checked in and blocks
	 * submission.
	 */
	private int __isCheckinFE, __isCheckinNE;
	/**
	 * Side of this screen, fe or ne, read once from the session in onCreate; the spinner listener
	 * uses it to pick which check-in flag applies.
	 */
	public String trmType;
	
	/**
	 * Assignment status read once in onCreate; leaving the screen through back or the drawer saves
	 * a draft only while it is pending, assigned, checked in or rejected.
	 */
	int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_upgrade_main);
		__session = new Session(getApplicationContext());
		__tech_id = __session.getSessionLong("technology", -1);
		
		// Status lookup by the session's assignment and activity ids, both defaulting to -1 when
		// absent.
		status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		
		viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        
        String header = "Mini Upgrade";
        
        trmType = __session.getSessionString("trm_type");
        
        try {
			// Both flags are read regardless of the side shown, because submission needs check-in
			// at both sites.
			__isCheckinNE = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        try {
			__isCheckinFE = CheckinData.getCheckinData(__session, CheckinData.FE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Custom action-bar view with a title line for check-in state and a description line for
		// the assignment.
		ViewGroup action = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		
		TextView title = (TextView)action.findViewById(R.id.actionbar_title);
		
	    TextView desc = (TextView)action.findViewById(R.id.actionbar_desc);
	    	   
        // Used only for the site id in the description; the fe side shows getSite_id_fe and every
        // other trm_type shows getSite_id.
        Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
        
        // Title colour rule: green when checked in with validity 1, red when checked in with any
        // other validity (including -1 left by a read error), yellow when not checked in.
        if(trmType.equalsIgnoreCase("fe")){
        	int isValid = -1;
        	try {
    			isValid =  CheckinData.getCheckinData(__session, CheckinData.FE_CODE, CheckinData.VALIDITY_CODE);
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
	        if(__isCheckinFE == 1){
	        	if (isValid == 1) {
	        		title.setText(Html.fromHtml(header + " FE - " + "<font color='#00ff00'>Loc. valid</font>"));
	        	}else{
	        		title.setText(Html.fromHtml(header + " FE - " + "<font color='#ff0000'>Loc. not valid</font>"));
	        	}
	        }else{
	        	 title.setText(Html.fromHtml(header + " FE - " + "<font color='#ffff00'>Not checked in</font>"));
	        }
	        desc.setText(__session.getSessionLong("assignment_id", -1) + " - " + assignment.getSite_id_fe() + " - " + "TRM");
        }else{
        	int isValid = -1;
        	try {
				isValid =  CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        if(__isCheckinNE == 1){
	        	if (isValid == 1) {
	        		title.setText(Html.fromHtml(header + " NE - " + "<font color='#00ff00'>Loc. valid</font>"));
	        	}else{
	        		title.setText(Html.fromHtml(header + " NE - " + "<font color='#ff0000'>Loc. not valid</font>"));
	        	}
	        }else{
	        	 title.setText(Html.fromHtml(header + " NE - " + "<font color='#ffff00'>Not checked in</font>"));
	        }
	        desc.setText(__session.getSessionLong("assignment_id", -1) + " - " + assignment.getSite_id() + " - " + "TRM");
        }
		
		// The standard title is blanked so only the custom view's text is used.
		actionBar.setTitle("");	
		actionBar.setDisplayShowCustomEnabled(true);
		// The action bar now displays the custom view inflated above.
		actionBar.setCustomView(action);	
		
		// The standard title is set again here, this time from TransactionDB's validation values
		// rather than CheckinData's. A trm_type that is neither fe nor ne matches neither branch
		// and leaves it blank.
		if(trmType.equalsIgnoreCase("fe")){
			header += " FE";
			int isValid = TransactionDB.getCheckInValidationFE(__session.getSessionLong("assignment_id", 0), __session.getSessionLong("activity_id", -1));
        	
	        if(__isCheckinFE == 1){
	        	if (isValid == 1) {
	        		actionBar.setTitle(Html.fromHtml(header + " - " + "<font color='#00ff00'>Loc. valid</font>"));
	        	}else{
	        		actionBar.setTitle(Html.fromHtml(header + " - " + "<font color='#ff0000'>Loc. not valid</font>"));
	        	}
	        }else{
		        actionBar.setTitle(Html.fromHtml(header + " - " + "<font color='#ffff00'>Not checked in</font>"));
	        }
        }else if(trmType.equalsIgnoreCase("ne")){
        	header += " NE";
        	int isValid = TransactionDB.getCheckInValidation(__session.getSessionLong("assignment_id", 0), __session.getSessionLong("activity_id", -1));
        	
	        if(__isCheckinNE == 1){
	        	if (isValid == 1) {
	        		actionBar.setTitle(Html.fromHtml(header + " - " + "<font color='#00ff00'>Loc. valid</font>"));
	        	}else{
	        		actionBar.setTitle(Html.fromHtml(header + " - " + "<font color='#ff0000'>Loc. not valid</font>"));
	        	}
	        }else{
		        actionBar.setTitle(Html.fromHtml(header + " - " + "<font color='#ffff00'>Not checked in</font>"));
	        }
        }
        
        try {
			// Loads the stored choice once. The placeholder handling in the spinner listener reads
			// it again, so a later selection can restore it.
			ml = JsonForm.getValue("atp", "value1", "0.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // One fragment per page, supplied by SetData; the page count must cover every index in
        // tabs.
        mAdapter = new TRMMiniUpgradeTabsPagerAdapter(getSupportFragmentManager(), SetData.getTRMMiniUpgradeFragmentList()); 
        
        mDrawerTitles = getResources().getStringArray(R.array.mini_upgrade_options_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        viewPager.setAdapter(mAdapter);
        // Tab navigation mode must be set before the tabs are added further down.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    
        // Drawer entries come from the mini_upgrade_options_menu array; their order must match the
        // positions handled in the switch below.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mDrawerTitles));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 0: open the NE form, 1: open the FE form, 2: go back
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0: {
					// Saves a draft only for editable statuses, so submitted or verified work is
					// not overwritten on leaving.
					if(status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE)
						JsonForm.saveToDraft(getApplicationContext());
					Bundle extras = new Bundle();
					// Temporary receives the form kind (mini upgrade) and the side to open, NE
					// here.
					extras.putInt(Temporary.KEY, Temporary.MINI_UPGRADE_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.NE);
					Intent intent = new Intent(getApplicationContext(), Temporary.class);
					intent.putExtras(extras);
					// finish() comes before startActivity so this screen closes and Temporary
					// takes its place instead of stacking on top.
					finish();
					startActivity(intent);
					break;
				}
				case 1: {
					// Same editable-status check as the NE entry before switching sides.
					if(status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE)
						JsonForm.saveToDraft(getApplicationContext());
					Bundle extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.MINI_UPGRADE_CODE);
					// Same hand-off as the NE entry but with the FE side.
					extras.putInt(Temporary.KEY_NF, Temporary.FE);
					Intent intent = new Intent(getApplicationContext(), Temporary.class);
					intent.putExtras(extras);
					finish();
					startActivity(intent);
					break;
				}
				case 2:
					// Goes through onBackPressed so the draft rule there applies as well.
					onBackPressed();
					break;
				default:
					break;
				}
			}
		});
                
        // Ties the drawer to the home button and redraws the options menu whenever the drawer
        // opens or closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

           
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
        // Together with setHomeButtonEnabled, makes the home icon tappable so mDrawerToggle can
        // open the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
		// Tabs are added only after the pager has its adapter, each with this activity as listener
		// so a tap reaches onTabSelected.
		for (String tab_name : tabs) {
            actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(this)); 
        }
        
		// Keeps the tab strip in step with swipes. Selecting the tab calls onTabSelected, which
		// asks the pager for the page it already shows.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				actionBar.setSelectedNavigationItem(pos);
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
	    super.onPostCreate(savedInstanceState);
	    // Called after state restore so the drawer icon matches whether the drawer is open.
	    mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Passes the new configuration on so the drawer indicator redraws for it.
	    mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, but this method still returns normally, so
		// the draft save below still runs.
		super.onBackPressed();
		if(status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE)
			JsonForm.saveToDraft(getApplicationContext());
	}
	
	@Override	
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		super.onPrepareOptionsMenu(menu);		
		// The assignment is reloaded on every prepare, including after each drawer open or close
		// through invalidateOptionsMenu, so status changes show at once.
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		
		// The first two items of main_atp are hidden once the assignment is submitted, verified or
		// partially submitted, and shown otherwise.
		if(assignment.getStatus()==CommonCons.SUBMITTED_CODE || assignment.getStatus()==CommonCons.VERIFIED_CODE || assignment.getStatus()==CommonCons.PARTIAL_SUBMITTED_CODE || assignment.getStatus()==CommonCons.PARTIAL_SUBMITTED_CODE){
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}else{
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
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
		
		// The drawer toggle gets first chance, so a home tap opens or closes the drawer instead of
		// reaching the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
	        return true;
	    }
		switch (item.getItemId()) {

        case R.id.submit_form:
        	// Both sites must be checked in whichever side this screen shows. Then isFormComplete
        	// checks the form for the session's technology. On a JSON error the user sees its
        	// message, while an IOException is only logged and nothing appears.
        	if(__isCheckinNE == 1 && __isCheckinFE == 1){
	        	try {
					if(JsonForm.isFormComplete(getApplicationContext(), true, __session.getSessionLong("technology", -1))){
						submit();
					}else{
						// Shows the incomplete-form message followed by IncompleteForm's text for
						// the session.
						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					__popUpMessage(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}else{
        		__popUpMessage("Anda harus check in di kedua Site terlebih dahulu");
        	}
        	return true;
        	
        case R.id.draft:
        	// Saves without any status check, unlike leaving the screen.
        	JsonForm.saveToDraft(getApplicationContext());
        	Toast.makeText(getApplicationContext(), "Saved to draft", Toast.LENGTH_LONG).show();
        	return true;
		
        // Support dialog whose Email button opens a system chooser for a plain-text message with a
        // fixed recipient and subject.
        case R.id.support_menu:
        	View support_layout = getLayoutInflater().inflate(R.layout.support_layout, null);
        	
        	AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        	builder3.setView(support_layout);
        	builder3.setNeutralButton("Email", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "helpdesk@mail.example" });
			 		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
			 		
			 		startActivity(Intent.createChooser(emailIntent, ""));
				}
			});
        	builder3.setNegativeButton("Close", null);
        	
        	AlertDialog alert = builder3.create();
        	alert.show();
        	return true;
        	
        case R.id.about:
        	// Shows the about_layout view in a dialog with a single OK button.
        	View about_layout = getLayoutInflater().inflate(R.layout.about_layout, null);
        	
        	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        	builder2.setView(about_layout);
        	builder2.setPositiveButton("OK", null);
        	
        	AlertDialog alert_about = builder2.create();
        	alert_about.show();
        	
            return true;
		
		case R.id.rbs_atp_logout:
			
			// Read now: the session is cleared below, before the task runs.
			final String regId = __session.getSessionString("registration_id", null);
			// Unregistration runs on a background thread with no result handling. Any failure
			// there is only logged.
			AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {
		        @Override
		        protected Void doInBackground(Void... params) {
	        		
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
			// Logout proceeds at once without waiting for the task: the session is cleared and
			// every stored assignment deleted.
			__session.logout();
			TransactionDB.deleteAllAssignment();
			
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			// These flags clear the whole back stack, so back from the login screen cannot return
			// here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			startActivity(intent);
			finish();
			
			return true;

        default:
            return super.onOptionsItemSelected(item);
    	}
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab position equals pager page only while every tab in tabs is present. After the
		// spinner drops some tabs, positions close up.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}
	
	/**
	 * The dialog is built inside runOnUiThread, so submit can be called from any thread. Only the
	 * trimmed text exactly equal to lower-case ok starts __Zip. Empty or other input shows a toast
	 * and lets the dialog close without submitting.
	 */
	private void submit(){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				View view3 = getLayoutInflater().inflate(R.layout.confirm, null);
				final EditText confirm = (EditText)view3.findViewById(R.id.etconfirm);
				TextView tv = (TextView)view3.findViewById(R.id.confimtv);
				tv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
				
				new AlertDialog.Builder(MainTRMMiniUpgrade.this).setView(view3)
				.setInverseBackgroundForced(true).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					
						String confirmCode = confirm.getText().toString().trim();
						
						if (confirmCode.equals(null) || confirmCode.equals("") || confirmCode.length() == 0) {
							Toast.makeText(getApplicationContext(), "Anda belum memasukkan kode konfirmasi",Toast.LENGTH_SHORT).show();
						} else {
							if (confirmCode.equals("ok")) {
								
								try {
									// A new __Zip is made on each confirm, because an AsyncTask
									// instance can execute only once.
									__Zip zip = new __Zip();
									zip.execute("");
								} catch (Exception e) {
									try {
										__popUpMessage("Upload gagal. Silahkan ulangi lagi");
									} catch (Exception e2) {
										__popUpMessage("Upload gagal. Silahkan ulangi lagi");
									}									
								}
							} else {
								Toast.makeText(getApplicationContext(), "Kode konfirmasi salah", Toast.LENGTH_SHORT).show();
							}
						}						
					}
				}).setNegativeButton("Cancel", null).show();
			}
		});
	}
	
	/**
	 * Simple dialog with one Close button, used for every error or refusal message on this screen.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Spinner listener that treats position 0 as a placeholder. A real choice is written to
	 * atp/value1/0.0 and the tab strip is rebuilt from tabs by index. With the three entries of
	 * tabs, mlcn keeps indices 0 and 1 when not checked in and all three when checked in. mltn
	 * keeps 0 and 1 either way, and any other value keeps only index 0.
	 */
	public AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

			int isCheckin;
			// The check-in flag of this screen's own side decides which tabs are offered.
			if(trmType.equalsIgnoreCase("fe")){
				isCheckin = __isCheckinFE;
			}else{
				isCheckin = __isCheckinNE;
			}
			
			if(pos != 0){
				String item = adapterView.getItemAtPosition(pos).toString();			
			
				try {
					JsonForm.storeData("atp", "value1", "0.0", item);
				
					// Old tabs are removed before re-adding so no title appears twice.
					actionBar.removeAllTabs();
				
					int i = 0;
					for (String tab_name : tabs) {
						if(item.equalsIgnoreCase("mlcn")){
							if(isCheckin == 0 ){
								if(i == 0 || i == 1){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}else if(i == 7){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}else if(i == 11){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}else if(i == 20){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}
							}else{
								if(i != 3 && i != 6 && i != 10 && i != 15 && i != 20){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}
							}
						}else if(item.equalsIgnoreCase("mltn")){
							if(isCheckin == 0 ){
								if(i == 0 || i == 1){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}else if(i == 7){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}else if(i == 11){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}else if(i == 20){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}
							}else{
								if(i != 2 && i != 5 && i != 9 && i != 13){
									actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
								}
							}
						}else{
							if(i == 0){
								actionBar.addTab(actionBar.newTab().setText(tab_name) .setTabListener(MainTRMMiniUpgrade.this));
							}
						}
						
						// i tracks the index into tabs, not the position in the rebuilt strip.
						i++;
						
					}
				
					// Tells the pager its adapter changed after the tab set is rebuilt.
					mAdapter.notifyDataSetChanged();
				
				}catch (JSONException e){
					e.printStackTrace();
				}
			}else{
				
				try {
					// The placeholder restores the stored choice: mlcn selects position 2 and mltn
					// position 1, otherwise 0. This needs those entries at those positions in the
					// spinner. Selecting 1 or 2 calls this listener again, which stores the same
					// value and rebuilds the tabs.
					ml = JsonForm.getValue("atp", "value1", "0.0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int pos_sel = 0;
				if(ml.equalsIgnoreCase("mlcn")){
					pos_sel = 2;
				}else if(ml.equalsIgnoreCase("mltn")){
					pos_sel = 1;
				}
				adapterView.setSelection(pos_sel);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	/**
	 * Packs the form off the UI thread behind a non-cancelable loading dialog. On success it
	 * closes this screen and submits; on failure it shows a toast.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {

		private AlertDialog __dialog; 
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			// doInBackground is off the UI thread, so the dialog is built through runOnUiThread.
			// It is only posted, so zipping may start before it appears.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					View view = getLayoutInflater().inflate(R.layout.loading_zip, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(MainTRMMiniUpgrade.this);
					builder.setView(view);
					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});
			
			try {
				JsonForm.zip(getApplicationContext());
			} catch (IOException  | JSONException e) {
				return false;
			}
			
			return true;
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
			// The dialog Runnable was queued on the main thread before this callback, so it runs
			// first and __dialog is set by now.
			if (__dialog != null) {
				// onPostExecute already runs on the UI thread, so this Runnable runs at once.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;				
					}
				});
				
				if (result) {
					
					try {
						// finish() only schedules closing, so JsonForm.submit still runs
						// afterwards with the application context. Submit errors are only logged.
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
	
	/**
	 * Opens the Signature screen; the result comes back through onActivityResult under
	 * REQUEST_CODE_TELKOM.
	 */
	public View.OnClickListener listenerTelkom = new View.OnClickListener(){
		
		@Override
		public void onClick(View v){
			Intent i = new Intent(getApplicationContext(), Signature.class);			
			startActivityForResult(i, REQUEST_CODE_TELKOM);
		}
	};
	
	/**
	 * Same as listenerTelkom but returns under REQUEST_CODE_ERICSSON.
	 */
	public View.OnClickListener listenerEricsson = new View.OnClickListener(){
		
		@Override
		public void onClick(View v){
			Intent i = new Intent(getApplicationContext(), Signature.class);			
			startActivityForResult(i, REQUEST_CODE_ERICSSON);
		}
	};
		    
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// Cancelled or failed results are ignored for every request code.
			if(resultCode == RESULT_OK) {
				
				if (requestCode == CommonCons.PHOTO) {
					
					// For photos the tag and file name are read from the session, not from the
					// result intent. Empty strings are used when absent.
					String tag = __session.getSessionString("tag", "");
					String img_src = __session.getSessionString("img_src", "");
					
					String watermark_lat = "";
					String watermark_lon = "";
					double checkInLat = 0;
					double checkInLon = 0;
					// Shadows the field and re-reads the side from the session.
					String trmType = __session.getSessionString("trm_type");
					if(trmType.equalsIgnoreCase("fe")){
						try {
							checkInLat = CheckinData.getLatLon(__session, CheckinData.FE_CODE, CheckinData.LAT_CODE);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						try {
							checkInLon = CheckinData.getLatLon(__session, CheckinData.FE_CODE, CheckinData.LON_CODE);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}else if(trmType.equalsIgnoreCase("ne")){
						try {
							checkInLat = CheckinData.getLatLon(__session, CheckinData.NE_CODE, CheckinData.LAT_CODE);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						try {
							checkInLon = CheckinData.getLatLon(__session, CheckinData.NE_CODE, CheckinData.LON_CODE);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// A trm_type that is neither fe nor ne, or a failed read, leaves the
					// coordinates at 0, giving Lat : 0.0.
					watermark_lat = "Lat : " + checkInLat;
					watermark_lon = "Lon : " + checkInLon;
					
					try {
						// The tag names the form field, and the image file name becomes its value.
						JsonForm.storeData("atp", "value1", tag, img_src);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Bitmap b = PhotoProcessing.process(PhotoProcessing.getImagePath(getApplicationContext()) + File.separator + img_src, watermark_lat, watermark_lon);
					// process returns null when the photo cannot be read; nothing is shown then.
					if (b == null) {
						return;
					}
					
				    // Every thumbnail has width MAX_SIZE_THUMBNAIL, scaled up or down, and its
				    // height keeps the aspect ratio. For example, a 4000×3000 photo gives ratio
				    // 0.75, so a width of 200 would give height 150.
				    int sourceWidth = b.getWidth();
				    int sourceHeight = b.getHeight();
				    
				    double aspectRatio = (double) sourceHeight / sourceWidth;
				    		    
				    int scaledWidth = CommonCons.MAX_SIZE_THUMBNAIL;
				    int scaledHeight = (int) (scaledWidth * aspectRatio);
				    
				    b = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, false);
				    
					ViewPager vp = (ViewPager) findViewById(R.id.pager);
					
					// Only pages currently attached to the pager are searched; a page not yet
					// created is not updated here.
					int vc = vp.getChildCount();
					
					for(int i=0; i< vc; i++){
						
						View v = vp.getChildAt(i);
						
						__checkAllChild(v, tag, b, img_src);
					}
				}
				
				// This is a separate if, not else if, so a photo result is also tested against the
				// signature codes.
				if(requestCode == REQUEST_CODE_TELKOM) {
					if(data.getExtras().containsKey("fname")){
						String fname = data.getStringExtra("fname");
						try {
							JsonForm.storeData("atp", "value1", "signTelkom", fname);
							
							long id = __session.getSessionLong("assignment_id", -1);
							long idActivity = __session.getSessionLong("activity_id", -1);
							
							String folder = id + "-" + idActivity;
							
							String formType = "";
							
							// Plaintext of the other side's form is decrypted into a temp file in
							// the app's private data directory; each finally below deletes it.
							File fileTemp = new File(this.getApplicationContext().getApplicationInfo().dataDir + File.separator + "tempSign.json");
							String trmType = __session.getSessionString("trm_type");
							// the signature is also written into the opposite side's form, when that side has a draft
							if(trmType.equalsIgnoreCase("fe")){
					            formType = "ne";
					        }else{
					        	formType = "fe";
					        }
							// For assignment 12 and activity 3 on the fe side, the path is
							// geotagging/12-3/12-3-ne.json.enc under external storage.
							File fileEnc = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + folder + File.separator + folder + "-" + formType + ".json.enc");
							// If decrypting or parsing fails, formJSON stays empty with no atp
							// key, so the other side's file is left as it was.
							JSONObject formJSON = new JSONObject();
							try {
								FileInputStream fileInputStream = new FileInputStream(fileEnc);
								FileOutputStream fileOutputStream = new FileOutputStream(fileTemp);
								// The session's password is the key for both decrypting and
								// re-encrypting.
								DESEncryption.encryptOrDecrypt(__session.getSessionString("password"), Cipher.DECRYPT_MODE,
								fileInputStream, fileOutputStream);
								
								FileInputStream fin = new FileInputStream(fileTemp);
								ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int n;
								while ((n = fin.read(buffer)) != -1) { 
									fileContent.write(buffer, 0, n);
								}
								fin.close();
								formJSON = new JSONObject(fileContent.toString());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								if (fileTemp.exists()) fileTemp.delete();
							}
							final String signTelkom = "signTelkom";
							final String encForm = "atp";
							if (formJSON.has(encForm)) {
								JSONObject subFormJSON = formJSON.getJSONObject(encForm);
								// An existing signTelkom entry only has value1 replaced; otherwise
								// a new entry is made with empty value2 and remark and status 3.
								if(subFormJSON.has(signTelkom)){
									JSONObject subSubFormJSON = subFormJSON.getJSONObject(signTelkom);
									subSubFormJSON.put("value1", fname);
									subFormJSON.put(signTelkom, subSubFormJSON);
								}else{
									JSONObject jo = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									jo.put("value1", fname);
									subFormJSON.put(signTelkom, jo);
								}
								
								formJSON.put(encForm, subFormJSON);
							try {
								// The updated JSON is written as plaintext to the temp file, which
								// is then encrypted back over the original name.
								FileOutputStream fOut = new FileOutputStream(fileTemp);
								OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
								myOutWriter.write(formJSON.toString());
								myOutWriter.flush();
								myOutWriter.close();
								fOut.flush();
								fOut.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								// The old encrypted file is deleted before re-encryption writes a
								// new one from the temp file.
								if(fileEnc.exists()) fileEnc.delete();
								InputStream is = new FileInputStream(fileTemp);
								OutputStream os = new FileOutputStream(fileEnc);
								
								DESEncryption.encryptOrDecrypt(__session.getSessionString("password"),
										Cipher.ENCRYPT_MODE, is, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists()) fileTemp.delete();
							}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						// Shows the signature from the image folder, using the same name as the
						// stored fname.
						Bitmap bm = BitmapFactory.decodeFile(PhotoProcessing.getImagePath(getApplicationContext()) + File.separator + fname);
						__signTelkom.setImageBitmap(bm);
					}
				}else if(requestCode == REQUEST_CODE_ERICSSON) {
					// Mirrors the branch above, using the signEricsson field and __signEricsson.
					if(data.getExtras().containsKey("fname")){
						String fname = data.getStringExtra("fname");						
						try {
							JsonForm.storeData("atp", "value1", "signEricsson", fname);
							
							long id = __session.getSessionLong("assignment_id", -1);
							long idActivity = __session.getSessionLong("activity_id", -1);
							
							String folder = id + "-" + idActivity;
							
							String formType = "";
							
							File fileTemp = new File(this.getApplicationContext().getApplicationInfo().dataDir + File.separator + "tempSign.json");
							String trmType = __session.getSessionString("trm_type");
							// the signature is also written into the opposite side's form, when that side has a draft
							if(trmType.equalsIgnoreCase("fe")){
					            formType = "ne";
					        }else{
					        	formType = "fe";
					        }
							// Same opposite-side path as above, for example 12-3-fe.json.enc when
							// this screen is ne.
							File fileEnc = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + folder + File.separator + folder + "-" + formType + ".json.enc");
							JSONObject formJSON = new JSONObject();
							try {
								FileInputStream fileInputStream = new FileInputStream(fileEnc);
								FileOutputStream fileOutputStream = new FileOutputStream(fileTemp);
								DESEncryption.encryptOrDecrypt(__session.getSessionString("password"), Cipher.DECRYPT_MODE,
								fileInputStream, fileOutputStream);
								
								FileInputStream fin = new FileInputStream(fileTemp);
								ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int n;
								while ((n = fin.read(buffer)) != -1) { 
									fileContent.write(buffer, 0, n);
								}
								fin.close();
								formJSON = new JSONObject(fileContent.toString());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								if (fileTemp.exists()) fileTemp.delete();
							}
							final String signEricsson = "signEricsson";
							final String encForm = "atp";
							if (formJSON.has(encForm)) {
								JSONObject subFormJSON = formJSON.getJSONObject(encForm);
								// An existing signEricsson entry keeps its other keys and only has
								// value1 replaced.
								if(subFormJSON.has(signEricsson)){
									JSONObject subSubFormJSON = subFormJSON.getJSONObject(signEricsson);
									subSubFormJSON.put("value1", fname);
									subFormJSON.put(signEricsson, subSubFormJSON);
								}else{
									JSONObject jo = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									jo.put("value1", fname);
									subFormJSON.put(signEricsson, jo);
								}
								
								formJSON.put(encForm, subFormJSON);
							try {
								FileOutputStream fOut = new FileOutputStream(fileTemp);
								OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
								myOutWriter.write(formJSON.toString());
								myOutWriter.flush();
								myOutWriter.close();
								fOut.flush();
								fOut.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								if(fileEnc.exists()) fileEnc.delete();
								InputStream is = new FileInputStream(fileTemp);
								OutputStream os = new FileOutputStream(fileEnc);
								
								// Re-encrypts the updated form with the session password; the
								// finally removes the plaintext either way.
								DESEncryption.encryptOrDecrypt(__session.getSessionString("password"),
										Cipher.ENCRYPT_MODE, is, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists()) fileTemp.delete();
							}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						Bitmap bm = BitmapFactory.decodeFile(PhotoProcessing.getImagePath(getApplicationContext()) + File.separator + fname);
						__signEricsson.setImageBitmap(bm);
					}
				}
			}
		}
		
		/**
		 * Depth-first search of the view tree. Every Gambar whose key equals the tag gets the
		 * bitmap, and its view tag becomes the file name. A Gambar's own children are not
		 * searched, because the ViewGroup branch is skipped for it.
		 */
		private void __checkAllChild(View vg, String key, Bitmap b, String value) {
			
			if (vg instanceof Gambar) {
			
				Gambar gbr = (Gambar) vg;
				
				if (key.equals(gbr.getKey())) {
					gbr.setImageBitmap(b);
					gbr.setTag(value);
				}
			} else if (vg instanceof ViewGroup) {
				
				int vc = ((ViewGroup) vg).getChildCount();
				
				for(int i=0; i< vc; i++){
					
					View v = ((ViewGroup) vg).getChildAt(i);
					
					__checkAllChild(v, key, b, value);
				}
			}
		} 

}
