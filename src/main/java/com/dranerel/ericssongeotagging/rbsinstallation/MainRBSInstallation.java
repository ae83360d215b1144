/*
 * Shows the installation checklist form as action-bar tabs linked to a swipeable ViewPager. A side
 * drawer leads to the other form screens, and scanned QR codes and captured photos are stored into
 * the form data. onCreate reads the check-in state, location validity, ITC type and technology
 * from the Session and TransactionDB, and these values decide the title text, the drawer list and
 * which tabs are added. onTabSelected and onPageSelected keep tabs and pages in step. Submitting
 * runs JsonForm.isFormComplete, then a typed confirmation, then the Zip task, which calls
 * JsonForm.submit only after zipping succeeds.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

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
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class MainRBSInstallation extends FragmentActivity implements
	ActionBar.TabListener {
	/**
	 * Tab titles in fixed order. The tab filter in onCreate tests each title's index here (0–5,
	 * 13–14, 15–17), so reordering or inserting titles changes which tabs are shown.
	 */
	public static String tabs[] = new String[] { "General", "CHECKLIST RBS",
		"CHECKLIST RBS 2", "CHECKLIST RBS 3", "CHECKLIST RBS 4",
		"CHECKLIST RBS 5", "GROUNDING DAN LABEL", "ANTENNA SYSTEM",
		"KABINET", "INSTALLASI KABEL EKSTERNAL", "BATTERY BACKUP",
		"TEST OF SYSTEM ANTENNA", "TOOLS/EQUIPMENT FOR TEST",
		"ANTENNA SYSTEM MEASUREMENT", "ANTENNA SYSTEM MEASUREMENT 2",
		"SECTOR 1", "SECTOR 2", "SECTOR 3", "VOLTAGE TEST",
		"PENGUKURAN TEGANGAN BATTERY", "PENDING ITEMS" };
    
	/**
	 * Static, so it is shared by every instance and reassigned in each onCreate.
	 * onPrepareOptionsMenu, onActivityResult and onDestroy read assignment_id and activity_id
	 * through it.
	 */
	private static Session session;
	private ViewPager viewPager;
	private RBSInstallationTabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mDrawerTitles;
	/**
	 * 1 means checked in. If reading throws, it keeps its default 0 and is treated as not checked
	 * in by the title, the tab filter and drawer rows 3 to 6.
	 */
	private int isCheckin;
	/**
	 * Compared with CommonCons.ITC_UPGRADE to choose the drawer titles and to limit the tabs to
	 * the first six.
	 */
	private int itcType;
	/**
	 * Technology id from the session, with -1 as default, passed to every JsonForm.isFormComplete
	 * call.
	 */
	private long techId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rbs_atp_main);
		
		session = new Session(getApplicationContext());

		techId = session.getSessionLong(
				"technology", -1L);

		try {
			// Errors are only printed, so a failed read leaves isCheckin at 0.
			isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		itcType = TransactionDB.getItcType(session
				.getSessionLong("assignment_id", -1L), session
				.getSessionLong("activity_id", -1L));

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();

		/** Setting and show custom action bar */
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.custom_actionbar, null);

		TextView formTitle = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_title);

		TextView formDesc = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_desc);

		// Starts at 0, so a failed read while checked in shows "Loc. not valid".
		int isValid = 0;
			try {
				isValid = CheckinData.getCheckinData(session, CheckinData.NE_CODE,
						CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		

		// Three title states: green when checked in and valid, red when checked in but not valid,
		// and yellow when not checked in. Validity is only consulted after a check-in.
		if (isCheckin == 1) {
			if (isValid == 1) {
				formTitle.setText(Html
						.fromHtml("Installation - <font color='#00ff00'>Loc. valid</font>"));
			} else {
				formTitle.setText(Html
						.fromHtml("Installation - <font color='#ff0000'>Loc. not valid</font>"));
			}
		} else {
			formTitle
					.setText(Html
							.fromHtml("Installation - <font color='#ffff00'>Not checked in</font>"));
		}

		/** Set form description */
		Assignment assignment = TransactionDB.getAssignment(session
				.getSessionLong("assignment_id", -1L), session
				.getSessionLong("activity_id", -1L));
		
		// Builds "assignmentId - siteId - RBS". For example, assignment 4512 with site id "JKT01"
		// shows "4512 - JKT01 - RBS".
		formDesc.setText(session.getSessionLong(
				"assignment_id", -1L) + " - " + assignment.getSite_id()
				+ " - RBS");

		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		/** Pager adapter for the form tabs */
		mAdapter = new RBSInstallationTabsPagerAdapter(
				getSupportFragmentManager(), this);

		/** Getting options menu from strings.xml */
		if (itcType == CommonCons.ITC_UPGRADE) {
			// Both arrays feed the same switch in the click listener, so each row position must
			// mean the same action in both.
			mDrawerTitles = getResources().getStringArray(
					R.array.rbs_upgrade_options_menu);
		} else {
		mDrawerTitles = getResources().getStringArray(
				R.array.rbs_options_menu);
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		viewPager.setAdapter(mAdapter);
		// Tab navigation mode is set before the tab loop adds tabs.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is the row in mDrawerTitles, which comes from one of two string
				// arrays. Row 2 has no case and does nothing. Every screen change finishes this
				// activity, so it is not left on the back stack.
				switch (arg2) {
				case 0:
					Intent rbsConfigIntent = new Intent(
							getApplicationContext(), MainRBSConfig.class);
					MainRBSInstallation.this.startActivity(rbsConfigIntent);
					MainRBSInstallation.this.finish();
					break;
				case 1:
					Intent atpIntent = new Intent(getApplicationContext(),
							MainATP.class);
					MainRBSInstallation.this.startActivity(atpIntent);
					MainRBSInstallation.this.finish();
					break;
				case 3:
					// Rows 3 to 5 need a check-in and a complete form (second argument false)
					// before opening the next screen. Otherwise a popup shows the missing-item
					// text from IncompleteForm, or the not-checked-in message.
					if (isCheckin == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), false,
									techId)) {
								Intent i = new Intent(getApplicationContext(),
										MainRBSSiuTcu.class);
								MainRBSInstallation.this.startActivity(i);
								MainRBSInstallation.this.finish();
							} else {
								popUpMessage("Form belum lengkap. "
										+ IncompleteForm.getMessage(session));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						popUpMessage("Anda belum check in.");
					}
					break;
				case 4:
					if (isCheckin == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), false,
									techId)) {
								Intent i = new Intent(getApplicationContext(),
										MainRBSCapture.class);
								MainRBSInstallation.this.startActivity(i);
								MainRBSInstallation.this.finish();
							} else {
								popUpMessage("Form belum lengkap. "
										+ IncompleteForm.getMessage(session));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						popUpMessage("Anda belum check in.");
					}
					break;
				case 5:
					if (isCheckin == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), false,
									techId)) {
								Intent i = new Intent(getApplicationContext(),
										MainRBSEnclosure.class);
								MainRBSInstallation.this.startActivity(i);
								MainRBSInstallation.this.finish();
							} else {
								popUpMessage("Form belum lengkap. "
										+ IncompleteForm.getMessage(session));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						popUpMessage("Anda belum check in.");
					}
					break;
				case 6:
					if (isCheckin == 1) {
						try {
							// Row 6 runs the same check with true as the second argument, the same
							// flag the submit menu item uses, before opening SignatureActivity.
							if (JsonForm.isFormComplete(getApplicationContext(), true,
									techId)) {
								Intent i = new Intent(getApplicationContext(),
										SignatureActivity.class);
								MainRBSInstallation.this.startActivity(i);
								MainRBSInstallation.this.finish();
							} else {
								popUpMessage("Form belum lengkap. "
										+ IncompleteForm.getMessage(session));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						popUpMessage("Anda belum check in.");
					}
					break;
				case 7:
					// Row 7 only closes this screen and starts nothing.
					MainRBSInstallation.this.finish();
					break;
				}
			}

		});

		/** Navigation Drawer */
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				// Triggers onPrepareOptionsMenu, which re-evaluates the first two menu items from
				// the assignment status.
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		/** Setup the actionbar to behave like the app icon is a button */
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Same session key as techId, but with default 0 instead of -1. This copy is the one the
		// tab filter compares with TECH_GSM_ID.
		long tech_id = session.getSessionLong(
				"technology", 0L);

		/** Create action bar tabs based on form type */
		int i = 0;

		// i is the index in tabs. Not checked in, or upgrade: only indices 0–5 (General to
		// CHECKLIST RBS 5). Checked-in GSM: all but 15–17 (the three SECTOR tabs), giving 18 of
		// 21. Checked-in other technologies: all but 13–14 (both ANTENNA SYSTEM MEASUREMENT tabs),
		// giving 19.
		for (String tab_name : tabs) {
			if (isCheckin == 1) {
				if (itcType == CommonCons.ITC_UPGRADE) {
					if (i == 0 || i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
						actionBar.addTab(actionBar.newTab().setText(tab_name)
								.setTabListener(this));
					}
				} else {
				if (tech_id == CommonCons.TECH_GSM_ID) {
					if (i != 15 && i != 16 && i != 17) {
						actionBar.addTab(actionBar.newTab().setText(tab_name)
								.setTabListener(this));
					}
				} else {
					if (i != 13 && i != 14) {
						actionBar.addTab(actionBar.newTab().setText(tab_name)
								.setTabListener(this));
					}
				}
				}
			} else {
				if (i == 0 || i == 1 || i == 2 || i == 3 || i == 4 || i == 5) {
					actionBar.addTab(actionBar.newTab().setText(tab_name)
							.setTabListener(this));
				}
			}
			i++;
		}

		/** on swiping the viewpager make respective tab selected */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Swiping selects the tab at the same position. onTabSelected does the reverse.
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

	/** Called when invalidateOptionsMenu() is triggered */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Assignment assignment = TransactionDB.getAssignment(session
				.getSessionLong("assignment_id", -1L),
				session.getSessionLong("activity_id", -1L));

		// The first two items of the inflated menu are hidden once the assignment is submitted,
		// verified or partially submitted, and shown otherwise. Items are found by index, so their
		// order in the menu resource matters.
		if (assignment.getStatus() == CommonCons.SUBMITTED_CODE || assignment.getStatus() == CommonCons.VERIFIED_CODE || assignment.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE) {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		}

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's restored open or closed state after
		// onCreate.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes passed on to update its indicator.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/** QR-Codes and captured photos */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for request codes that are not the scanner's. That lets
		// the photo result (request 102) fall through to the next branch. A cancelled scan (no
		// contents) stores nothing.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);

		// Scan result: the value is stored under "installation"/"value1" with the key taken from
		// the "tag" extra of the Intent that started this activity, not from data. Only pager
		// children currently attached are refreshed through JsonForm.checkAllChild.
		if (scanningResult != null && scanningResult.getContents() != null) {
			Bundle bundle = getIntent().getExtras();
			String scanContent = scanningResult.getContents();

			try {
				JsonForm.storeData("installation", "value1",
						bundle.getString("tag"), scanContent);

				/** Refreshing form views with the scanned value */
				ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
				int vc = viewPager.getChildCount();
				for (int i = 0; i < vc; i++) {
					View v = viewPager.getChildAt(i);
					JsonForm.checkAllChild(v);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == CommonCons.PHOTO && resultCode == Activity.RESULT_OK) {
			String tag = session.getSessionString(
					"tag", "");
			String imgSrc = session.getSessionString(
					"img_src", "");
			
			// Defaults to 0.0 when the check-in coordinates cannot be read, giving "Lat : 0.0".
			double checkInLat = 0.0;
			try {
				checkInLat = CheckinData.getLatLon(session, CheckinData.NE_CODE,
						CheckinData.LAT_CODE);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			double checkInLon = 0.0;
			try {
				checkInLon = CheckinData.getLatLon(session, CheckinData.NE_CODE,
						CheckinData.LON_CODE);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// For example, a check-in latitude of -6.2 gives the label "Lat : -6.2".
			String lat = "Lat : " + String.valueOf(checkInLat);
			String lon = "Lon : " + String.valueOf(checkInLon);

			try {
				JsonForm.storeData("installation", "value1", tag, imgSrc);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Bitmap b = PhotoProcessing.process(PhotoProcessing
					.getImagePath(getApplicationContext())
					+ File.separator
					+ imgSrc, lat, lon);
			/** Displaying the captured photo in the matching Gambar views */
			ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
			int vc = viewPager.getChildCount();
			for (int i = 0; i < vc; i++) {
				View v = viewPager.getChildAt(i);
				checkAllChild(v, tag, b, imgSrc);
			}

		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Depth-first walk over a view tree. Each Gambar whose key equals key gets the bitmap and has
	 * its view tag set to value, and every match is updated, not only the first. A Gambar is
	 * tested before ViewGroup, so its own children are never visited.
	 */
	private void checkAllChild(final View vg, String key, Bitmap b,
			String value) {
		if (vg instanceof Gambar) {// if child is Gambar, check if its key
									// matches
			Gambar gbr = (Gambar) vg;
			if (key.equals(gbr.getKey())) {
				gbr.setImageBitmap(b);
				gbr.setTag(value);
			}
		} else if (vg instanceof ViewGroup) {// else if child is ViewGroup, go
												// deeper
			int vc = ((ViewGroup) vg).getChildCount();
			for (int i = 0; i < vc; i++) {
				View v = ((ViewGroup) vg).getChildAt(i);
				checkAllChild(v, key, b, value);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Lets the drawer toggle take the home-button tap first.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.support_menu:
			View supportView = getLayoutInflater()
					.inflate(R.layout.support_layout, null);

			AlertDialog.Builder supportBuilder = new AlertDialog.Builder(this);
			supportBuilder.setView(supportView);
			supportBuilder.setNeutralButton("Email",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent mailIntent = new Intent(Intent.ACTION_SEND);
							mailIntent.setType("text/plain");
							mailIntent.putExtra(Intent.EXTRA_EMAIL,
									new String[] {
										// recipients
										"tech-support@company.example" });

							mailIntent.putExtra(Intent.EXTRA_SUBJECT,
									"[Support m-ATPGeo]");

							startActivity(Intent.createChooser(mailIntent, ""));
						}
					});
			supportBuilder.setNegativeButton("Close", null);
			AlertDialog supportDialog = supportBuilder.create();
			supportDialog.show();
			break;
		case R.id.about:
			View aboutView = getLayoutInflater()
					.inflate(R.layout.about_layout, null);

			AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
			aboutBuilder.setView(aboutView);
			aboutBuilder.setPositiveButton("OK", null);
			AlertDialog aboutDialog = aboutBuilder.create();
			aboutDialog.show();
			break;
		case R.id.draft:
			// Saves the current form as a draft whatever the assignment status.
			JsonForm.saveToDraft(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Saved to draft",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.submit_form:
			try {
				// Only a form that passes the check with the true flag reaches submit(), which
				// still asks for confirmation.
				if (JsonForm.isFormComplete(getApplicationContext(), true, techId)) {
					submit();
				} else {
					popUpMessage("Form belum lengkap. "
							+ IncompleteForm.getMessage(session));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rbs_atp_logout:
			/** Unregister device (stop receiving push notification) */
			// Read now: the session is cleared below, before the task runs.
			final String regId = session.getSessionString("registration_id", null);
			// Runs unregistration off the main thread. Any exception is only logged, and logout
			// continues either way.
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

			// execute AsyncTask
			unregisterTask.execute(null, null, null);

			// Runs right after execute, without waiting for unregistration. The stored assignments
			// are deleted too.
			session.logout();
			TransactionDB.deleteAllAssignment();

			Intent loginIntent = new Intent(getApplicationContext(),
					LoginActivity.class);
			// Clearing the task stops Back from returning to this form after logout.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);

			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy. A draft is saved only while the status is pending, assigned,
		// checked in or rejected, so submitted or verified forms are left as they are.
		int status = TransactionDB.getStatus(session
				.getSessionLong("assignment_id", -1L), session
				.getSessionLong("activity_id", -1L));

		if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
				|| status == CommonCons.CHECKIN_CODE
				|| status == CommonCons.REJECTED_CODE) {
			JsonForm.saveToDraft(getApplicationContext());
		}
	}

	private void submit() {
		// Builds and shows the confirmation dialog on the UI thread. The typed text is trimmed and
		// compared case-sensitively: only "ok" starts the upload. Empty text and any other text
		// each show a toast, and the dialog closes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View view = getLayoutInflater().inflate(R.layout.confirm, null);
				final EditText confirm = (EditText) view
						.findViewById(R.id.etconfirm);
				final TextView confirmtv = (TextView) view
						.findViewById(R.id.confimtv);
				confirmtv
						.setText("Apakah Anda yakin? "
								+ "Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");

				new AlertDialog.Builder(
						MainRBSInstallation.this)
						.setView(view)
						.setInverseBackgroundForced(true)
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String confirmText = confirm.getText()
												.toString().trim();

										if (confirmText.equals(null)
												|| confirmText.equals("")
												|| confirmText.length() == 0) {
											Toast.makeText(
													getApplicationContext(),
													"Anda belum memasukkan kode konfirmasi",
													Toast.LENGTH_SHORT).show();
										} else {
											if (confirmText.equals("ok")) {

												try {
													// A new task is made on each confirmation, because
													// an AsyncTask instance can run only once.
													Zip zip = new Zip();
													zip.execute("");
												} catch (Exception e) {
													popUpMessage("Upload gagal. Silahkan ulangi lagi");
												}

											} else {
												Toast.makeText(
														getApplicationContext(),
														"Kode konfirmasi salah",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}

								}).setNegativeButton("Cancel", null).show();
			}
		});

	}

	/**
	 * Zips the form in the background with a non-cancelable loading dialog. On success it closes
	 * this screen and calls JsonForm.submit. On failure it shows a toast instead.
	 */
	private class Zip extends AsyncTask<String, String, Boolean> {
		private AlertDialog dialog;

		@Override
		protected Boolean doInBackground(String... arg0) {
			// doInBackground is off the UI thread, so the dialog is created and shown through
			// runOnUiThread. The dialog field is written there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final View view = getLayoutInflater().inflate(R.layout.loading_zip,
							null);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainRBSInstallation.this);
					builder.setView(view);

					dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});

			// An IOException or JSONException while zipping becomes false, which onPostExecute
			// turns into the toast.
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
		protected void onPostExecute(Boolean arg0) {
			// Dismissal and the result branches run only when the dialog field is set.
			if (dialog != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						dialog = null;
					}
				});
				if (arg0) {
					try {
						MainRBSInstallation.this.finish();
						// Runs after finish(). Errors from submitting are only printed.
						JsonForm.submit(getApplicationContext());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Form belum lengkap", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Simple message dialog with a Close button, used for the not-checked-in and incomplete-form
	 * messages.
	 */
	private void popUpMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
