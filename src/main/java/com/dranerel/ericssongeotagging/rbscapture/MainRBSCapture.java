/*
 * Runs the capture step of an assignment's RBS form: a swipeable set of numbered pages with
 * matching action-bar tabs, plus a side drawer that leads to the other RBS sections. Most moves
 * forward first check that the site is checked in and that JsonForm reports the form complete.
 * Camera results are stamped with the check-in coordinates, stored in JsonForm and shown on every
 * matching Gambar view on attached pages. Submitting asks the user to type a confirmation, then
 * __Zip zips the form in the background and calls JsonForm.submit. The session's assignment_id and
 * activity_id select the assignment for each database read.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import android.app.ActionBar;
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
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;
import com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Acts as its own tab listener so tabs and pager stay in step: selecting a tab moves the pager,
 * and changing the page selects the tab at the same position.
 */
public class MainRBSCapture extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Static, but replaced with a new Session on each onCreate; callbacks and the inner __Zip task
	 * read the assignment, activity, photo tag and image name through it.
	 */
	private static Session __session;
	/**
	 * Labels for the 40 tabs that onCreate adds when the form is neither an upgrade nor LTE;
	 * onCreate builds its own labels with String.valueOf rather than reading this array.
	 */
	public static String[] tabs = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
			"31", "32", "33", "34", "35", "36", "37", "38", "39", "40" };

	/**
	 * Labels for the 37 tabs used for a non-upgrade LTE form, which has three pages fewer than the
	 * default.
	 */
	public static String[] tabsLte = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
			"31", "32", "33", "34", "35", "36", "37" };

	private ViewPager viewPager;
	private ActionBar actionBar;
	private CaptureTabsPagerAdapter mAdapter;
	private String[] mDrawerTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * 1 means checked in; it stays 0 when reading check-in data throws, and the title and the
	 * drawer gates then treat the site as not checked in.
	 */
	private int __isCheckin;
	/**
	 * Technology id from the session, or -1 when absent; it picks the tab count and is passed to
	 * every JsonForm.isFormComplete call.
	 */
	private long __tech_id;
	/**
	 * Chooses both the drawer menu array and the number of tabs; CommonCons.ITC_UPGRADE selects
	 * the shorter layout.
	 */
	private int __itcType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rbs_atp_main);

		/**** Global definition ****/
		__session = new Session(getApplicationContext());
		__tech_id = __session.getSessionLong("technology", -1L);
		/***************************/

		try {
			// Read before the action-bar title is built, because the title text depends on it.
			__isCheckin = CheckinData.getCheckinData(__session,
					CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Initialization
		__itcType = TransactionDB.getItcType(
				__session.getSessionLong("assignment_id", -1L),
				__session.getSessionLong("activity_id", -1L));

		// Static JsonForm setting, made before the pager adapter is created and builds any page.
		JsonForm.setPreCapture(false);
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		// Inflated with no parent; it only becomes visible once it is set as the action bar's
		// custom view further down.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		TextView formTitle = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_desc);

		// Starts at 0, so a failed read shows the red "not valid" title for a checked-in site.
		int isValid = 0;
		try {
			isValid = CheckinData.getCheckinData(__session,
					CheckinData.NE_CODE, CheckinData.VALIDITY_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Three outcomes: checked in and valid gives green, checked in but not valid gives red,
		// not checked in gives yellow whatever isValid holds.
		if (__isCheckin == 1) {
			if (isValid == 1) {
				formTitle
						.setText(Html
								.fromHtml("Capture - <font color='#00ff00'>Loc. valid</font>"));
			} else {
				formTitle
						.setText(Html
								.fromHtml("Capture - <font color='#ff0000'>Loc. not valid</font>"));
			}
		} else {
			formTitle
					.setText(Html
							.fromHtml("Capture - <font color='#ffff00'>Not checked in</font>"));
		}

		// Looked up with the same session ids as __itcType; with no ids stored both are -1, and
		// the description would read "-1 - <site id> - RBS".
		Assignment assignment = TransactionDB.getAssignment(
				__session.getSessionLong("assignment_id", -1L),
				__session.getSessionLong("activity_id", -1L));
		formDesc.setText(__session.getSessionLong("assignment_id", -1L) + " - "
				+ assignment.getSite_id() + " - RBS");

		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// The adapter decides how many pages exist; tab positions are passed straight to the
		// pager, so the tab counts added below are meant to match it.
		mAdapter = new CaptureTabsPagerAdapter(getApplicationContext(),
				getSupportFragmentManager());

		// The same drawer switch below serves both arrays, so a position opens the same screen
		// whichever titles are shown.
		if (__itcType == CommonCons.ITC_UPGRADE) {
			mDrawerTitles = getResources().getStringArray(
					R.array.rbs_upgrade_options_menu);
		} else {
			mDrawerTitles = getResources().getStringArray(
					R.array.rbs_options_menu);
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		viewPager.setAdapter(mAdapter);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));

		// Each branch that opens another section also calls finish, so this capture screen is not
		// kept on the back stack.
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions index into mDrawerTitles, whose array depends on itcType. Position 4,
				// and any position above 7, has no case and does nothing.
				switch (position) {
				// Cases 0 to 2 open their sections without any check-in or completeness check.
				case 0:
					Intent configIntent = new Intent(getApplicationContext(),
							MainRBSConfig.class);
					startActivity(configIntent);
					finish();
					break;

				case 1:
					Intent atpIntent = new Intent(getApplicationContext(),
							MainATP.class);
					startActivity(atpIntent);
					finish();
					break;

				case 2:
					Intent rbsInstallIntent = new Intent(
							getApplicationContext(), MainRBSInstallation.class);
					startActivity(rbsInstallIntent);
					finish();
					break;

				// Needs check-in and a complete form (checked with false as the second argument).
				// When incomplete, the popup appends IncompleteForm's detail to the message; a
				// JSON or IO error is only printed, and the user sees nothing.
				case 5:
					if (__isCheckin == 1) {
						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), false, __tech_id)) {
								Intent encIntent = new Intent(
										getApplicationContext(),
										MainRBSEnclosure.class);
								startActivity(encIntent);
								finish();
							} else {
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
						__popUpMessage("Anda belum check in.");
					}
					break;

				// Same gate as case 5, but it opens the SIU/TCU section.
				case 3:
					if (__isCheckin == 1) {
						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), false, __tech_id)) {
								Intent encIntent = new Intent(
										getApplicationContext(),
										MainRBSSiuTcu.class);
								startActivity(encIntent);
								finish();
							} else {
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
						__popUpMessage("Anda belum check in.");
					}
					break;

				// Unlike cases 3 and 5, this passes true to isFormComplete before opening the
				// signature screen, the same argument the submit menu uses.
				case 6:
					if (__isCheckin == 1) {
						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), true, __tech_id)) {
								Intent intent = new Intent(
										getApplicationContext(),
										SignatureActivity.class);
								startActivity(intent);
								finish();
							} else {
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
						__popUpMessage("Anda belum check in.");
					}
					break;

				case 7:
					finish();
					break;
				}

			}
		});

		// Opening or closing the drawer invalidates the options menu, so onPrepareOptionsMenu runs
		// again and re-reads the assignment status.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// Tab count: an upgrade form gets 10 tabs whatever the technology; otherwise an LTE form
		// gets 37 and any other technology 40. For example, a non-upgrade form with tech id
		// TECH_LTE_ID shows tabs "1" to "37".
		if (__itcType == CommonCons.ITC_UPGRADE) {
			for (int i = 1; i <= 10; i++) {
				actionBar
						.addTab(actionBar.newTab().setText(String.valueOf(i))
								.setTabListener(this));
			}
		} else {
			if (__tech_id != CommonCons.TECH_LTE_ID) {
				for (int i = 1; i <= 40; i++) {
					actionBar.addTab(actionBar.newTab()
							.setText(String.valueOf(i)).setTabListener(this));
				}
			} else {
				for (int i = 1; i <= 37; i++) {
					actionBar.addTab(actionBar.newTab()
							.setText(String.valueOf(i)).setTabListener(this));
				}
			}
		}
		// A swipe selects the matching tab, which calls onTabSelected and sets the pager to the
		// page it already shows, so the tabs follow swipes.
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
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// Shown on every onCreate, after the layout, tabs and listeners are set up.
		__showNotif();

	}

	private void __showNotif() {
		View view = getLayoutInflater().inflate(R.layout.capture_notification,
				null);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(view);
		alert.setPositiveButton("OK", null);
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Syncs the drawer indicator with the drawer's open or closed state only after the activity
	 * has finished restoring.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * Forwards configuration changes so the drawer toggle can update its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Runs on each menu preparation and queries the database each time. Items 0 and 1 are found by
	 * index, so they depend on the item order in R.menu.main_atp. They are hidden once the
	 * assignment is submitted, verified or partially submitted.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Assignment assignment = TransactionDB.getAssignment(
				__session.getSessionLong("assignment_id", -1L),
				__session.getSessionLong("activity_id", -1L));
		if (assignment.getStatus() != CommonCons.SUBMITTED_CODE
				&& assignment.getStatus() != CommonCons.VERIFIED_CODE
				&& assignment.getStatus() != CommonCons.PARTIAL_SUBMITTED_CODE) {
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
		// Inflated once here; visibility is then set in onPrepareOptionsMenu.
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The drawer toggle handles the home button first; this switch runs only when the toggle did
	 * not take the item. Handled items return true, and unknown ids fall to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;

		if (!mDrawerToggle.onOptionsItemSelected(item)) {

			switch (item.getItemId()) {
			// Passes true to isFormComplete, the same check as the signature path. Only a complete
			// form reaches submit(), which asks for confirmation before anything is zipped.
			case R.id.submit_form:

				try {
					if (JsonForm.isFormComplete(getApplicationContext(), true,
							__tech_id)) {
						submit();
					} else {
						__popUpMessage("Form belum lengkap. "
								+ IncompleteForm.getMessage(__session));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// The Email button opens a chooser for a plain-text message with a preset recipient
			// and subject; Close just dismisses the dialog.
			case R.id.support_menu:
				View supportView = getLayoutInflater().inflate(
						R.layout.support_layout, null);
				AlertDialog.Builder supportAlert = new AlertDialog.Builder(this);
				supportAlert.setView(supportView);
				supportAlert.setNeutralButton("Email",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent email = new Intent(
										android.content.Intent.ACTION_SEND);

								email.setType("text/plain");
								email.putExtra(android.content.Intent.EXTRA_EMAIL,
										new String[] { "tech-support@helpdesk.example" });
								email.putExtra(android.content.Intent.EXTRA_SUBJECT,
												"[Support m-ATPGeo]");

								startActivity(Intent.createChooser(email, ""));
							}
						});
				supportAlert.setNegativeButton("Close", null);
				AlertDialog dialog = supportAlert.create();
				dialog.show();
				break;
			// Shows the about layout in a dialog with a single OK button.
			case R.id.about:
				View view = getLayoutInflater().inflate(
						R.layout.about_layout, null);
				AlertDialog.Builder about = new AlertDialog.Builder(this);
				about.setView(view);
				about.setPositiveButton("OK", null);
				AlertDialog aboutDialog = about.create();
				aboutDialog.show();
				break;
			case R.id.rbs_atp_logout:
				// The unregister call runs in the background, and logout goes on without waiting
				// for it. A failure there is only logged.
				// Read now: the session is cleared below, before the task runs.
				final String regId = __session.getSessionString("registration_id", null);
				AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// unregister
						try {
							PushNotification
									.unregister(
											getApplicationContext(),
											regId);
						} catch (Exception er) {
							Log.e("GCM_ERROR_ON",
									"LOGGING OUT && UNREGISTER RECEIVER && GCM ONDESTROY");
							Log.e("GCM_ERROR_DETAILED", er.toString());
							Log.e("GCM_ERROR_DETAILED_MESSAGE", String.valueOf(er.getMessage()));
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}

				};
				// execute AsyncTask
				unregisterTask.execute(null, null, null);

				// Clears the session, deletes all stored assignments, then opens the login screen.
				// The new-task and clear-task flags remove this activity's task, so Back cannot
				// return to the form.
				__session.logout();
				TransactionDB.deleteAllAssignment();
				Intent logoutIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(logoutIntent);
				finish();
				break;
			// Saves the current form without any completeness or check-in check.
			case R.id.draft:
				JsonForm.saveToDraft(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Saved to draft",
						Toast.LENGTH_LONG).show();
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);

			}
		}

		return toReturn;
	}

	/**
	 * Called on every destroy, including after the finish calls in the drawer. The draft is saved
	 * only while the status is pending, assigned, checked in or rejected, so a submitted or
	 * verified assignment is not overwritten.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		int status = TransactionDB.getStatus(
				__session.getSessionLong("assignment_id", -1L),
				__session.getSessionLong("activity_id", -1L));

		if ((status == CommonCons.PENDING_CODE)
				|| (status == CommonCons.ASSIGN_CODE)
				|| (status == CommonCons.CHECKIN_CODE)
				|| (status == CommonCons.REJECTED_CODE)) {
			JsonForm.saveToDraft(getApplicationContext());
		}

	}

	/**
	 * The confirmation text is trimmed and must equal "ok" exactly, in lower case: "  ok " passes,
	 * "OK" shows the wrong-code toast, and blank input shows its own toast.
	 */
	private void submit() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View confirmView = getLayoutInflater().inflate(
						R.layout.confirm, null);
				final EditText confirm = (EditText) confirmView
						.findViewById(R.id.etconfirm);
				TextView confirmTv = (TextView) confirmView
						.findViewById(R.id.confimtv);
				confirmTv
						.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. Tekan Cancel untuk membatalkan.");
				new AlertDialog.Builder(MainRBSCapture.this)
						.setView(confirmView)
						.setInverseBackgroundForced(true)
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										String confirmation = confirm.getText()
												.toString().trim();

										if (!(confirmation.equals(null))
												&& !(confirmation.equals(""))
												&& confirmation.length() != 0) {
											if (confirmation.equals("ok")) {
												try {

													// The catch only covers starting the task; zip
													// failures are reported by __Zip itself through its
													// Boolean result.
													__Zip zip = new __Zip();
													zip.execute("");
												} catch (Exception e) {
													__popUpMessage("Upload gagal. Silahkan ulangi lagi");
												}
											} else {
												Toast.makeText(
														getApplicationContext(),
														"Kode konfirmasi salah",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"Anda belum memasukkan kode konfirmasi",
													Toast.LENGTH_SHORT).show();
										}
									}
								}).setNegativeButton("Cancel", null).show();
			}
		});
	}

	/**
	 * Shows a message with a single Close button.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setPositiveButton("Close", null);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Only delegates to the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles only a CommonCons.PHOTO result with RESULT_OK. The photo key and file name come from
	 * the session keys "tag" and "img_src", each defaulting to an empty string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap b;

		if (requestCode == CommonCons.PHOTO
				&& resultCode == RESULT_OK) {

			String tag = __session.getSessionString("tag", "");
			String imgSrc = __session.getSessionString("img_src", "");

			// Stays 0.0 when reading fails, so the photo is then stamped "Lat : 0.0"; the
			// longitude below works the same way.
			double checkInLat = 0.0;
			try {
				checkInLat = CheckinData.getLatLon(__session,
						CheckinData.NE_CODE, CheckinData.LAT_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			double checkInLon = 0.0;
			try {
				checkInLon = CheckinData.getLatLon(__session,
						CheckinData.NE_CODE, CheckinData.LON_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The text passed to PhotoProcessing, for example a latitude of 1.5 gives "Lat : 1.5".
			String lat = "Lat : " + checkInLat;
			String lon = "Lon : " + checkInLon;

			try {
				// The file name is stored under the tag before the image is processed, so the form
				// keeps it even when the bitmap below comes back null.
				JsonForm.storeData("capture", "value1", tag, imgSrc);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reads the photo from the app's image directory joined with the stored file name, and
			// draws the lat and lon text.
			b = PhotoProcessing.process(
					PhotoProcessing.getImagePath(getApplicationContext())
							+ File.separator + imgSrc, lat, lon);

			// process returns null when the photo cannot be read; nothing is shown then.
			if (b == null) {
				return;
			}

			// set the size of bitmap
			int sourceWidth = b.getWidth();
			int sourceHeight = b.getHeight();
			// The thumbnail keeps the photo's aspect ratio at a fixed width: a 4000×3000 photo
			// gives a ratio of 0.75, so its height is 0.75 × MAX_SIZE_THUMBNAIL, truncated to an
			// int.
			double aspectRatio = (double) sourceHeight / sourceWidth;

			int scaledHeight = (int) (CommonCons.MAX_SIZE_THUMBNAIL * aspectRatio);
			b = Bitmap.createScaledBitmap(b, CommonCons.MAX_SIZE_THUMBNAIL, scaledHeight, false);

			// Only pages currently attached to the pager are searched; a page not yet created is
			// not updated here.
			ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

			int vc = viewPager.getChildCount();
			for (int i = 0; i < vc; i++) {
				View v = viewPager.getChildAt(i);
				__checkAllChild(v, tag, b, imgSrc);
			}

		}
	}

	/**
	 * Depth-first search through the view tree. Every Gambar whose key equals the photo tag gets
	 * the thumbnail, with the file name as its view tag. A Gambar is never searched for children,
	 * even when its key does not match.
	 */
	private void __checkAllChild(View view, String key, Bitmap b, String value) {
		if (view instanceof Gambar) {
			Gambar gbr = (Gambar) view;
			if (key.equals(gbr.getKey())) {
				gbr.setImageBitmap(b);
				gbr.setTag(value);
			}
		} else if (view instanceof ViewGroup) {
			int vc = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < vc; i++) {
				View v = ((ViewGroup) view).getChildAt(i);
				__checkAllChild(v, key, b, value);
			}
		}
	}

	/**
	 * Shows a loading dialog the user cannot cancel, zips the form off the UI thread, then either
	 * finishes the activity and submits or shows a toast.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {

		/**
		 * Created on the UI thread from doInBackground and dismissed and cleared in onPostExecute.
		 */
		private AlertDialog __dialog;

		@Override
		protected Boolean doInBackground(String... params) {

			// Dialogs must be built on the UI thread, so the loading dialog is posted there while
			// the zip runs on this background thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View loading = getLayoutInflater().inflate(
							R.layout.loading_zip, null);
					AlertDialog.Builder alert = new AlertDialog.Builder(
							MainRBSCapture.this);
					alert.setView(loading);
					__dialog = alert.create();
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});

			// IOException or JSONException from zipping becomes false; any other exception is not
			// caught here.
			try {
				JsonForm.zip(getApplicationContext());
			} catch (IOException | JSONException e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (__dialog != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});

				// On success the activity finishes before JsonForm.submit is called; an error from
				// submit is only printed. A false result shows a toast instead.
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
					Toast.makeText(getApplicationContext(),
							"Form belum lengkap", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
