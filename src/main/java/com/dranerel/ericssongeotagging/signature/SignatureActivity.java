/*
 * Hosts the signature step of an assignment's form: a single-page ViewPager with one action-bar
 * tab, a navigation drawer that leads to the other form sections, and options-menu actions for
 * draft, submit, support, about and logout. Session values (form type, technology, assignment and
 * activity ids) pick the drawer menu, the title text and which drawer listener is installed. The
 * three public click listeners launch Signature for a result, and onActivityResult writes the
 * returned file name into the current form through JsonForm and shows the image. For forms whose
 * type is not "rbs", it also writes the name into the encrypted JSON of the opposite end on
 * external storage. Submitting checks completeness, asks the user to type "ok", zips in the
 * background, then finishes and calls JsonForm.submit.
 */
package com.dranerel.ericssongeotagging.signature;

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
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.ericssongeotagging.LoginActivity;
import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.gcm.PushNotification;
import com.dranerel.ericssongeotagging.security.DESEncryption;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TabListener so that picking an action-bar tab moves the ViewPager, while the
 * page-change listener set in onCreate moves the tab the other way. The public __sign1..__sign3
 * views are never assigned in this class, so code outside it must set them before a signature
 * result arrives, because onActivityResult calls setImageBitmap on them.
 */
public class SignatureActivity extends FragmentActivity implements
        ActionBar.TabListener {
	private ViewPager viewPager;
	private SignFragmentAdapter mAdapter;
	private ActionBar actionBar;

	// Tab titles
	private String[] tabs = { "Signature" };
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private String[] mDrawerTitles;
	/**
	 * Read again on almost every use instead of cached, so the drawer, menu and result handlers
	 * see the session values current at that moment.
	 */
	private Session __session;
	/**
	 * Compared case-insensitively with "rbs" throughout; any other value, including the empty
	 * default, takes the TRM branches, but onBackPressed saves a draft only when the value is
	 * "trm".
	 */
	String formType = "";
	/**
	 * Each code ties one of the three listeners to its branch in onActivityResult and to the
	 * matching slot name: 1 fills sign1 and __sign1, 2 fills sign2 and __sign2, 3 fills sign3 and
	 * __sign3.
	 */
	public static int REQUEST_CODE1 = 1;
	public static int REQUEST_CODE2 = 2;
	public static int REQUEST_CODE3 = 3;

	public ImageView __sign1;
	public ImageView __sign2;
	public ImageView __sign3;

	/**
	 * Technology id from the session, -1 when unset; the RBS drawer and the submit action pass
	 * this snapshot to isFormComplete, while the TRM drawer reads the session again.
	 */
	private long __tech_id;
	/**
	 * Assignment status snapshot taken once in onCreate; the TRM drawer uses it to decide whether
	 * to save a draft before leaving, whereas onDestroy looks the status up again.
	 */
	private int status;
	/**
	 * ITC type of the assignment; for RBS forms it picks the upgrade drawer menu and changes what
	 * drawer positions 5 and 6 do.
	 */
	private int __itcType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rbs_atp_main);

		// Initilization
		viewPager = (ViewPager) findViewById(R.id.pager);
		__session = new Session(getApplicationContext());
		formType = __session.getSessionString("form_type", "");
		__tech_id = __session.getSessionLong("technology", -1);
		// Both ids default to -1 when missing from the session, so the database lookups get -1
		// rather than failing here.
		status = TransactionDB.getStatus(__session.getSessionLong(
				"assignment_id", -1), __session.getSessionLong("activity_id",
				-1));
		__itcType = TransactionDB.getItcType(__session.getSessionLong(
				"assignment_id", -1), __session.getSessionLong("activity_id",
				-1));

		actionBar = getActionBar();

		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		TextView formTitle = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_title);
		TextView formDesc = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_desc);
		// The assignment is used without a null check, so a row must exist for this assignment and
		// activity pair before the activity is opened.
		Assignment assignment = TransactionDB.getAssignment(
				__session.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));

		// Builds the subtitle as id, site and scope; for example assignment 1234 with site A01 on
		// an RBS form shows "1234 - A01 - RBS", while TRM forms use the far-end site id instead.
		String sow;
		if (formType.equalsIgnoreCase("rbs")) {
			sow = "RBS";
			formDesc.setText(__session.getSessionLong("assignment_id", -1)
					+ " - " + assignment.getSite_id() + " - " + sow);
		} else {
			sow = "TRM";
			formDesc.setText(__session.getSessionLong("assignment_id", -1)
					+ " - " + assignment.getSite_id_fe() + " - " + sow);
		}

		formTitle.setText(Html.fromHtml("Signature"));

		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// The array chosen here fixes what each drawer position means, so its entries must stay in
		// the same order as the switch cases in the listener installed below.
		if (formType.equalsIgnoreCase("rbs")) {
			if (__itcType == CommonCons.ITC_UPGRADE)
				mDrawerTitles = getResources().getStringArray(
						R.array.rbs_upgrade_options_menu);
			else
				mDrawerTitles = getResources().getStringArray(
						R.array.rbs_options_menu);
		} else {
			mDrawerTitles = getResources().getStringArray(
					R.array.trm_options_menu);
		}

		mAdapter = new SignFragmentAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Tab navigation is required before addTab is called further down, since tabs are only
		// shown in this mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));

		if (formType.equalsIgnoreCase("rbs")) {
			// RBS drawer: positions 0 to 2 open their sections without any check, positions 3 to 5
			// open only when isFormComplete with false succeeds, otherwise the incomplete-form
			// message from IncompleteForm is shown. Each successful jump finishes this activity so
			// it does not stay on the back stack.
			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0: { // RBS Configuration

						Intent intent = new Intent(
								getApplicationContext(),
								com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig.class);
						startActivity(intent);
						finish();
						break;
					}
					case 1: { // ATP
						Intent intent = new Intent(
								getApplicationContext(),
								com.dranerel.ericssongeotagging.rbsatp.MainATP.class);
						startActivity(intent);
						finish();
						break;
					}
					case 2: { // RBS Installation
						Intent intent = new Intent(
								getApplicationContext(),
								com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation.class);
						startActivity(intent);
						finish();
						break;
					}
					case 3: { // RBS SIU/TCU

						// JSON and IO failures during the completeness check are only printed; the
						// user sees nothing and stays on this screen.
						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), false, __tech_id)) {
								Intent intent = new Intent(
										getApplicationContext(),
										com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu.class);
								startActivity(intent);
								finish();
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
					}
					case 4: { // Capture

						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), false, __tech_id)) {
								Intent intent = new Intent(
										getApplicationContext(),
										com.dranerel.ericssongeotagging.rbscapture.MainRBSCapture.class);
								startActivity(intent);
								finish();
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
					}

					case 5: { // RBS Enclosure
						// For ITC upgrade assignments this position is ignored, because the
						// upgrade menu array gives it a different entry.
						if (__itcType != CommonCons.ITC_UPGRADE) {
							
							try {
								if (JsonForm.isFormComplete(
										getApplicationContext(), false,
										__tech_id)) {
									Intent intent = new Intent(
											getApplicationContext(),
											com.dranerel.ericssongeotagging.rbsenclosure.MainRBSEnclosure.class);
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
						}
						break;
					}
					case 6: {

						// Position 6 closes the screen only for upgrade assignments; for other RBS
						// assignments it does nothing, and position 7 always closes.
						if (__itcType == CommonCons.ITC_UPGRADE) {
							finish();
						}

						break;
					}
					case 7: {

						finish();
						break;
					}

					default:
						break;
					}
				}
			});
		} else {
			// TRM drawer: positions 0 to 7 open the configuration, ATP, installation and capture
			// sections, first for NE then for FE, through Temporary, which gets the section in KEY
			// and the end in KEY_NF. Before leaving, a draft is saved only when the status
			// snapshot is pending, assigned, checked-in or rejected. Capture and signature also
			// need isFormComplete to pass first.
			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0: { // NE Configuration
						if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
								|| status == CommonCons.REJECTED_CODE) {
							JsonForm.saveToDraft(getApplicationContext());
						}
						Bundle b = new Bundle();
						b.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
						b.putInt(Temporary.KEY_NF, Temporary.NE);
						Intent intent = new Intent(getApplicationContext(),
								Temporary.class);
						intent.putExtras(b);

						// finish is called before startActivity here; the new activity still
						// starts because finish only schedules this one to close.
						finish();
						startActivity(intent);
						break;
					}
					case 1: { // NE ATP
						if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
								|| status == CommonCons.REJECTED_CODE) {
							JsonForm.saveToDraft(getApplicationContext());
						}
						Bundle b = new Bundle();
						b.putInt(Temporary.KEY, Temporary.ATP_CODE);
						b.putInt(Temporary.KEY_NF, Temporary.NE);
						Intent intent = new Intent(getApplicationContext(),
								Temporary.class);
						intent.putExtras(b);

						finish();
						startActivity(intent);
						break;
					}
					case 2: { // NE Installation
						if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
								|| status == CommonCons.REJECTED_CODE) {
							JsonForm.saveToDraft(getApplicationContext());
						}
						Bundle b = new Bundle();
						b.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
						b.putInt(Temporary.KEY_NF, Temporary.NE);
						Intent intent = new Intent(getApplicationContext(),
								Temporary.class);
						intent.putExtras(b);

						finish();
						startActivity(intent);
						break;
					}
					case 3: { // NE Capture
						try {
							// Capture checks completeness with false, while the signature entry
							// below uses true, the same flag the submit action passes.
							if (JsonForm.isFormComplete(
									getApplicationContext(), false,
									__session.getSessionLong("technology", -1))) {
								if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
										|| status == CommonCons.REJECTED_CODE) {
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle b = new Bundle();
								b.putInt(Temporary.KEY, Temporary.CAPTURE_CODE);
								b.putInt(Temporary.KEY_NF, Temporary.NE);
								Intent intent = new Intent(
										getApplicationContext(),
										Temporary.class);
								intent.putExtras(b);

								finish();
								startActivity(intent);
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
					}
					case 4: { // FE Configuration
						if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
								|| status == CommonCons.REJECTED_CODE) {
							JsonForm.saveToDraft(getApplicationContext());
						}
						Bundle b = new Bundle();
						b.putInt(Temporary.KEY, Temporary.CONFIG_CODE);
						b.putInt(Temporary.KEY_NF, Temporary.FE);
						Intent intent = new Intent(getApplicationContext(),
								Temporary.class);
						intent.putExtras(b);

						finish();
						startActivity(intent);
						break;
					}
					case 5: { // FE ATP
						if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
								|| status == CommonCons.REJECTED_CODE) {
							JsonForm.saveToDraft(getApplicationContext());
						}
						Bundle b = new Bundle();
						b.putInt(Temporary.KEY, Temporary.ATP_CODE);
						b.putInt(Temporary.KEY_NF, Temporary.FE);
						Intent intent = new Intent(getApplicationContext(),
								Temporary.class);
						intent.putExtras(b);

						finish();
						startActivity(intent);
						break;
					}
					case 6: { // FE Installation
						if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
								|| status == CommonCons.REJECTED_CODE) {
							JsonForm.saveToDraft(getApplicationContext());
						}
						Bundle b = new Bundle();
						b.putInt(Temporary.KEY, Temporary.INSTALLATION_CODE);
						b.putInt(Temporary.KEY_NF, Temporary.FE);
						Intent intent = new Intent(getApplicationContext(),
								Temporary.class);
						intent.putExtras(b);

						finish();
						startActivity(intent);
						break;
					}
					case 7: { // FE Capture
						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), false,
									__session.getSessionLong("technology", -1))) {
								if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
										|| status == CommonCons.REJECTED_CODE) {
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle b = new Bundle();
								b.putInt(Temporary.KEY, Temporary.CAPTURE_CODE);
								b.putInt(Temporary.KEY_NF, Temporary.FE);
								Intent intent = new Intent(
										getApplicationContext(),
										Temporary.class);
								intent.putExtras(b);

								finish();
								startActivity(intent);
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
					}
					case 8: { // Signature
						try {
							if (JsonForm.isFormComplete(
									getApplicationContext(), true,
									__session.getSessionLong("technology", -1))) {
								if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE
										|| status == CommonCons.REJECTED_CODE) {
									JsonForm.saveToDraft(getApplicationContext());
								}
								Bundle b = new Bundle();
								// The signature entry sets only KEY and no KEY_NF, since the
								// signature section is not tied to the NE or FE end.
								b.putInt(Temporary.KEY, Temporary.SIGNATURE_CODE);
								Intent intent = new Intent(
										getApplicationContext(),
										Temporary.class);
								intent.putExtras(b);

								finish();
								startActivity(intent);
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

					}
					case 9: { // Back
						// Goes through onBackPressed so TRM forms also get the unconditional draft
						// save done there.
						onBackPressed();

						
						break;
					}

					default:
						break;
					}
				}
			});
		}

		// Create a new ActionBarDrawerToggle of the standard drawer toggle
		// behavior
		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			// Invalidating the menu makes onPrepareOptionsMenu run again, which re-reads the
			// assignment status and shows or hides the first two menu items.
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		// The toggle must be the drawer listener so that its icon state follows the drawer and
		// syncState in onPostCreate starts from the right state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Adding Tabs
		for (String tab_name : tabs) {
			// One tab per title; with a single entry there is one tab whose position 0 matches
			// page 0 of SignFragmentAdapter.
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the selected tab equal to the page after a swipe; tab indices and page indices
			// must stay one to one.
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
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarding the change lets the drawer toggle redraw its icon for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Loads the assignment again on every call, so a status changed elsewhere is reflected the
		// next time the menu is prepared.
		Assignment assignment = TransactionDB.getAssignment(
				__session.getSessionLong("assignment_id", -1),
				__session.getSessionLong("activity_id", -1));

		// The first two items of main_atp stay visible only while the assignment is not submitted,
		// verified or partially submitted; the rule depends on those items staying first and
		// second in the menu resource.
		if (assignment.getStatus() != CommonCons.SUBMITTED_CODE && assignment.getStatus() != CommonCons.VERIFIED_CODE && assignment.getStatus() != CommonCons.PARTIAL_SUBMITTED_CODE) {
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_atp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes the home icon click to open or close the drawer, so no other
		// handling runs for it.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.support_menu: {
			View modal = getLayoutInflater()
					.inflate(R.layout.support_layout, null);

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setView(modal);

			// Sends a plain-text mail intent with a fixed recipient and subject through the system
			// chooser, so the user picks the mail app.
			alert.setNeutralButton("Email", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mail = new Intent(Intent.ACTION_SEND);
					mail.setType("text/plain");
					mail.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "support@helpdesk.example" });
					mail.putExtra(Intent.EXTRA_SUBJECT,
							"[Support m-ATPGeo]");

					startActivity(Intent.createChooser(mail, ""));
				}
			});

			alert.setNegativeButton("Close", null);

			final AlertDialog ad = alert.create();

			ad.show();

			break;
		}

		case R.id.about: {
			View modal = getLayoutInflater().inflate(R.layout.about_layout,
					null);

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setView(modal);
			alert.setPositiveButton("OK", null);

			AlertDialog ad = alert.create();
			ad.show();

			break;
		}

		case R.id.draft: {
			// Saves without looking at the assignment status, unlike the drawer and onDestroy,
			// which save only for editable statuses.
			JsonForm.saveToDraft(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Saved to draft",
					Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.submit_form: {

			try {
				// Submission needs isFormComplete with true; unlike the drawer, JSON and IO
				// failures here are shown to the user in a popup with the exception message.
				if (JsonForm.isFormComplete(getApplicationContext(), true,
						__tech_id)) {
					submit();
					return true;
				} else {
					__popUpMessage("Form belum lengkap. "
							+ IncompleteForm.getMessage(__session));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				__popUpMessage(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				__popUpMessage(e.getMessage());
			}

			break;
		}
		case R.id.rbs_atp_logout: {
			// Read now: the session is cleared below, before the task runs.
			final String regId = __session.getSessionString("registration_id", null);
			// Unregistering runs off the UI thread; any exception is only logged, so logout goes
			// ahead whether or not it succeeds.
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

			// The task is not awaited: the session is cleared and all assignments are deleted
			// right away, which is why the registration id was captured above.
			unregisterTask.execute(null, null, null);

			__session.logout();
			TransactionDB.deleteAllAssignment();

			// The three flags start LoginActivity in a fresh task and clear the existing one, so
			// Back cannot return to the logged-out screens.
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			break;
		}

		default:
			// Items not handled above fall through to the default Activity handling, and its
			// result is returned.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (formType.equalsIgnoreCase("rbs")) {
			int status = TransactionDB.getStatus(__session.getSessionLong(
					"assignment_id", -1), __session.getSessionLong(
					"activity_id", -1));
			if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
				JsonForm.saveToDraft(getApplicationContext());
			}
		}
	}

	/**
	 * Shows a confirmation dialog whose input is trimmed and compared case-sensitively with "ok":
	 * " ok " is accepted and starts __Zip, "OK" gets the wrong-code toast, and an empty field gets
	 * its own toast. Cancel closes the dialog without effect.
	 */
	private void submit() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// get confirm.xml view
				View promptsView = getLayoutInflater().inflate(R.layout.confirm,
						null);

				final EditText confirm = (EditText) promptsView
						.findViewById(R.id.etconfirm);
				TextView tv = (TextView) promptsView
						.findViewById(R.id.confimtv);
				tv.setText("Apakah Anda yakin? Ketik \"ok\" untuk konfirmasi. "
						+ "Tekan Cancel untuk membatalkan.");
				// set dialog confirm.xml to alertdialog builder
				new AlertDialog.Builder(SignatureActivity.this)
						.setView(promptsView)
						.setInverseBackgroundForced(true)
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String text = confirm.getText()
												.toString().trim();

										if (text.equals(null) || text.equals("")
												|| text.length() == 0) {
											Toast.makeText(
													getApplicationContext(),
													"Anda belum memasukkan kode konfirmasi",
													Toast.LENGTH_SHORT).show();
										} else {
											if (text.equals("ok")) {
												try {
													// The catch only covers starting the task; failures
													// while zipping are reported through the Boolean
													// result in onPostExecute instead.
													new __Zip().execute("");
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
										}
									}
								}).setNegativeButton("Cancel", null).show();
			}
		});

	}

	/**
	 * Zips the form in the background behind a modal progress dialog, then on success finishes the
	 * activity and submits. doInBackground only posts the dialog creation to the UI thread, so
	 * __dialog is set by that runnable. Every step of onPostExecute, including the submit and the
	 * failure toast, runs only when __dialog is non-null at that moment.
	 */
	private class __Zip extends AsyncTask<String, String, Boolean> {
		/**
		 * Written by the runnable posted from doInBackground and cleared by the one posted from
		 * onPostExecute, both running on the UI thread.
		 */
		private AlertDialog __dialog;

		@Override
		protected Boolean doInBackground(String... urls) {

			SignatureActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View v = getLayoutInflater().inflate(R.layout.loading_zip,
							null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SignatureActivity.this);
					builder.setView(v);

					__dialog = builder.create();
					// Neither Back nor an outside tap can close the dialog, so the user cannot
					// interact with the form while it is being zipped.
					__dialog.setCancelable(false);
					__dialog.setCanceledOnTouchOutside(false);
					__dialog.show();
				}
			});

			try {
				// An IOException or JSONException from zipping turns into false, which leads to
				// the incomplete-form toast rather than a submit.
				JsonForm.zip(getApplicationContext());
			} catch (IOException | JSONException e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (__dialog != null) {
				SignatureActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						__dialog.dismiss();
						__dialog = null;
					}
				});

				if (result) {
					try {
						// The activity is finished first and JsonForm.submit is then called with
						// the application context; failures from submit are only printed.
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

	/**
	 * Shared by the drawer, the submit action and the zip launcher to show a one-button message
	 * dialog on this activity.
	 */
	private void __popUpMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("Close", null);
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Opens Signature for the first slot; the result arrives in onActivityResult under
	 * REQUEST_CODE1. The listeners are public so views created outside this class can attach them.
	 */
	public View.OnClickListener listener1 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					com.dranerel.ericssongeotagging.signature.Signature.class);

			startActivityForResult(intent, REQUEST_CODE1);
		}
	};

	public View.OnClickListener listener2 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					com.dranerel.ericssongeotagging.signature.Signature.class);

			startActivityForResult(intent, REQUEST_CODE2);
		}
	};

	public View.OnClickListener listener3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					com.dranerel.ericssongeotagging.signature.Signature.class);

			startActivityForResult(intent, REQUEST_CODE3);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE1) {
				// getExtras is used without a null check, so a successful Signature result must
				// carry extras; without "fname" nothing is stored or shown.
				if (data.getExtras().containsKey("fname")) {
					String fname = data.getStringExtra("fname");

					try {
						// Stores the file name as value1 of sign1 in both the atp and installation
						// sections; RBS forms also write it into siu_tcu and enclosure.
						JsonForm.storeData("atp", "value1", "sign1", fname);
						JsonForm.storeData("installation", "value1", "sign1",
								fname);

						if (formType.equalsIgnoreCase("rbs")) {
							JsonForm.storeData("siu_tcu", "value1", "sign1",
									fname);
							JsonForm.storeData("enclosure", "value1", "sign1",
									fname);
						} else {
							// The folder and file prefix join the two ids with a dash; for
							// assignment 1234 and activity 5 the opposite file is
							// geotagging/1234-5/1234-5-ne.json.enc under external storage when
							// trm_type is "fe", and ...-fe.json.enc otherwise.
							long assignmentId = __session.getSessionLong(
									"assignment_id", -1);
							long activityId = __session.getSessionLong(
									"activity_id", -1);
							String combination = assignmentId + "-"
									+ activityId;
							// Scratch file in the app's data directory that holds the decrypted
							// JSON; the finally blocks delete it after reading and again after
							// re-encrypting.
							File fileTemp = new File(getApplicationContext()
									.getApplicationInfo().dataDir
									+ File.separator + "tempSign.json");

							File source = null;

							// the signature is copied into the form of the other end, if it could be read
							if (__session.getSessionString("trm_type")
									.equalsIgnoreCase("fe")) {
								source = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "geotagging/"
										+ combination
										+ File.separator
										+ combination
										+ "-"
										+ "ne"
										+ ".json.enc");

							} else {
								source = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "geotagging/"
										+ combination
										+ File.separator
										+ combination
										+ "-" + "fe" + ".json.enc");
							}

							// Stays empty when the opposite file is missing or cannot be decrypted
							// or parsed, which makes the length check below skip the write-back.
							JSONObject tempJson = new JSONObject();

							try {
								InputStream isTemp = new FileInputStream(source);
								OutputStream osTemp = new FileOutputStream(
										fileTemp);

								// Decrypts the opposite end's file into the scratch file, using
								// the session password as the key.
								DESEncryption
										.encryptOrDecrypt(
												__session
														.getSessionString("password"),
												javax.crypto.Cipher.DECRYPT_MODE,
												isTemp, osTemp);
								FileInputStream fisTemp = new FileInputStream(
										fileTemp);
								ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int n;

								// Copies in 1024-byte chunks; a 2500-byte file reads as 1024, 1024
								// and 452 bytes, then read returns -1 and the loop stops.
								while ((n = fisTemp.read(buffer)) != -1) {
									fileContent.write(buffer, 0, n);
								}
								fisTemp.close();
								// The bytes are turned into text with the platform default charset
								// before parsing.
								tempJson = new JSONObject(fileContent.toString());

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists())
									fileTemp.delete();
							}

							// Only sections already present in the opposite file are updated; a
							// missing atp or installation section is not created.
							if (tempJson.has("atp")) {
								JSONObject atp = tempJson.getJSONObject("atp");

								if (atp.has("sign1")) {
									JSONObject sign = atp
											.getJSONObject("sign1");
									sign.put("value1", fname);

									atp.put("sign1", sign);
								} else {
									// When the slot is absent, a new entry is made from this
									// template with empty fields and status 3, and then only
									// value1 is filled.
									JSONObject sign = new JSONObject(
											"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									sign.put("value1", fname);

									atp.put("sign1", sign);
								}

								tempJson.put("atp", atp);
							}

							if (tempJson.has("installation")) {
								JSONObject installation = tempJson
										.getJSONObject("installation");

								if (installation.has("sign1")) {
									JSONObject sign = installation
											.getJSONObject("sign1");
									sign.put("value1", fname);

									installation.put("sign1", sign);
								} else {
									JSONObject sign = new JSONObject(
											"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									sign.put("value1", fname);

									installation.put("sign1", sign);
								}

								tempJson.put("installation", installation);
							}

							// Nothing is written back when nothing was read; for example, with no
							// opposite file tempJson has length 0, so no encrypted file is created
							// for that end.
							if (tempJson.length() > 0) {
							try {
								// Writes the updated JSON as plain text into the scratch file,
								// which was deleted after reading and is recreated here.
								FileOutputStream fos = new FileOutputStream(
										fileTemp);
								OutputStreamWriter osw = new OutputStreamWriter(
										fos);
								osw.write(tempJson.toString());
								osw.flush();
								osw.close();
								fos.flush();
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								// The old encrypted file is deleted before the new one is written;
								// if re-encryption then fails, the opposite end is left without
								// its file.
								if (source.exists())
									source.delete();

								InputStream is = new FileInputStream(fileTemp);
								OutputStream os = new FileOutputStream(source);
								DESEncryption
										.encryptOrDecrypt(
												__session
														.getSessionString("password"),
												javax.crypto.Cipher.ENCRYPT_MODE,
												is, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists())
									fileTemp.delete();
							}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Loads the picture from the image directory given by PhotoProcessing;
					// decodeFile returns null for a missing or unreadable file, and passing null
					// clears the view.
					Bitmap bm = BitmapFactory
							.decodeFile(PhotoProcessing
									.getImagePath(getApplicationContext())
									+ File.separator + fname);
					__sign1.setImageBitmap(bm);
				}
			} else if (requestCode == REQUEST_CODE2) {
				// Same steps as the first slot, but with the sign2 key and the __sign2 view.
				if (data.getExtras().containsKey("fname")) {
					String fname = data.getStringExtra("fname");

					try {
						JsonForm.storeData("atp", "value1", "sign2", fname);
						JsonForm.storeData("installation", "value1", "sign2",
								fname);

						if (formType.equalsIgnoreCase("rbs")) {
							JsonForm.storeData("siu_tcu", "value1", "sign2",
									fname);
							JsonForm.storeData("enclosure", "value1", "sign2",
									fname);
						} else {
							long assignmentId = __session.getSessionLong(
									"assignment_id", -1);
							long activityId = __session.getSessionLong(
									"activity_id", -1);
							String combination = assignmentId + "-"
									+ activityId;
							File fileTemp = new File(getApplicationContext()
									.getApplicationInfo().dataDir
									+ File.separator + "tempSign.json");

							File source = null;

							if (__session.getSessionString("trm_type")
									.equalsIgnoreCase("fe")) {
								source = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "geotagging/"
										+ combination
										+ File.separator
										+ combination
										+ "-"
										+ "ne"
										+ ".json.enc");

							} else {
								source = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "geotagging/"
										+ combination
										+ File.separator
										+ combination
										+ "-" + "fe" + ".json.enc");
							}

							JSONObject tempJson = new JSONObject();

							try {
								InputStream isTemp = new FileInputStream(source);
								OutputStream osTemp = new FileOutputStream(
										fileTemp);

								DESEncryption
										.encryptOrDecrypt(
												__session
														.getSessionString("password"),
												javax.crypto.Cipher.DECRYPT_MODE,
												isTemp, osTemp);
								FileInputStream fisTemp = new FileInputStream(
										fileTemp);
								ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int n;

								while ((n = fisTemp.read(buffer)) != -1) {
									fileContent.write(buffer, 0, n);
								}
								fisTemp.close();
								tempJson = new JSONObject(fileContent.toString());

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists())
									fileTemp.delete();
							}

							if (tempJson.has("atp")) {
								JSONObject atp = tempJson.getJSONObject("atp");

								if (atp.has("sign2")) {
									JSONObject sign = atp
											.getJSONObject("sign2");
									sign.put("value1", fname);

									atp.put("sign2", sign);
								} else {
									JSONObject sign = new JSONObject(
											"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									sign.put("value1", fname);

									atp.put("sign2", sign);
								}

								tempJson.put("atp", atp);
							}

							if (tempJson.has("installation")) {
								JSONObject installation = tempJson
										.getJSONObject("installation");

								if (installation.has("sign2")) {
									JSONObject sign = installation
											.getJSONObject("sign2");
									sign.put("value1", fname);

									installation.put("sign2", sign);
								} else {
									JSONObject sign = new JSONObject(
											"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									sign.put("value1", fname);

									installation.put("sign2", sign);
								}

								tempJson.put("installation", installation);
							}

							if (tempJson.length() > 0) {
							try {
								FileOutputStream fos = new FileOutputStream(
										fileTemp);
								OutputStreamWriter osw = new OutputStreamWriter(
										fos);
								osw.write(tempJson.toString());
								osw.flush();
								osw.close();
								fos.flush();
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								if (source.exists())
									source.delete();

								InputStream is = new FileInputStream(fileTemp);
								OutputStream os = new FileOutputStream(source);
								DESEncryption
										.encryptOrDecrypt(
												__session
														.getSessionString("password"),
												javax.crypto.Cipher.ENCRYPT_MODE,
												is, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists())
									fileTemp.delete();
							}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Bitmap bm = BitmapFactory
							.decodeFile(PhotoProcessing
									.getImagePath(getApplicationContext())
									+ File.separator + fname);
					__sign2.setImageBitmap(bm);
				}
			} else if (requestCode == REQUEST_CODE3) {
				// Same steps as the first slot, but with the sign3 key and the __sign3 view.
				if (data.getExtras().containsKey("fname")) {
					String fname = data.getStringExtra("fname");

					try {
						JsonForm.storeData("atp", "value1", "sign3", fname);
						JsonForm.storeData("installation", "value1", "sign3",
								fname);

						if (formType.equalsIgnoreCase("rbs")) {
							JsonForm.storeData("siu_tcu", "value1", "sign3",
									fname);
							JsonForm.storeData("enclosure", "value1", "sign3",
									fname);
						} else {
							long assignmentId = __session.getSessionLong(
									"assignment_id", -1);
							long activityId = __session.getSessionLong(
									"activity_id", -1);
							String combination = assignmentId + "-"
									+ activityId;
							File fileTemp = new File(getApplicationContext()
									.getApplicationInfo().dataDir
									+ File.separator + "tempSign.json");

							File source = null;

							if (__session.getSessionString("trm_type")
									.equalsIgnoreCase("fe")) {
								source = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "geotagging/"
										+ combination
										+ File.separator
										+ combination
										+ "-"
										+ "ne"
										+ ".json.enc");

							} else {
								source = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "geotagging/"
										+ combination
										+ File.separator
										+ combination
										+ "-" + "fe" + ".json.enc");
							}

							JSONObject tempJson = new JSONObject();

							try {
								InputStream isTemp = new FileInputStream(source);
								OutputStream osTemp = new FileOutputStream(
										fileTemp);

								DESEncryption
										.encryptOrDecrypt(
												__session
														.getSessionString("password"),
												javax.crypto.Cipher.DECRYPT_MODE,
												isTemp, osTemp);
								FileInputStream fisTemp = new FileInputStream(
										fileTemp);
								ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int n;

								while ((n = fisTemp.read(buffer)) != -1) {
									fileContent.write(buffer, 0, n);
								}
								fisTemp.close();
								tempJson = new JSONObject(fileContent.toString());

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists())
									fileTemp.delete();
							}

							if (tempJson.has("atp")) {
								JSONObject atp = tempJson.getJSONObject("atp");

								if (atp.has("sign3")) {
									JSONObject sign = atp
											.getJSONObject("sign3");
									sign.put("value1", fname);

									atp.put("sign3", sign);
								} else {
									JSONObject sign = new JSONObject(
											"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									sign.put("value1", fname);

									atp.put("sign3", sign);
								}

								tempJson.put("atp", atp);
							}

							if (tempJson.has("installation")) {
								JSONObject installation = tempJson
										.getJSONObject("installation");

								if (installation.has("sign3")) {
									JSONObject sign = installation
											.getJSONObject("sign3");
									sign.put("value1", fname);

									installation.put("sign3", sign);
								} else {
									JSONObject sign = new JSONObject(
											"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
									sign.put("value1", fname);

									installation.put("sign3", sign);
								}

								tempJson.put("installation", installation);
							}

							if (tempJson.length() > 0) {
							try {
								FileOutputStream fos = new FileOutputStream(
										fileTemp);
								OutputStreamWriter osw = new OutputStreamWriter(
										fos);
								osw.write(tempJson.toString());
								osw.flush();
								osw.close();
								fos.flush();
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								if (source.exists())
									source.delete();

								InputStream is = new FileInputStream(fileTemp);
								OutputStream os = new FileOutputStream(source);
								DESEncryption
										.encryptOrDecrypt(
												__session
														.getSessionString("password"),
												javax.crypto.Cipher.ENCRYPT_MODE,
												is, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileTemp.exists())
									fileTemp.delete();
							}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Bitmap bm = BitmapFactory
							.decodeFile(PhotoProcessing
									.getImagePath(getApplicationContext())
									+ File.separator + fname);
					__sign3.setImageBitmap(bm);
				}
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Tab position maps directly to the page index, the reverse of the page-change listener in
		// onCreate.
		viewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction ft) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (formType.equalsIgnoreCase("trm")) {
			JsonForm.saveToDraft(getApplicationContext());
		}
	}
}
