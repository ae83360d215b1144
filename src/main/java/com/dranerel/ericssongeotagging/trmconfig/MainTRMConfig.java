/*
 * Runs a tabbed configuration form screen for one assignment and activity, both read from the
 * session, showing the NE or FE side by the stored trm_type. onCreate reads the assignment status
 * and both check-in flags once, builds a custom action-bar header, and links five action-bar tabs
 * and a ViewPager both ways. It also fills a navigation drawer whose entries save a draft when the
 * status allows, close this screen and hand off to Temporary with a section code and side. The
 * options menu saves drafts, shows info dialogs, logs out and submits. Submitting needs check-in
 * at both sites, a complete form and a typed "ok", then zips the form in the background before
 * sending it.
 */
package com.dranerel.ericssongeotagging.trmconfig;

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
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;

import java.io.IOException;

import org.json.JSONException;

/**
 * Acts as its own tab listener, so the tabs added in onCreate call back into onTabSelected to move
 * the pager.
 */
public class MainTRMConfig extends FragmentActivity implements ActionBar.TabListener {

	/** Definition tab name **/
	public static String[] tabs = {"General", "Transmission", "Radio and Antenna", "Indoor Equipment", "Power Consumption"};
	/**
	 * Compared with "fe" ignoring case: "fe" or "FE" selects the FE header and site id, and any
	 * other value selects NE.
	 */
	public String trmType;
	private ViewPager viewPager;
	private TRMConfigTabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	
	/**
	 * Read once in onCreate and not refreshed, so the drawer entries and onBackPressed decide
	 * draft saving on this snapshot, while onPrepareOptionsMenu reloads the status each time.
	 */
	int status;
	
