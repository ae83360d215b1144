/*
 * Test helpers that walk through the app as a user would: sign in, wait for the list, tap an
 * assignment, check in with a simulated GPS location, then reach, page through and fill the form
 * screens. Everything runs on Robolectric's paused main looper, so each helper idles that looper
 * after an action, and waitUntil keeps idling it while replies arrive from other threads. The
 * helpers are meant to be chained: login resets the server and the database, open returns the
 * intent that start turns into the next screen, and the form helpers expect a form with a
 * ViewPager under R.id.pager.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.adapter.DropDown;
import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.adapter.TombolBarcode;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.FormAttribute;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.security.DESEncryption;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Drives the app as a user does, from its start: the stand-in server, the login screen, the
 * assignment list, the check-in screen with a GPS fix, and the form screens that follow.
 */
public final class AppFlow {

	/**
	 * Credentials that StubServer's default data accepts; login depends on them reaching
	 * MainActivity.
	 */
	public static final String USER = "engineer1";
	public static final String PASSWORD = "secret1";

	private AppFlow() {
	}

	/** Runs the main looper until the condition holds; network replies arrive on other threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// Fifteen seconds covers one network round trip; slower paths, such as the check-in queue
		// or a GPS timeout, pass their own limit.
		waitUntil(condition, 15000);
	}

	public static void waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling comes before the check, so callbacks already posted run first, and a
			// condition that is true at once still gets one idle pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition has failed, so a condition that
			// becomes true on the last pass still succeeds.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// A short sleep lets the background threads make progress between idle passes
				// instead of busy-spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the test as a failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent it read; getNextStartedActivity
		// removes the intent from Robolectric's queue, so reading it a second time would return
		// the next intent or null.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views exist
		// when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types into the login screen and presses sign in. */
	public static LoginActivity signIn(String username, String password) {
		// A fresh login screen is built on every call, so earlier attempts leave no typed text
		// behind.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_username)).setText(username);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		// The click only begins sign-in; callers wait for the result themselves.
		login.findViewById(R.id.login_btn_sign_in).performClick();
		return login;
	}

	/** Starts the stand-in server afresh, logs in, and returns the list screen once its list is loaded. */
	public static MainActivity login() {
		StubServer.start();
		// The app keeps its database open in a static field; a test starts from an empty one.
		TransactionDB.close();
		// Login starts MainActivity only as a recorded intent, so the list screen is built from
		// that intent here.
		MainActivity main = start(MainActivity.class, nextStarted(signIn(USER, PASSWORD)));
		// A non-null adapter is taken as the sign that the assignment list has loaded.
		waitUntil(() -> list(main).getExpandableListAdapter() != null);
		return main;
	}

	public static ExpandableListView list(MainActivity main) {
		return (ExpandableListView) main.findViewById(R.id.assignment_list);
	}

