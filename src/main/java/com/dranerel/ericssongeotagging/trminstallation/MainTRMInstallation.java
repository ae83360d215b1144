/*
 * Runs the TRM installation checklist screen. onCreate reads the assignment's status and the NE
 * and FE check-in flags from the session and local DB, then picks the page set and header for the
 * side named by trm_type, and links action-bar tabs to a ViewPager. A side drawer opens other
 * forms through Temporary, saving a draft first while the status still allows editing, and only
 * opens capture and signature after check-in and a complete form. The options menu handles logout,
 * two info dialogs, drafts and submission, which zips the form in a background task. All handlers
 * reuse the status and check-in values read once in onCreate.
 */
package com.dranerel.ericssongeotagging.trminstallation;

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
import com.dranerel.ericssongeotagging.adapter.SetData;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;

import java.io.IOException;

import org.json.JSONException;

public class MainTRMInstallation extends FragmentActivity implements
		ActionBar.TabListener {

	private ViewPager viewPager;
	private ActionBar actionBar;
	private TRMInstallationTabsPagerAdapter mAdapter;
	private String[] mDrawerTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Assignment status read once in onCreate from TransactionDB; it decides whether navigation
	 * and back-press save a draft, and is not refreshed while the activity lives.
	 */
	private int status;

	private Session __session;

	/**
	 * Check-in flags for the NE and FE sites, where 1 means checked in. If reading one throws, the
	 * field keeps its default 0, so the failure is treated as not checked in.
	 */
	private int __isCheckinNE;
	private int __isCheckinFE;

	/**
	 * Read from the session key trm_type; "fe" in any letter case selects the FE side, and any
	 * other value selects NE.
	 */
	public String trmType;

	/**
	 * Tab captions, added in this order; the pager adapter's pages are expected to line up with
	 * these indices, since tab and page positions are used interchangeably.
	 */
	public static String[] tabs = { "General", "Instalasi Antena and Aksesori Indoor", "Instalasi Unit Radio",
		"Kabel Radio/Coaxial", "Instalasi Indoor Secara Umum", "Instalasi Antena and Aksesori Outdoor", "Instalasi Unit Radio",
		"Kabel Radio/Coaxial", "Instalasi Outdoor Secara Umum", "Rangkuman Hasil" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rbs_atp_main);

		__session = new Session(getApplicationContext());

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		// Falls back to -1 for either id when the session lacks it; the same pair is used again
		// for the header and for the options menu.
		status = TransactionDB.getStatus(
				__session.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));
		String title = "Installation Checklist";

        trmType = __session.getSessionString("trm_type");

		// Stays -1 if the validity lookup throws, which the header shows as the red not-valid
		// label rather than the green valid one.
		int isValid = -1;

		try {
			__isCheckinNE = CheckinData.getCheckinData(__session,
					CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			__isCheckinFE = CheckinData.getCheckinData(__session,
					CheckinData.FE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Custom Action Bar
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		TextView formTitle = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_desc);
		Assignment assignment = TransactionDB.getAssignment(
				__session.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));

		// Only the side chosen here sets the header and the page set; both check-in flags are
		// still read above because the drawer and submit need both.
		if (trmType.equalsIgnoreCase("fe")) {
			try {
				isValid = CheckinData.getCheckinData(__session,
						CheckinData.FE_CODE, CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Checked in and validity 1 gives green, checked in with any other validity gives red,
			// and not checked in gives yellow with the reduced page set.
			if (__isCheckinFE == 1) {
				if (isValid == 1) {
					formTitle.setText(Html.fromHtml(title + " FE - "
							+ "<font color='#00ff00'>Loc. valid</font>"));
				} else {
					formTitle.setText(Html.fromHtml(title + " FE - "
							+ "<font color='#ff0000'>Loc. not valid</font>"));
				}
                // checked in at this site
				mAdapter = new TRMInstallationTabsPagerAdapter(
						getSupportFragmentManager(),
						SetData.getTRMInstallationPostCheckin());
			} else {
				formTitle.setText(Html.fromHtml(title + " FE - "
						+ "<font color='#ffff00'>Not checked in</font>"));
				// not yet checked in at this site
				mAdapter = new TRMInstallationTabsPagerAdapter(
						getSupportFragmentManager(),
						SetData.getTRMInstallationPreCheckin());
			}
			// Header line is the assignment id, the FE site id and the fixed label TRM, for
			// example 123 - SITE_FE - TRM.
			formDesc.setText(__session.getSessionLong(
					"assignment_id", -1)
					+ " - "
					+ assignment.getSite_id_fe()
					+ " - "
					+ "TRM");
		} else {
			try {
				isValid = CheckinData.getCheckinData(__session,
						CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (__isCheckinNE == 1) {
				if (isValid == 1) {
					formTitle.setText(Html.fromHtml(title + " NE - "
							+ "<font color='#00ff00'>Loc. valid</font>"));
				} else {
					formTitle.setText(Html.fromHtml(title + " NE - "
							+ "<font color='#ff0000'>Loc. not valid</font>"));
				}
                // checked in at this site
				mAdapter = new TRMInstallationTabsPagerAdapter(
						getSupportFragmentManager(),
						SetData.getTRMInstallationPostCheckin());
			} else {
				formTitle.setText(Html.fromHtml(title + " NE - "
						+ "<font color='#ffff00'>Not checked in</font>"));
				// not yet checked in at this site
				mAdapter = new TRMInstallationTabsPagerAdapter(
						getSupportFragmentManager(),
						SetData.getTRMInstallationPreCheckin());
			}
			// Same layout as the FE header but with the NE site id from getSite_id().
			formDesc.setText(__session.getSessionLong(
					"assignment_id", -1)
					+ " - "
					+ assignment.getSite_id()
					+ " - "
					+ "TRM");
		}

		// The title is blanked so only the custom view inflated above shows in the action bar.
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		mDrawerTitles = getResources().getStringArray(R.array.trm_options_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// The adapter must be set before tabs are added below, because adding the first tab fires
		// onTabSelected, which moves the pager.
		viewPager.setAdapter(mAdapter);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				Bundle extras;

				// Positions follow the order of R.array.trm_options_menu: 0 to 2 open NE forms, 3
				// is NE capture, 4 to 6 the same forms for FE, 7 FE capture, 8 signature, 9 back.
				// Reordering that array changes which branch runs.
				switch (position) {
				case 0:
					// A draft is saved only while the status is pending, assigned, checked in or
					// rejected; for any other status the form is left as stored before leaving.
					if (status == CommonCons.PENDING_CODE
							|| status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE
							|| status == CommonCons.REJECTED_CODE) {
						JsonForm
								.saveToDraft(MainTRMInstallation.this.getApplicationContext());
					}

					extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.NE);
					intent = new Intent(
							MainTRMInstallation.this.getApplicationContext(),
							Temporary.class);
					intent.putExtras(extras);
					// finish() runs before startActivity, so this screen leaves the back stack and
					// the chosen Temporary screen replaces it.
					finish();
					startActivity(intent);
					break;

				case 1:
					if (status == CommonCons.PENDING_CODE
							|| status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE
							|| status == CommonCons.REJECTED_CODE) {
						JsonForm
								.saveToDraft(MainTRMInstallation.this.getApplicationContext());
					}

					extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.ATP_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.NE);
					intent = new Intent(
							MainTRMInstallation.this.getApplicationContext(),
							Temporary.class);
					intent.putExtras(extras);
					finish();
					startActivity(intent);
					break;

				case 2:
					if (status == CommonCons.PENDING_CODE
							|| status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE
							|| status == CommonCons.REJECTED_CODE) {
						JsonForm
								.saveToDraft(MainTRMInstallation.this.getApplicationContext());
					}

					extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.NE);
					intent = new Intent(
							MainTRMInstallation.this.getApplicationContext(),
							Temporary.class);
					intent.putExtras(extras);
					finish();
					startActivity(intent);
					break;

				case 3:
					// Capture for NE needs both the NE check-in and a form that isFormComplete
					// accepts with false as its second argument; otherwise the user gets a popup
					// and stays here.
					if (__isCheckinNE == 1) {

						try {
							if (JsonForm
									.isFormComplete(
											MainTRMInstallation.this.getApplicationContext(),
											false,
											__session.getSessionLong(
													"technology", -1))) {
								if (status == CommonCons.PENDING_CODE
										|| status == CommonCons.ASSIGN_CODE
										|| status == CommonCons.CHECKIN_CODE
										|| status == CommonCons.REJECTED_CODE) {
									JsonForm
											.saveToDraft(MainTRMInstallation.this.getApplicationContext());
								}

								extras = new Bundle();
								extras.putInt(Temporary.KEY,
										Temporary.CAPTURE_CODE);
								extras.putInt(Temporary.KEY_NF, Temporary.NE);
								intent = new Intent(
										MainTRMInstallation.this
												.getApplicationContext(),
										Temporary.class);
								intent.putExtras(extras);
								finish();
								startActivity(intent);
							} else {
								// popup
								__popUpMessage("Form belum lengkap. "
										+ IncompleteForm
												.getMessage(__session));
							}
						} catch (JSONException e) {
							// A JSON or IO failure while checking completeness is only printed, so
							// the user sees no popup and stays on this screen.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						__popUpMessage("Anda belum check in di Site NE.");
					}

					break;

				case 4:
					if (status == CommonCons.PENDING_CODE
							|| status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE
							|| status == CommonCons.REJECTED_CODE) {
						JsonForm
								.saveToDraft(MainTRMInstallation.this.getApplicationContext());
					}

					extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.FE);
					intent = new Intent(
							MainTRMInstallation.this.getApplicationContext(),
							Temporary.class);
					intent.putExtras(extras);
					finish();
					startActivity(intent);
					break;

				case 5:
					if (status == CommonCons.PENDING_CODE
							|| status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE
							|| status == CommonCons.REJECTED_CODE) {
						JsonForm
								.saveToDraft(MainTRMInstallation.this.getApplicationContext());
					}

					extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.ATP_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.FE);
					intent = new Intent(
							MainTRMInstallation.this.getApplicationContext(),
							Temporary.class);
					intent.putExtras(extras);
					finish();
					startActivity(intent);
					break;

				case 6:
					if (status == CommonCons.PENDING_CODE
							|| status == CommonCons.ASSIGN_CODE
							|| status == CommonCons.CHECKIN_CODE
							|| status == CommonCons.REJECTED_CODE) {
						JsonForm
								.saveToDraft(MainTRMInstallation.this.getApplicationContext());
					}

					extras = new Bundle();
					extras.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
					extras.putInt(Temporary.KEY_NF, Temporary.FE);
					intent = new Intent(
							MainTRMInstallation.this.getApplicationContext(),
							Temporary.class);
					intent.putExtras(extras);
					finish();
					startActivity(intent);
					break;

				case 7:
					// FE capture applies the same rules as NE capture, but checks __isCheckinFE
					// and passes Temporary.FE.
					if (__isCheckinFE == 1) {

						try {
							if (JsonForm
									.isFormComplete(
											MainTRMInstallation.this.getApplicationContext(),
											false,
											__session.getSessionLong(
													"technology", -1))) {
								if (status == CommonCons.PENDING_CODE
										|| status == CommonCons.ASSIGN_CODE
										|| status == CommonCons.CHECKIN_CODE
										|| status == CommonCons.REJECTED_CODE) {
									JsonForm
											.saveToDraft(MainTRMInstallation.this.getApplicationContext());
								}

								extras = new Bundle();
								extras.putInt(Temporary.KEY,
										Temporary.CAPTURE_CODE);
								extras.putInt(Temporary.KEY_NF, Temporary.FE);
								intent = new Intent(
										MainTRMInstallation.this
												.getApplicationContext(),
										Temporary.class);
								intent.putExtras(extras);
								finish();
								startActivity(intent);
							} else {
								// popup
								__popUpMessage("Form belum lengkap. "
										+ IncompleteForm
												.getMessage(__session));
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
					// Signature needs both sites checked in and isFormComplete with true as its
					// second argument, the same check the submit menu item uses. No KEY_NF extra
					// is added for this screen.
					if (__isCheckinNE  == 1 && __isCheckinFE == 1) {
						try {
							if (JsonForm
									.isFormComplete(
											MainTRMInstallation.this.getApplicationContext(),
											true,
											__session.getSessionLong(
													"technology", -1))) {
								if (status == CommonCons.PENDING_CODE
										|| status == CommonCons.ASSIGN_CODE
										|| status == CommonCons.CHECKIN_CODE
										|| status == CommonCons.REJECTED_CODE) {
									JsonForm
											.saveToDraft(MainTRMInstallation.this.getApplicationContext());
								}

								extras = new Bundle();
								extras.putInt(Temporary.KEY,
										Temporary.SIGNATURE_CODE);

								intent = new Intent(
										MainTRMInstallation.this
												.getApplicationContext(),
										Temporary.class);
								intent.putExtras(extras);
								finish();
								startActivity(intent);
							} else {
								// popup
								__popUpMessage("Form belum lengkap. "
										+ IncompleteForm
												.getMessage(__session));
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
					// Goes through this class's onBackPressed, so the draft rule for back presses
					// applies here too.
					MainTRMInstallation.this.onBackPressed();
					break;
				}
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			// Rebuilding the options menu on open and close reruns onPrepareOptionsMenu, which
			// re-reads the assignment status.
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Counts tabs so that, without check-in, only index 0 is added; for example checkin 0 adds
		// just General, while checkin 1 adds all ten captions.
		int i = 0;

        int checkin;
        // Tab count follows only the side chosen by trmType, even though the drawer and submit
        // check both sides.
        if (trmType.equalsIgnoreCase("fe")) {
            checkin = __isCheckinFE;
        } else {
            checkin = __isCheckinNE;
        }

		// without check-in only the first tab is shown
		for (String tab_name : tabs) {
			// Any value other than 0 counts as checked in here, unlike the drawer, which compares
			// against 1.
			if (checkin == 0) {
				if (i == 0) {
					actionBar.addTab(actionBar.newTab().setText(tab_name)
							.setTabListener(this));
				}
			} else {
				actionBar.addTab(actionBar.newTab().setText(tab_name)
						.setTabListener(this));
			}
			i++;
		}

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Swiping the pager selects the matching tab, and onTabSelected moves the
						// pager to a tab, which keeps the two in step either way.
						actionBar.setSelectedNavigationItem(position);
					}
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
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the draft is saved after that for every
		// status except submitted and verified.
		super.onBackPressed();
		if (status != CommonCons.SUBMITTED_CODE
				&& status != CommonCons.VERIFIED_CODE) {
			JsonForm.saveToDraft(MainTRMInstallation.this
					.getApplicationContext());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Reads the assignment fresh from the DB each time the menu is prepared, unlike the status
		// field cached in onCreate.
		Assignment assignment = TransactionDB.getAssignment(
				__session.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));

		// Items 0 and 1 of R.menu.main_atp are hidden once the assignment is submitted, verified
		// or partly submitted; this depends on the item order in that menu file.
		if (assignment.getStatus() == CommonCons.SUBMITTED_CODE
				|| assignment.getStatus() == CommonCons.VERIFIED_CODE
				|| assignment.getStatus() == CommonCons.PARTIAL_SUBMITTED_CODE) {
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance, so tapping the home icon opens or closes the
		// drawer and consumes the event.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.rbs_atp_logout:
			// Unregistering runs in the background while logout continues at once. Errors are only
			// logged, and logout goes ahead either way.
			// Read now: the session is cleared below, before the task runs.
			final String regId = __session.getSessionString("registration_id", null);
			AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						PushNotification.unregister(getApplicationContext(), regId);
					} catch (Exception e) {
						Log.e("GCM_ERROR_ON",
								"LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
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

			// Clears the session and all stored assignments, then starts the login screen in a new
			// cleared task, so no earlier screen stays reachable by back.
			__session.logout();
			TransactionDB.deleteAllAssignment();
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return true;

		case R.id.support_menu:
			// Shows the support layout; the Email button opens a chooser for a plain-text send
			// intent with a fixed recipient and subject.
			View view = getLayoutInflater().inflate(R.layout.support_layout,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(view);

			builder.setNeutralButton("Email",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_EMAIL,
									new String[] { "support@helpdesk.example" });
							intent.putExtra(Intent.EXTRA_SUBJECT,
									"[Support m-ATPGeo]");
							startActivity(Intent.createChooser(intent, ""));
						}
					});

			builder.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
			return true;

		case R.id.about:
			View view2 = getLayoutInflater().inflate(R.layout.about_layout,
					null);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

			builder2.setView(view2);

			builder2.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			return true;

		// Saves a draft without checking status, unlike drawer navigation and back presses.
		case R.id.draft:
			JsonForm.saveToDraft(MainTRMInstallation.this.getApplicationContext());
			Toast.makeText(getApplicationContext(), "Saved to draft",
					Toast.LENGTH_LONG).show();
			return true;

		case R.id.submit_form:

			// Both sites must be checked in, meaning both flags equal 1, before the full
			// completeness check runs.
			if (__isCheckinNE == 1 && __isCheckinFE ==1) {
				try {
					if (JsonForm
							.isFormComplete(
									getApplicationContext(),
									true,
									__session.getSessionLong(
											"technology", -1))) {
						submit();
					} else {
						// popup
						__popUpMessage("Form belum lengkap. "
								+ IncompleteForm.getMessage(__session));
					}
				} catch (JSONException e) {
					// Only a JSON failure shows its message in a popup; an IO failure is just
					// printed and the user gets no feedback.
					e.printStackTrace();
					__popUpMessage(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				__popUpMessage("Anda harus check in di kedua Site terlebih dahulu");
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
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
	 * Shows a confirmation dialog; the form is zipped and submitted only when the user types ok
	 * and presses Confirm.
	 */
	private void submit() {
		runOnUiThread(new Runnable() {
			public void run() {
				View view = getLayoutInflater().inflate(R.layout.confirm, null);
				final EditText confirm = (EditText) view
						.findViewById(R.id.etconfirm);
				TextView confimtv = (TextView) view
						.findViewById(R.id.confimtv);
				confimtv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
				new AlertDialog.Builder(MainTRMInstallation.this).setView(view)
						.setInverseBackgroundForced(true)
						.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String confirmText = confirm.getText()
										.toString().trim();
								// After trim, an empty entry gets its own toast; for example an
								// input of only spaces becomes "" and the dialog closes without
								// submitting.
								if (confirmText.equals(null)
										|| confirmText.equals("")
										|| confirmText.length() == 0) {
									Toast.makeText(getApplicationContext(),
											"Anda belum memasukkan kode konfirmasi",
											Toast.LENGTH_SHORT).show();
									return;
								}

								// The match is exact and case sensitive after trimming: " ok "
								// passes, while "OK" or "okay" gets the wrong-code toast.
								if (confirmText.equals("ok")) {
									try {
										// A fresh task is made each time, since an AsyncTask
										// instance can run only once; the catch covers errors
										// thrown while starting it, not failures inside the task.
										__Zip zip = new __Zip();
										zip.execute("");
									} catch (Exception e) {
										__popUpMessage("Upload gagal. Silahkan ulangi lagi");
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"Kode konfirmasi salah",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}).setNegativeButton("Cancel", null).show();
			}
		});
	}

	/**
	 * Shows a plain message with a Close button that only dismisses it; used for every blocking
	 * message on this screen.
	 */
	private void __popUpMessage(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message);

		builder.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Zips the form in the background behind a modal progress dialog, then on success finishes
	 * this screen and submits the form.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {
		private AlertDialog __dialog = null;

		@Override
		protected Boolean doInBackground(String... params) {
			// The dialog is built on the UI thread by a posted runnable, so __dialog is set only
			// once that runnable has run, while zipping goes on in the background.
			runOnUiThread(new Runnable() {
				public void run() {
					View view = getLayoutInflater().inflate(
							R.layout.loading_zip, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainTRMInstallation.this);
					builder.setView(view);
					__dialog = builder.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});

			try {
				JsonForm.zip(MainTRMInstallation.this.getApplicationContext());
			} catch (IOException | JSONException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// All result handling, the toast included, sits inside this null check, so it runs
			// only if the posted runnable has already assigned __dialog.
			if (__dialog != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});

				if (result) {
					try {
						// The activity is finished before JsonForm.submit is called, and submit
						// failures are only printed, so the user gets no message on this path.
						MainTRMInstallation.this.finish();
						JsonForm.submit(MainTRMInstallation.this
								.getApplicationContext());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							MainTRMInstallation.this.getApplicationContext(),
							"Form belum lengkap", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