	/**
	 * A value of 1 means checked in at that site. If a lookup throws, the field keeps Java's
	 * default 0 and the site counts as not checked in for the drawer and submit gates.
	 */
	private int __isCheckinNE, __isCheckinFE;
	private Session __session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rbs_atp_main);
		
		__session = new Session(getApplicationContext());
		
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		
		// A missing assignment_id or activity_id is passed on as -1, and every lookup here uses
		// the same pair of session keys.
		status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		String title = "Configuration";
		trmType = __session.getSessionString("trm_type");
		// Stays -1 when the validity lookup throws, which shows as "not valid" when the site is
		// checked in, since only exactly 1 counts as valid.
		int isValid = -1;
		
		try {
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
		
		// The custom header replaces the plain title, which is cleared below, so the title text
		// and the assignment line both come from this inflated layout.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		
		TextView formTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout.findViewById(R.id.actionbar_desc);
		
		// Loaded here only for the site id in the description line, taken from the FE or NE field
		// to match the side shown.
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		
		if (trmType.equalsIgnoreCase("fe")) {
			try {
				isValid = CheckinData.getCheckinData(__session, CheckinData.FE_CODE, CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Three header states: not checked in, or checked in and then split by the validity
			// flag into valid or not valid, each in its own font color.
			if (__isCheckinFE == 1) { // checked in
				if (isValid == 1) {
					formTitle.setText(Html.fromHtml(title + " FE - " + "<font color='#00ff00'>Loc. valid</font>"));
				} else {
					formTitle.setText(Html.fromHtml(title + " FE - " + "<font color='#ff0000'>Loc. not valid</font>"));
				}
			} else {
				formTitle.setText(Html.fromHtml(title + " FE - " + "<font color='#ffff00'>Not checked in</font>"));
			}
			// Description reads as assignment id, site id and "TRM", for example 42 - <site id> -
			// TRM.
			formDesc.setText(__session.getSessionLong("assignment_id", -1) + " - " + assignment.getSite_id_fe() + " - TRM");
		} else {
			try {
				isValid = CheckinData.getCheckinData(__session, CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (__isCheckinNE == 1) { // checked in
				if (isValid == 1) {
					formTitle.setText(Html.fromHtml(title + " NE - " + "<font color='#00ff00'>Loc. valid</font>"));
				} else {
					formTitle.setText(Html.fromHtml(title + " NE - " + "<font color='#ff0000'>Loc. not valid</font>"));
				}
			} else {
				formTitle.setText(Html.fromHtml(title + " NE - " + "<font color='#ffff00'>Not checked in</font>"));
			}
			formDesc.setText(__session.getSessionLong("assignment_id", -1) + " - " + assignment.getSite_id() + " - TRM");
		}
		
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		
		// The pager adapter is built before the tabs are added, so each tab index set later maps
		// to a page of this adapter.
		mAdapter = new TRMConfigTabsPagerAdapter(getSupportFragmentManager());
		mDrawerTitles = getResources().getStringArray(R.array.trm_options_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		viewPager.setAdapter(mAdapter);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Drawer rows come from the trm_options_menu string array, and the switch below acts by
		// row index, so that array's order must match cases 0 to 9.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cases 0-2 and 4-6 open sections without checks, NE first and then FE. Cases 3
				// and 7 open capture only after the side's check-in and a form check with false.
				// Case 8 opens the signature only after both check-ins and a form check with true.
				// Case 9 acts like Back.
				switch (position) {
				case 0:
					// A draft is saved only for the pending, assign, checkin and rejected
					// statuses, so forms in other states are left untouched when the user moves
					// away.
					if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE 
							|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
						JsonForm.saveToDraft(getApplicationContext());
					}
					Bundle bundle0 = new Bundle();
					bundle0.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
					bundle0.putInt(Temporary.KEY_NF, Temporary.NE);
					Intent iConfig = new Intent(getApplicationContext(), Temporary.class);
					iConfig.putExtras(bundle0);
					// This screen is finished before Temporary starts, so Back from the next
					// screen does not return here.
					finish();
					startActivity(iConfig);
					break;
				case 1:
					if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
						JsonForm.saveToDraft(getApplicationContext());
					}
					Bundle bundle1 = new Bundle();
					bundle1.putInt(Temporary.KEY, Temporary.ATP_CODE);
					bundle1.putInt(Temporary.KEY_NF, Temporary.NE);
					Intent iATP = new Intent(getApplicationContext(), Temporary.class);
					iATP.putExtras(bundle1);
					finish();
					startActivity(iATP);
					break;
				case 2:
					if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
						JsonForm.saveToDraft(getApplicationContext());
					}
					Bundle bundle2 = new Bundle();
					bundle2.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
					bundle2.putInt(Temporary.KEY_NF, Temporary.NE);
					Intent iInstallation = new Intent(getApplicationContext(), Temporary.class);
					iInstallation.putExtras(bundle2);
					finish();
					startActivity(iInstallation);
					break;
				case 3:
					// The NE check-in flag is checked before the form, so an NE site that is not
					// checked in gets the check-in message even when the form is complete.
					if (__isCheckinNE == 1) {
						try {
							// Passes false for the second argument, unlike the signature entry and
							// submit, which pass true. The technology value comes from the
							// session, defaulting to -1.
							if (JsonForm.isFormComplete(getApplicationContext(), false, __session.getSessionLong("technology", -1))) {
								if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
										|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle bundle3 = new Bundle();
								bundle3.putInt(Temporary.KEY, Temporary.CAPTURE_CODE);
								bundle3.putInt(Temporary.KEY_NF, Temporary.NE);
								Intent iCapture = new Intent(getApplicationContext(), Temporary.class);
								iCapture.putExtras(bundle3);
								finish();
								startActivity(iCapture);
							} else {
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						__popUpMessage("Anda belum check in di Site NE.");
					}
					break;
				case 4:
					if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
						JsonForm.saveToDraft(getApplicationContext());
					}
					Bundle bundle4 = new Bundle();
					bundle4.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
					bundle4.putInt(Temporary.KEY_NF, Temporary.FE);
					Intent iFeConfig = new Intent(getApplicationContext(), Temporary.class);
					iFeConfig.putExtras(bundle4);
					finish();
					startActivity(iFeConfig);
					break;
				case 5:
					if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
						JsonForm.saveToDraft(getApplicationContext());
					}
					Bundle bundle5 = new Bundle();
					bundle5.putInt(Temporary.KEY, Temporary.ATP_CODE);
					bundle5.putInt(Temporary.KEY_NF, Temporary.FE);
					Intent iFeATP = new Intent(getApplicationContext(), Temporary.class);
					iFeATP.putExtras(bundle5);
					finish();
					startActivity(iFeATP);
					break;
				case 6:
					if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
						JsonForm.saveToDraft(getApplicationContext());
					}
					Bundle bundle6 = new Bundle();
					bundle6.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
					bundle6.putInt(Temporary.KEY_NF, Temporary.FE);
					Intent iFeInstallation = new Intent(getApplicationContext(), Temporary.class);
					iFeInstallation.putExtras(bundle6);
					finish();
					startActivity(iFeInstallation);
					break;
				case 7:
					// Same gate as case 3 but on the FE check-in flag, and it sends Temporary.FE
					// as the side.
					if (__isCheckinFE == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), false, __session.getSessionLong("technology", -1))) {
								if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
										|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle bundle7 = new Bundle();
								bundle7.putInt(Temporary.KEY, Temporary.CAPTURE_CODE);
								bundle7.putInt(Temporary.KEY_NF, Temporary.FE);
								Intent iFeCapture = new Intent(getApplicationContext(), Temporary.class);
								iFeCapture.putExtras(bundle7);
								finish();
								startActivity(iFeCapture);
							} else {
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						__popUpMessage("Anda belum check in di Site FE.");
					}
					break;
				case 8:
					// Both sites must be checked in, as for submit, before the full form check
					// runs. This intent carries no side key, only the section code.
					if (__isCheckinNE == 1 && __isCheckinFE == 1) {
						try {
							if (JsonForm.isFormComplete(getApplicationContext(), true, __session.getSessionLong("technology", -1))) {
								if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE
										|| status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle bundle8 = new Bundle();
								bundle8.putInt(Temporary.KEY, Temporary.SIGNATURE_CODE);
								Intent iSignature = new Intent(getApplicationContext(), Temporary.class);
								iSignature.putExtras(bundle8);
								finish();
								startActivity(iSignature);
							} else {
								__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						__popUpMessage("Anda harus check in di kedua Site terlebih dahulu.");
					}
					break;
				case 9:
					// Goes through the overridden onBackPressed, so this row also saves a draft
					// unless the status is submitted or verified.
					onBackPressed();
					break;
				default:
					break;
				}
			}
		});
		
		// Refreshes the options menu whenever the drawer opens or closes, so onPrepareOptionsMenu
		// re-checks the assignment status.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}
				
			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Tabs are added in array order, so tab position i selects pager page i in onTabSelected.
		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name).
					setTabListener(this));
		}

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the selected tab in step when the user swipes pages, the opposite
				// direction to onTabSelected.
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
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after the activity has restored its state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to the drawer toggle so its indicator matches the new
		// configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Unlike the drawer entries, this saves for every status except submitted and verified,
		// for example a partially submitted one.
		if (status != CommonCons.SUBMITTED_CODE && status != CommonCons.VERIFIED_CODE) {
			JsonForm.saveToDraft(getApplicationContext());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Reloaded on each menu preparation rather than using the status field, so the menu
		// reflects status changes made after onCreate.
		Assignment assignment = TransactionDB.getAssignment(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));

		// The first two items of the inflated menu are shown only while the assignment is not
		// submitted, verified or partially submitted, and hidden otherwise.
		if (assignment.getStatus() != CommonCons.SUBMITTED_CODE && 
				assignment.getStatus() != CommonCons.VERIFIED_CODE && 
				assignment.getStatus() != CommonCons.PARTIAL_SUBMITTED_CODE) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		} else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private String[] mDrawerTitles;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Drawer icon taps are consumed first, so they never reach the switch below.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch(item.getItemId()) {
		case R.id.about:
			View v_about = getLayoutInflater().inflate(R.layout.about_layout, null);

			AlertDialog.Builder builder_about = new AlertDialog.Builder(this);
			builder_about.setView(v_about);
			builder_about.setPositiveButton("OK", null);

			AlertDialog dialog_about = builder_about.create();
			dialog_about.show();
			return true;			
		case R.id.support_menu:
			View v_support = getLayoutInflater().inflate(R.layout.support_layout, null);

			AlertDialog.Builder builder_support = new AlertDialog.Builder(this);
			builder_support.setView(v_support);
			builder_support.setNeutralButton("Email", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@helpdesk.example"});
					email.putExtra(Intent.EXTRA_SUBJECT, "[Support m-ATPGeo]");
					startActivity(Intent.createChooser(email, ""));
				}
			});
			builder_support.setNegativeButton("Close", null);

			AlertDialog dialog_support = builder_support.create();
			dialog_support.show();
			return true;
		// Saves without any status check, unlike the drawer entries and Back.
		case R.id.draft:
			JsonForm.saveToDraft(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Saved to draft", Toast.LENGTH_LONG).show();
			return true;
		case R.id.submit_form:

			// The check-in flags are checked first, then the full form (true), and only then does
			// submit() ask for confirmation. A JSON error is shown to the user, while an IO error
			// is only printed.
			if (__isCheckinNE == 1 && __isCheckinFE == 1) {
				try {
					if (JsonForm.isFormComplete(getApplicationContext(), true, __session.getSessionLong("technology", -1))) {
						submit(); 
					} else {
						__popUpMessage("Form belum lengkap. " + IncompleteForm.getMessage(__session));
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					__popUpMessage(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				__popUpMessage("Anda harus check in di kedua Site terlebih dahulu");
			}

			return true;
		case R.id.rbs_atp_logout:

			// The unregister call runs off the UI thread and its failures are only logged. Logout
			// carries on right after execute() without waiting for this task.
			// Read now: the session is cleared below, before the task runs.
			final String regId = __session.getSessionString("registration_id", null);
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

			// The session is cleared and all stored assignments deleted before LoginActivity
			// starts. The flags clear the task so Back cannot return to this screen.
			__session.logout();
			TransactionDB.deleteAllAssignment();

			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * The pager follows the tab by position, and the pager listener above moves the tab back, so
	 * the two stay matched either way.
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

	/**
	 * Background step of submission: shows a loading dialog that cannot be dismissed, zips the
	 * form off the UI thread, then on success finishes the screen and submits. Returns false when
	 * zipping throws an IO or JSON error.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {
		private AlertDialog __dialog;
		@Override
		protected Boolean doInBackground(String... params) {

			// doInBackground runs off the UI thread, so the dialog is built and shown through
			// runOnUiThread. __dialog is set only once that Runnable has run.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					View v = getLayoutInflater().inflate(R.layout.loading_zip, null);

					AlertDialog.Builder builder = new AlertDialog.Builder(MainTRMConfig.this);
					builder.setView(v);

					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});
			
			boolean result = false;
			try {
				// result becomes true only if zip returns without throwing. Any IO or JSON failure
				// yields false and the incomplete-form toast.
				JsonForm.zip(getApplicationContext());
				result = true;
			} catch (IOException e) {
				result = false;
			} catch (JSONException e) {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Both dismissing the dialog and the submit step run only when __dialog was set by the
			// posted Runnable.
			if (__dialog != null) {

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});
				// On success the screen finishes and JsonForm.submit runs with the application
				// context. Its errors are only printed.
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
	
	/**
	 * Shows a confirmation dialog with a text field. Only the exact text "ok" after trimming
	 * starts the __Zip task, an empty field or any other text shows a short toast, and Cancel does
	 * nothing.
	 */
	private void submit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				View v = getLayoutInflater().inflate(R.layout.confirm, null);
				final EditText confirm = (EditText) v.findViewById(R.id.etconfirm);
				TextView confimtv = (TextView) v.findViewById(R.id.confimtv);
				confimtv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");

				new AlertDialog.Builder(MainTRMConfig.this)
				.setView(v)
				.setInverseBackgroundForced(true)
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed, so " ok " passes, but the check is case-sensitive, so "OK" gets
						// the wrong-code toast.
						String confirmText = confirm.getText().toString().trim();
						if (confirmText.equals(null) || confirmText.equals("") || confirmText.length() == 0) {
							Toast.makeText(getApplicationContext(), "Anda belum memasukkan kode konfirmasi", Toast.LENGTH_SHORT).show();
						} else {
							if (confirmText.equals("ok")) {

								try {
									// Each confirm creates a new task, because an AsyncTask
									// instance can only be executed once. A failure to start shows
									// the upload-failed popup.
									__Zip zip  = new __Zip();
									zip.execute("");
								} catch (Exception e) {
									__popUpMessage("Upload gagal. Silahkan ulangi lagi");	
								}
							} else {
								Toast.makeText(getApplicationContext(), "Kode konfirmasi salah", Toast.LENGTH_SHORT).show();
							}
						}
					}
				})
				.setNegativeButton("Cancel", null).show();
			}
		});
	}

	/**
	 * Shared one-button message dialog for the drawer and submit gates. Close just dismisses it.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainTRMConfig.this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