	/** Taps the assignment in the list; where the app asks for the ITC type, picks itcChoice. */
	public static Intent open(MainActivity main, long assignmentId, int itcChoice) {
		ExpandableListView list = list(main);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Every group and child is searched, because the assignment may sit in any group.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (((Assignment) adapter.getChild(g, c)).getAssignment_id() == assignmentId) {
					// The group is expanded first, because getFlatListPosition counts only the
					// children of expanded groups.
					list.expandGroup(g);
					// The packed group and child pair is converted to a flat list position, and
					// the click goes there as a tap would.
					list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					Dialog itc = ShadowDialog.getLatestDialog();
					// An ITC prompt is recognised as a showing AlertDialog that has a list; any
					// other latest dialog, including an old one, is ignored, and the tap is taken
					// to have started a screen directly.
					if (itc instanceof AlertDialog && itc.isShowing() && ((AlertDialog) itc).getListView() != null) {
						((AlertDialog) itc).getListView().performItemClick(null, itcChoice, 0);
					}
					// Either way the tap ends in a started screen, and its intent is returned
					// without the screen being built.
					return nextStarted(main);
				}
			}
		}
		throw new AssertionError("assignment " + assignmentId + " is not in the list");
	}

	/** Switches GPS on and gives the device a fix. */
	public static void gpsFix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS must be enabled before a location is simulated; with the provider disabled the app
		// shows its switch-on prompt instead.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The location is stamped with the current time, like a fresh reading.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** On the check-in screen, presses the check-in button of one side while the device is at (lat, lon); NaN gives no fix. */
	public static void checkInAt(SiteCheckIn screen, boolean fe, double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The button is pressed and the looper idled before any location is given, so the app's
		// location request is already in place when simulateLocation runs.
		screen.findViewById(fe ? R.id.btn_check_in_fe : R.id.btn_check_in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// NaN skips the location entirely, leaving the app to wait until it gives up; CheckInTest
		// tests that case this way.
		if (!Double.isNaN(lat)) {
			gpsFix(lat, lon);
		}
	}

	/**
	 * From the app's start: logs in, opens the assignment (ITC choice itcChoice where asked), checks
	 * in on the near end at the site and returns the form screen the app opens.
	 */
	public static Activity checkedInForm(long assignmentId, int itcChoice) {
		MainActivity main = login();
		Intent checkIn = open(main, assignmentId, itcChoice);
		SiteCheckIn screen = start(SiteCheckIn.class, checkIn);
		// lat1 and long1 from the check-in intent are used as the location, so the device sits at
		// the near-end site; 0 is used if an extra is missing.
		checkInAt(screen, false, checkIn.getDoubleExtra("lat1", 0), checkIn.getDoubleExtra("long1", 0));
		Intent form = nextStarted(screen);
		return start(classOf(form), form);
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The intent names its target by class name, and loading that class gives start
			// something it can build.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens another form screen of the same assignment, as the drawer does. */
	public static <T extends Activity> T openForm(Class<T> type) {
		// The intent carries no extras, so the screen opens with only what the app already holds.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Shows every page of the form's pager in turn and returns their views. */
	public static List<View> pages(Activity form) {
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Moving to each page without animation and then idling makes the pager create that
			// page's fragment and view.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			// instantiateItem returns the fragment the pager already holds for this position, so
			// the view checked is the one on screen.
			Fragment page = (Fragment) adapter.instantiateItem(pager, i);
			assertNotNull("page " + i + " has no view", page.getView());
			views.add(page.getView());
		}
		return views;
	}

	/** The widget bound to key (its tag, or a Gambar's key) on any page of the form. */
	@SuppressWarnings("unchecked")
	public static <V extends View> V widget(Activity form, String key, Class<V> type) {
		// Pages are visited in order and the first match wins; because pages(form) walks the whole
		// pager, every lookup costs a full pass.
		for (View page : pages(form)) {
			V found = find(page, key, type);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " for " + key);
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View v, String key, Class<V> type) {
		// A Gambar is matched by getKey and every other view by its tag; since the comparison is
		// key.equals(tag), a view with a null tag never matches.
		boolean match = v instanceof Gambar ? key.equals(((Gambar) v).getKey()) : key.equals(v.getTag());
		// Both type and key must match; a container with the right key but the wrong type is still
		// searched inside.
		if (type.isInstance(v) && match) {
			return (V) v;
		}
		// The search is depth-first over the children, and the first hit ends it.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), key, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The device's media scanner, which Android asks for a content URI of the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Hands back the given path as a file URI under EXTRA_STREAM; the remaining provider
			// methods are inert.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Returning true lets Robolectric finish creating the provider.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Shows page i of the form and returns its view. */
	public static View page(Activity form, int i) {
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		// Shows only the requested page, which is cheaper than pages when the index is already
		// known.
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, i)).getView();
	}

	/** Presses a drawer entry of a TRM screen and returns the screen that Temporary opens for it. */
	public static Activity viaDrawer(Activity from, int item) {
		// A drawer entry goes first to Temporary, which then starts the real screen; both hops are
		// built here, in that order.
		drawer(from, item);
		Intent next = nextStarted(start(Temporary.class, nextStarted(from)));
		return start(classOf(next), next);
	}

	/** Presses a drawer entry of the form screen. */
	public static void drawer(Activity form, int item) {
		((ListView) form.findViewById(R.id.left_drawer)).performItemClick(null, item, 0);
		// Idling lets the drawer's click handling run before the started screen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A draft file decrypted whole with the session's password. */
	public static JSONObject decryptedDraft(File draft) throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// The whole file is decrypted into memory with DESEncryption, keyed by the password stored
		// in the session, and then parsed as UTF-8 JSON.
		DESEncryption.encryptOrDecrypt(new Session(RuntimeEnvironment.getApplication()).getSessionString("password"),
				Cipher.DECRYPT_MODE, new FileInputStream(draft), plain);
		return new JSONObject(plain.toString("UTF-8"));
	}

	/** The message of the dialog shown last. */
	public static String message() {
		// Unlike dialogMessage in AccountTest, this reads the latest AlertDialog directly, with no
		// cast.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Stands in for the forms of other screens: gives every key of a JsonForm completeness table
	 * value1, value2 and status 1.
	 */
	@SuppressWarnings("unchecked")
	public static void fillTable(String section, String table, long tech) throws Exception {
		// The JsonForm table builder is found by name; setAccessible allows calling it even though
		// it is not public.
		for (Method m : JsonForm.class.getDeclaredMethods()) {
			if (m.getName().equals(table)) {
				m.setAccessible(true);
				// Builders are called as static methods: one with no parameters gets no arguments,
				// and any other gets tech.
				Object t = m.getParameterCount() == 0 ? m.invoke(null) : m.invoke(null, tech);
				for (Map.Entry<String, FormAttribute> e : ((Hashtable<String, FormAttribute>) t).entrySet()) {
					// A key ending in "." names a numbered series, so key "x." with length 3
					// stores "x.1", "x.2" and "x.3"; any other key is stored length times under
					// the same name.
					for (int i = 1; i <= e.getValue().getLength(); i++) {
						String key = e.getKey().endsWith(".") ? e.getKey() + i : e.getKey();
						// value1, value2 and a status of 1 are written for each key.
						JsonForm.storeData(section, "value1", key, "x");
						JsonForm.storeData(section, "value2", key, "x");
						JsonForm.storeData(section, "status", key, 1);
					}
				}
			}
		}
	}

	/**
	 * Shows each page in turn and fills its widgets as a user does: typed text, the first radio button,
	 * the first real DropDown entry, a scan for each barcode field and a photo for each camera.
	 * The widgets of key skip are left alone.
	 */
	public static void fillPages(Activity form, String skip) throws Exception {
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "Scan";
		// Registering a resolver for the SCAN intent makes it resolvable, so a TombolBarcode click
		// can start it for a result.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
			// The page is passed along with the current view, so a barcode result can be looked up
			// on the same page.
			fill(form, page, page, skip);
		}
	}


	private static void fill(Activity form, View page, View v, String skip) throws Exception {
		Object key = v.getTag();
		// A skipped key ends the descent as well, so a container tagged with it leaves all of its
		// children unfilled.
		if (key != null && key.equals(skip)) {
			return;
		}
		if (v instanceof EditTeks) {
			// Focus comes first, as it would when typing, in case the widget reacts to focus
			// changes.
			v.requestFocus();
			((EditTeks) v).setText("x");
		} else if (v instanceof TombolRadio) {
			((RadioButton) ((TombolRadio) v).getChildAt(0)).setChecked(true);
		} else if (v instanceof DropDown) {
			((DropDown) v).setSelection(1);
			// Spinner selection callbacks are posted, not called at once, so idling delivers them.
			shadowOf(Looper.getMainLooper()).idle();
		} else if (v instanceof TombolBarcode) {
			// The click starts the scanner for a result; the reply is fed back as "SN-" plus the
			// tag, so tag "k" gives "SN-k".
			v.performClick();
			ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
			shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN-" + key));
			// The app must write the scanned text into the view on this page that shares the
			// button's tag.
			assertEquals("SN-" + key, ((TextView) page.findViewWithTag(key)).getText().toString());
		} else if (v instanceof TombolCamera) {
			// The provider is registered under the authority "media" before the click, because
			// taking a photo asks it for a URI.
			Robolectric.buildContentProvider(MediaScanner.class).create("media");
			v.performClick();
			ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
			// The app keeps the photo's file name in the session under img_src, so the test writes
			// a 40x30 JPEG at that name before reporting success.
			File photo = new File(PhotoProcessing.getImagePath(form), new Session(form).getSessionString("img_src", ""));
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// RESULT_OK is sent with no data, so the app has to use the file it named, not
			// anything in the reply.
			shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fill(form, page, ((ViewGroup) v).getChildAt(i), skip);
			}
		}
	}
}
