/*
 * Drives one editing session of the SIU/TCU form. onCreate reads the check-in flag and location
 * validity through CheckinData, and that flag then decides how many tabs exist and which drawer
 * items may open. Tabs and ViewPager pages are mirrored both ways through onTabSelected and the
 * page-change listener. Scanned codes and photo file names land in the "siu_tcu" section through
 * JsonForm.storeData and are pushed into the pages the pager currently holds. Submitting runs a
 * typed confirmation, then the __Zip task zips and calls JsonForm.submit. Every exit path ends in
 * onDestroy, which saves a draft for editable statuses.
 */
package com.dranerel.ericssongeotagging.rbssiutcu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;
import com.dranerel.ericssongeotagging.rbsatp.MainATP;
import com.dranerel.ericssongeotagging.rbscapture.MainRBSCapture;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Hosts the SIU/TCU form pages in a ViewPager with action bar tabs. The drawer jumps to the
 * other RBS forms, the menu offers draft, submit and logout, and barcode scans and photos started
 * from the pages come back here.
 */
public class MainRBSSiuTcu extends FragmentActivity implements
	ActionBar.TabListener {

	/**
	 * Built in onCreate from the support fragment manager. Its page count must line up with the
	 * tabs added there.
	 */
	private RBSSiuTcuTabsPagerAdapter mAdapter;
	/**
	 * Kept as a field so the page-change listener can move the selected tab when the user swipes.
	 */
	private ActionBar actionBar;
	/**
	 * Set in onCreate; onActivityResult looks the pager up again by id rather than using this
	 * field.
	 */
	private ViewPager viewPager;
	/**
	 * Tab positions map one-to-one to pager pages through onTabSelected and onPageSelected, so
	 * this order must match the page order in RBSSiuTcuTabsPagerAdapter. IncompleteForm names
	 * tabs[0] for a.1/a.2, tabs[1] for a.3, and tabs[2], [3], [4] for b, c and d.
	 */
	public static String[] tabs = { "SIU/TCU", "SIU/TCU (A.3)", "Section B", "Section C", "Section D", "Pending Items", "Additional Notes" };
	
	// Session
	private Session __session;
	
	// Navigation Drawer
	private String[] mDrawerTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Created in onCreate and used by onPostCreate, onConfigurationChanged and
	 * onOptionsItemSelected, so those rely on onCreate having completed.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	
	// Variable to check whether user already checkin or not
	private int __isCheckin;
	
	// Technology ID
	private long __tech_id;	
	
	/**
	 * Order matters here: __isCheckin must be read before the drawer handler and the tab loop,
	 * since both branch on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared rbs_atp_main layout must provide the pager, drawer_layout and left_drawer ids
		// looked up below.
		setContentView(R.layout.rbs_atp_main);        
		__session = new Session(getApplicationContext());
		// Holds -1 when no technology was stored. It is passed unchanged to every isFormComplete
		// call.
		__tech_id = __session.getSessionLong("technology", -1);
		try {
			// If reading the check-in data fails, __isCheckin stays 0. The screen then acts as not
			// checked in: only two tabs, and the gated drawer items are blocked.
			__isCheckin = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();  
		
		// Inflated with no parent because it is handed to the action bar as its custom view
		// further down.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		
		TextView formTitle = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_desc);
		
		// Setting location check
		int isValid = 0;
		try {
			// If this read fails, isValid stays 0, so a checked-in user sees "Loc. not valid".
			isValid = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        // Validity is only shown once checked in. With __isCheckin 0 the yellow "Not checked in"
        // text appears whatever isValid holds.
        if (__isCheckin == 1) {
        	if (isValid == 1) {
        		formTitle.setText(Html.fromHtml("SIU/TCU - <font color='#00ff00'>Loc. valid</font>"));
        	} else {
        		formTitle.setText(Html.fromHtml("SIU/TCU - <font color='#ff0000'>Loc. not valid</font>"));
        	}	
        } else {
        	formTitle.setText(Html.fromHtml("SIU/TCU - <font color='#ffff00'>Not checked in</font>"));
        }
		
        // Looked up by the stored assignment and activity ids, each -1 when missing. The result is
        // used directly for getSite_id below.
        Assignment assignment = TransactionDB.getAssignment(__session
				.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));
        
		// Shows "<assignment id> - <site id> - RBS". When no assignment id is stored, the first
		// part reads -1.
		formDesc.setText(__session.getSessionLong("assignment_id", -1) + " - " + assignment.getSite_id() + " - " + "RBS");

		// Empty title so only the custom view with the two text lines is visible.
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);  
		
		mAdapter = new RBSSiuTcuTabsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
		    
		
		// -------------------- Navigation Drawer -------------------- //
		mDrawerTitles = getResources().getStringArray(R.array.rbs_options_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);
	    
	 // Set the adapters for the pager and the drawer list
	    viewPager.setAdapter(mAdapter);
	    // Tabs mode must be set before tabs are added in the loop below.
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mDrawerTitles));
	    
	    // Set the list's click listener
	    mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		Intent i;
	    		// Positions follow the order of R.array.rbs_options_menu. Items 0–2 open other
	    		// forms with no checks. Items 3 (this form, reopened), 4, 5 and 6 need check-in and
	    		// a complete form, and item 7 only closes this screen.
	    		switch (position) {
	    		case 0: 
	    			i = new Intent(getApplicationContext(), MainRBSConfig.class);
	    			startActivity(i);
	    			// Finishing here triggers onDestroy, which may save a draft based on the
	    			// assignment status.
	    			finish();
	    			break;
	    		case 1:
	    			i = new Intent(getApplicationContext(), MainATP.class);
	    			startActivity(i);
	    			finish();
	    			break;
	    		case 2:
	    			i = new Intent(getApplicationContext(), MainRBSInstallation.class);
	    			startActivity(i);
	    			finish();
	    			break;
	    		case 3:
	    			if (__isCheckin == 1) {
	    				try {
	    					// Navigation to SIU/TCU, capture and enclosure passes false here.
	    					// Signature and submit pass true.
	    					if (JsonForm.isFormComplete(getApplicationContext(), false, __tech_id)) {
	    						i = new Intent(getApplicationContext(), MainRBSSiuTcu.class);
	    		            	startActivity(i);
	    		            	finish();
	    					} else {
	    						// The popup joins a fixed prefix with whatever
	    						// IncompleteForm.getMessage returns from the session.
	    						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
	    					}
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			} else {
	    				__popUpMessage("Anda belum check in.");
	    			}
	    			break;
	    		case 4:
	    			if (__isCheckin == 1) {
	    				try {
	    					if (JsonForm.isFormComplete(getApplicationContext(), false, __tech_id)) {
	    						i = new Intent(getApplicationContext(), MainRBSCapture.class);
	    	    		        startActivity(i);
	    	    		        finish();
	    					} else {
	    						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
	    					}
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			} else {
	    				__popUpMessage("Anda belum check in.");
	    			}
	    			break;
	    		case 5:
	    			if (__isCheckin == 1) {
	    				try {
	    					if (JsonForm.isFormComplete(getApplicationContext(), false, __tech_id)) {
	    						i = new Intent(getApplicationContext(), MainRBSEnclosure.class);
	    	    		        startActivity(i);
	    	    		        finish();
	    					} else {
	    						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
	    					}
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			} else {
	    				__popUpMessage("Anda belum check in.");
	    			}
	    			break;
	    		case 6:
	    			if (__isCheckin == 1) {
	    				try {
	    					// Signing uses the same stricter flag as the submit menu item, so
	    					// reaching the signature screen demands what submission demands.
	    					if (JsonForm.isFormComplete(getApplicationContext(), true, __tech_id)) {
	    		    			i = new Intent(getApplicationContext(), SignatureActivity.class);
	    		            	startActivity(i);
	    		            	finish();
	    					} else {
	    						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
	    					}
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			} else {
	    				__popUpMessage("Anda belum check in.");
	    			}
	    			break;
	    		// Starts nothing. Whatever screen lies beneath in the back stack, if any, is shown
	    		// next.
	    		case 7:
	    			finish();
	    			break;
	    		// Positions beyond the array, or a longer array, fall here and do nothing.
	    		default:
	    			break;
	    		}
	    	}
	    });
	    

		// Navigation drawer focus
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				// Re-runs onPrepareOptionsMenu, so the menu visibility follows the current
				// assignment status.
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		// Registering the toggle as listener is what makes the onDrawerOpened and onDrawerClosed
		// overrides run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Together with setHomeButtonEnabled this makes the app icon tappable, and the toggle
		// turns that tap into opening the drawer.
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);	        		
		
        // Before check-in only the first two tabs are shown
        int i = 0;
        // i is the index in tabs. Before check-in only indices 0 and 1 get a tab, matching the
        // two pages the adapter gives before check-in.
        for (String tab_name : tabs) {
        	// Only exactly 0 limits the tabs. Example: 0 adds "SIU/TCU" and "SIU/TCU (A.3)", while
        	// 1, or any other value, adds all seven tabs.
        	if (__isCheckin == 0) {
        		if (i == 0 || i == 1) {
        			actionBar.addTab(actionBar.newTab().setText(tab_name)
        					.setTabListener(this));
        		}
        	} else {
        		actionBar.addTab(actionBar.newTab().setText(tab_name)
        				.setTabListener(this));	
        	}
        	i++;
        }
        
        // Together with onTabSelected this keeps the tab and the page in step in both directions.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        	// Swiping calls setSelectedNavigationItem, which fires onTabSelected, which calls
        	// setCurrentItem on the page already showing.
        	@Override
        	public void onPageSelected(int position) {
        		// on changing the page
        		// make respected tab selected
        		actionBar.setSelectedNavigationItem(position);
        	}

        	// Scroll progress is not used, so these callbacks are left empty.
        	@Override
        	public void onPageScrolled(int arg0, float arg1, int arg2) {
        	}

        	@Override
        	public void onPageScrollStateChanged(int arg0) {
        	}
        });

	}
	
	/**
	 * The drawer icon state is synced here, after onCreate has built mDrawerToggle.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * The toggle is told about rotations and other changes so its icon state stays right.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}	
 

	/**
	 * Reselecting the current tab does nothing, since its page is already shown.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}

	/**
	 * tab.getPosition is used directly as the page index, which relies on tabs and pages sharing
	 * one order.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}
	
	/**
	 * Runs whenever the menu is prepared, including after invalidateOptionsMenu from the drawer
	 * callbacks. The assignment is fetched fresh each time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Hide the first two menu items for assignments in status 4, 5 or 6
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));
		
		// Items 0 and 1 are taken by position in R.menu.main_atp, so reordering that menu changes
		// which items get hidden.
		if (assignment.getStatus() == CommonCons.SUBMITTED_CODE || assignment.getStatus() == CommonCons.VERIFIED_CODE || assignment.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE) {
			menu.getItem(0).setVisible(false);
        	menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
       	 	menu.getItem(1).setVisible(true);
		}

        return true;
	}
	
	/**
	 * The menu is inflated once; visibility is decided later in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** QR-Codes and photos */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// parseActivityResult gives null for results that did not come from a scan request, and
		// those fall through to the toast, as does a cancelled scan (no contents).
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		
		// A successful scan takes priority. Only when this check fails is the request treated as a
		// possible photo result.
		if (scanningResult != null && scanningResult.getContents() != null) {
			
			// The tag identifying the field being scanned comes from the extras that TombolBarcode
			// put on the intent of this activity, not from the scan result.
			Bundle bundle = getIntent().getExtras();
			
			String scanContent = scanningResult.getContents();
			
			try {
				
				// Written to section "siu_tcu", slot "value1", keyed by that tag.
				JsonForm.storeData("siu_tcu", "value1", bundle.getString("tag"), scanContent);
				
				// Refreshing form views with the scanned value. Only pages the ViewPager
				// currently holds as children are refreshed here.
				ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
				// Only the pages the pager has currently attached are refreshed. Pages not
				// attached are not touched here.
				final int vc = viewPager.getChildCount();
				for (int i=0; i<vc; i++) {
					View v = viewPager.getChildAt(i);
					JsonForm.checkAllChild(v);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == CommonCons.PHOTO && resultCode == Activity.RESULT_OK) {
			// A photo from a TombolCamera: its key and file name were kept in the session.
			String tag = __session.getSessionString("tag", "");
			String imgSrc = __session.getSessionString("img_src", "");
			// Both coordinates default to 0.0 when the check-in data can't be read. Those zeros
			// then become the labels passed to the photo processing.
			double checkInLat = 0.0;
			double checkInLon = 0.0;
			try {
				checkInLat = CheckinData.getLatLon(__session, CheckinData.NE_CODE, CheckinData.LAT_CODE);
				checkInLon = CheckinData.getLatLon(__session, CheckinData.NE_CODE, CheckinData.LON_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Only the file name is stored in the form data. The bitmap itself is used just
				// for display.
				JsonForm.storeData("siu_tcu", "value1", tag, imgSrc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Example: imgSrc "a.jpg" gives the path "<image path>/a.jpg" with the labels "Lat :
			// 0.0" and "Lon : 0.0" when reading failed. A failed store above does not stop this
			// step.
			Bitmap b = PhotoProcessing.process(PhotoProcessing.getImagePath(getApplicationContext())
					+ File.separator + imgSrc, "Lat : " + checkInLat, "Lon : " + checkInLon);
			ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
			// Each attached page is searched, so every Gambar with a matching key on those pages
			// gets the photo.
			for (int i = 0; i < viewPager.getChildCount(); i++) {
				showPhoto(viewPager.getChildAt(i), tag, b, imgSrc);
			}
		} else {
			// Any other result ends here, including a cancelled or failed photo, and still shows
			// the scan wording.
			Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/** Gives every Gambar bound to key the new photo and its file name. */
	private void showPhoto(View vg, String key, Bitmap b, String value) {
		// Walks the view tree depth first. A Gambar is tested before the ViewGroup branch, and
		// non-group views simply end the recursion.
		if (vg instanceof Gambar) {
			if (key.equals(((Gambar) vg).getKey())) {
				((Gambar) vg).setImageBitmap(b);
				// The view's tag holds the file name that goes with the shown bitmap.
				vg.setTag(value);
			}
		} else if (vg instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vg).getChildCount(); i++) {
				showPhoto(((ViewGroup) vg).getChildAt(i), key, b, value);
			}
		}
	}
	
	/**
	 * Returns true for the items handled here. Anything else is passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemToReturn = true;
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		Intent i;
		// Handle action buttons
		switch (item.getItemId()) {
			// The dialog's Email button opens a share chooser, pre-filled with the support
			// recipient and subject. Close only dismisses the dialog.
			case R.id.support_menu:
				View layout = getLayoutInflater().inflate(R.layout.support_layout, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setView(layout);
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
			case R.id.about:
				View aboutLayout = getLayoutInflater().inflate(R.layout.about_layout, null);
				AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(
						this);
				aboutBuilder.setView(aboutLayout);
				aboutBuilder.setPositiveButton("OK", null);
				AlertDialog aboutDialog = aboutBuilder.create();
				aboutDialog.show();
	            break;        	
			// Saves whatever the form holds now, with no completeness check.
			case R.id.draft:
				JsonForm.saveToDraft(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Saved to draft", Toast.LENGTH_LONG).show();
				break;
			case R.id.submit_form:
				try {
					// Uses the strict check (true). submit() only starts the confirmation dialog,
					// nothing is uploaded yet.
					if (JsonForm.isFormComplete(getApplicationContext(), true, __tech_id)) {
						submit();
					} else {
						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			case R.id.rbs_atp_logout:
				// Unregistering runs off the main thread. Any failure is only logged, and logout
				// goes ahead regardless.
				// Read now: the session is cleared below, before the task runs.
				final String regId = __session.getSessionString("registration_id", null);
				// A plain AsyncTask. Its onPostExecute is empty, so nothing waits on or reacts to
				// unregister finishing.
				AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {
		            @Override
		            protected Void doInBackground(Void... params) {
		                	try {
								PushNotification.unregister(getApplicationContext(), regId);
							} catch(Exception e) {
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
		        
		        // execute unregisterTask;
		        unregisterTask.execute(null, null, null);
				
				// The local session and all assignments are cleared without waiting for the
				// unregister task to finish.
				__session.logout();
				// All stored assignments are removed, not only the current one.
				TransactionDB.deleteAllAssignment();
				i = new Intent(getApplicationContext(), LoginActivity.class);
				// Clears the task's back stack so Back from the login screen cannot return to this
				// form.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
				break;
			// Unhandled items, such as home when the toggle did not consume it, go to the
			// framework.
			default:
				itemToReturn = super.onOptionsItemSelected(item);
				break;
		}
		return itemToReturn;
	}
	
	/**
	 * After logout the assignments were deleted before finish, so whatever getStatus returns then
	 * decides whether a draft is saved.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	  	// Uses the same session ids as onCreate, each -1 when missing.
	  	int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1),
	  			__session.getSessionLong("activity_id", -1));
	  	
	  	// A draft is saved on destroy only for statuses 1, 2, 3 and 8. This includes every
	  	// finish() from the drawer, menu or submit.
	  	if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
	  		JsonForm.saveToDraft(getApplicationContext());
	  	}
	}	
	
	/**
	 * Submission needs a typed confirmation. Zipping and upload start only after the user enters
	 * "ok".
	 */
	private void submit() {
		// Posted to the UI thread. Callers on that thread, such as onOptionsItemSelected, just
		// queue the dialog.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Prompting user to make sure
				
				View layout = getLayoutInflater().inflate(R.layout.confirm, null);
				// Final because the positive-button listener reads it after this method returns.
				final EditText confirm = (EditText) layout.findViewById(R.id.etconfirm);
				TextView confirmtv = (TextView) layout.findViewById(R.id.confimtv);
				
				confirmtv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
						
				// Building the dialog
				new AlertDialog.Builder(MainRBSSiuTcu.this).setView(layout)
				.setInverseBackgroundForced(true)
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Surrounding spaces are removed, so " ok " is accepted.
								String confirmText = confirm.getText().toString().trim();
								
								// After trimming, empty input gets its own message. Only lowercase
								// "ok" confirms, so "OK" counts as a wrong code.
								if (confirmText.length() == 0) {
									Toast.makeText(getApplicationContext(), "Anda belum memasukkan kode konfirmasi", Toast.LENGTH_SHORT).show();
								} else if (confirmText.equals("ok")) {
									
									// The try only covers creating and starting the task. Zip
									// failures come back through the task's Boolean result
									// instead.
									try {
										__Zip zip = new __Zip();
										zip.execute("");
									} catch (Exception e) {
										__popUpMessage("Upload gagal. Silahkan ulangi lagi");
									}
										
								} else {
									Toast.makeText(getApplicationContext(), "Kode konfirmasi salah", Toast.LENGTH_SHORT).show();
								}
								
							}
				}).setNegativeButton("Cancel", null).show();
			}
			
		});
		
	}
	
	// Customized dialog message
	private void __popUpMessage(String msg) {
		// A one-button dialog built on this activity, so it needs the activity to still be
		// showing.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainRBSSiuTcu.this);
		builder.setMessage(msg);
		builder.setPositiveButton("Close", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Only delegates. Back finishes the activity, so onDestroy may save a draft.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Zips off the UI thread behind a loading dialog that can't be cancelled. A true result
	 * finishes this screen and then calls JsonForm.submit.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {

		/**
		 * Set by the runnable posted from doInBackground, then read and cleared in onPostExecute.
		 */
		private AlertDialog __dialog;
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			// The loading dialog is posted to the UI thread, so zipping can begin before it is
			// shown.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View layout = getLayoutInflater().inflate(R.layout.loading_zip, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(MainRBSSiuTcu.this);
					builder.setView(layout);
					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});	
			
			// Zip before submission
			try {
				// Any other exception type is not caught here.
				JsonForm.zip(getApplicationContext());
			} catch (IOException e) {
				// An I/O or JSON failure while zipping returns false. onPostExecute then shows the
				// same "Form belum lengkap" toast as an incomplete form.
				return false;
			} catch (JSONException e) {
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// Dismissal and submission both happen only when the posted runnable has already set
			// __dialog.
			if (__dialog != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Posted again although onPostExecute already runs on the UI thread. It
						// still runs after the result handling below.
						__dialog.dismiss();
						__dialog = null;
					}
					
				});
					
				// false comes only from a zip I/O or JSON error.
				if (result) {
					try {
						// Close this activity
						finish();
						// finish() only schedules destruction, so this call still runs. onDestroy
						// may also save a draft, depending on status.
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
		
	};
	
}
