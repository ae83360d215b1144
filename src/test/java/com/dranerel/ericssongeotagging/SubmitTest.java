/*
 * Tests submission end to end against `StubServer`. A test logs in, checks in, and fills every
 * completeness table of a form through reflection on `JsonForm`. It drops files into the
 * assignment folder, then confirms the submit dialog. The upload is held on the server's lock
 * until the progress screen is checked. Then the uploaded zip is compared with the local one, and
 * the list must move the assignment into the Submitted group.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.connection.UploadProgressBarActivity;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.FormAttribute;
import com.dranerel.ericssongeotagging.form.JsonForm;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Submit: confirm, zip the form, upload it in chunks, and the list shows it submitted. */
@RunWith(HttpClientRunner.class)
public class SubmitTest {

	/**
	 * The list screen's controller, kept so that a pause and resume make the list reload after
	 * submission.
	 */
	private ActivityController<MainActivity> main;

	/** As AppFlow.login, keeping the list screen's controller to pause and resume it. */
	private void login() {
		StubServer.start();
		TransactionDB.close();
		// Builds the list screen from the intent that sign-in starts and runs it through its whole
		// setup.
		main = Robolectric.buildActivity(MainActivity.class, AppFlow.nextStarted(AppFlow.signIn(AppFlow.USER, AppFlow.PASSWORD))).setup();
		// The list is ready once its adapter is set, that is, once the assignments have loaded.
		AppFlow.waitUntil(() -> AppFlow.list(main.get()).getExpandableListAdapter() != null);
	}

	/** Checks in on one side of the assignment and returns the form screen that opens. */
	private Activity checkIn(long assignmentId, boolean fe) {
		Intent i = AppFlow.open(main.get(), assignmentId, 0);
		SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, i);
		// The near end is checked in at lat1/long1 and the far end at lat2/long2, both taken from
		// the intent that opens the assignment.
		AppFlow.checkInAt(screen, fe, i.getDoubleExtra(fe ? "lat2" : "lat1", 0), i.getDoubleExtra(fe ? "long2" : "long1", 0));
		Intent form = AppFlow.nextStarted(screen);
		return AppFlow.start(AppFlow.classOf(form), form);
	}

	/** Gives every key of a completeness table of JsonForm status 1, value1 and value2. */
	@SuppressWarnings("unchecked")
	static void fill(String section, String table, Long... techId) throws Exception {
		// Picks the no-argument table method when no tech id is given, and the `long` overload
		// when one is.
		Method m = JsonForm.class.getDeclaredMethod(table, techId.length == 0 ? new Class<?>[0] : new Class<?>[] { long.class });
		m.setAccessible(true);
		// The method is static, so it is invoked with a null receiver and the tech ids as its
		// arguments.
		for (Map.Entry<String, FormAttribute> e : ((Hashtable<String, FormAttribute>) m.invoke(null, (Object[]) techId)).entrySet()) {
			for (int i = 1; i <= e.getValue().getLength(); i++) {
				// A key ending in "." is a prefix numbered from 1 to its length; "img.1." with
				// length 3 gives img.1.1 to img.1.3. Other keys are written under their own name,
				// and a length of 0 writes nothing.
				String key = e.getKey().endsWith(".") ? e.getKey() + i : e.getKey();
				JsonForm.storeData(section, "status", key, 1);
				JsonForm.storeData(section, "value1", key, "x");
				JsonForm.storeData(section, "value2", key, "x");
			}
		}
	}

	static File folder(String name) {
		return new File(Environment.getExternalStorageDirectory(), "geotagging/" + name);
	}

	/** A file in the assignment's folder that the form names under section/key. */
	static byte[] attach(String folder, String section, String key, String name) throws Exception {
		// The 15000 bytes are seeded by the name's hash, so each file's content is fixed and
		// differs between names.
		byte[] data = new byte[15000];
		new Random(name.hashCode()).nextBytes(data);
		Files.write(new File(folder(folder), name).toPath(), data);
		JsonForm.storeData(section, "value1", key, name);
		return data;
	}

	/** Presses submit and types text into the confirmation. */
	static void submit(Activity form, String text) {
		shadowOf(form).clickMenuItem(R.id.submit_form);
		// Idling the main looper lets the confirmation dialog appear before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) confirm.findViewById(R.id.etconfirm)).setText(text);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A second idle runs the work the positive button posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** After "ok": the progress screen, the whole zip on the server, and the list after leaving. */
	private Map<String, byte[]> uploaded(Activity form, long assignmentId) throws Exception {
		// `StubServer`'s private `LOCK` is read through reflection so that the test can hold it.
		Field lock = StubServer.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		String name = assignmentId + "-1.zip";
		File zip = new File(folder(assignmentId + "-1"), name);
		ActivityController<UploadProgressBarActivity> progress;
		LinearLayout rows;
		byte[] sent;
		// The server's lock holds the chunks back until the progress screen is up.
		synchronized (lock.get(null)) {
			submit(form, "ok");
			// A one-element array lets the lambda hand back the intent it found.
			Intent[] next = new Intent[1];
			// Waits up to 30 s for the started activity to be the upload progress screen.
			AppFlow.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
					&& next[0].getComponent().getClassName().equals(UploadProgressBarActivity.class.getName()), 30000);
			progress = Robolectric.buildActivity(UploadProgressBarActivity.class, next[0]).setup();
			rows = (LinearLayout) progress.get().findViewById(R.id.upload_progressbar_layout);
			assertEquals(1, rows.getChildCount());
			// There is one progress row, and its name starts with the zip's base name followed by
			// " (".
			assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.progress_bar_upload_text_filename)).getText().toString().startsWith(assignmentId + "-1 ("));
			// The zip is read while the upload is still held, because it is deleted once the
			// upload is done.
			sent = Files.readAllBytes(zip.toPath());
		}

		// Waits up to 60 s for every chunk, then the server's copy must equal the bytes read
		// before the upload.
		AppFlow.waitUntil(() -> StubServer.uploadComplete(name), 60000);
		assertArrayEquals(sent, Files.readAllBytes(StubServer.uploadedFile(name).toPath()));
		// The local zip disappears after a finished upload; only then are the server's status and
		// the row's text checked.
		AppFlow.waitUntil(() -> !zip.exists());
		assertEquals(StubServer.STATUS_SUBMITTED, StubServer.assignmentStatus(assignmentId, 1));
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.percentage_text)).getText().toString().endsWith("Submission Complete."));

		progress.get().onBackPressed();
		// Going back, then pausing and resuming the list, makes it reload, and the assignment must
		// show up as submitted.
		main.pause().resume();
		AppFlow.waitUntil(() -> submitted(assignmentId));

		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		// Every entry of the uploaded zip is read into a map from entry name to bytes.
		try (ZipFile z = new ZipFile(StubServer.uploadedFile(name))) {
			for (ZipEntry e : Collections.list(z.entries())) {
				try (InputStream in = z.getInputStream(e)) {
					entries.put(e.getName(), in.readAllBytes());
				}
			}
		}
		// The zip carries the uploader's user name and the check-in file as it lies in the folder.
		assertEquals(AppFlow.USER, new String(entries.get("uploader"), "UTF-8"));
		assertArrayEquals(Files.readAllBytes(new File(folder(assignmentId + "-1"), CheckinData.checkinFileName).toPath()), entries.get(CheckinData.checkinFileName));
		return entries;
	}

	/**
	 * True only when the assignment id is a child of the group titled "Submitted"; any other group
	 * does not count.
	 */
	private boolean submitted(long assignmentId) {
		ExpandableListAdapter adapter = AppFlow.list(main.get()).getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			if ("Submitted".equals(adapter.getGroup(g))) {
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					if (((Assignment) adapter.getChild(g, c)).getAssignment_id() == assignmentId) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private Activity completeRbs() throws Exception {
		login();
		Activity form = checkIn(1001, false);
		// Config is filled without a tech id and the other five sections with tech id 0.
		fill("config", "__getRBSConfigTag");
		fill("atp", "__getRBSATPTagNew", 0L);
		fill("installation", "__getRBSInstallationTag", 0L);
		fill("siu_tcu", "__getRBSSIUTCUTag", 0L);
		fill("capture", "__getNewRBSCaptureTag", 0L);
		fill("enclosure", "__getRBSEnclosureTag", 0L);
		return form;
	}

	@Test
	public void rbsFormArrivesWholeAndIsListedAsSubmitted() throws Exception {
		Activity form = completeRbs();
		byte[] photo = attach("1001-1", "capture", "img.1.1", "p1.jpg");
		byte[] sign = attach("1001-1", "atp", "sign1", "s1.png");

		Map<String, byte[]> zip = uploaded(form, 1001);
		assertArrayEquals(photo, zip.get("p1.jpg"));
		assertArrayEquals(sign, zip.get("s1.png"));
		// The RBS form travels as form.json.enc, a copy of the folder's 1001-1.json.enc.
		assertArrayEquals(Files.readAllBytes(new File(folder("1001-1"), "1001-1.json.enc").toPath()), zip.get("form.json.enc"));
	}

	@Test
	public void trmFormArrivesWithBothSidesAndIsListedAsSubmitted() throws Exception {
		login();
		checkIn(1004, false);
		fill("config", "__getTRMConfigTag");
		fill("atp", "__getTRMATPTag");
		fill("installation", "__getTRMInstallationTag");
		fill("capture", "__getTRMNECaptureTag");
		byte[] nePhoto = attach("1004-1", "capture", "img.1.1", "ne1.jpg");
		// The near end is saved to draft before the far end's check-in; the zip then carries both
		// sides' drafts, as ne.json.enc and fe.json.enc.
		JsonForm.saveToDraft(RuntimeEnvironment.getApplication());
		Activity form = checkIn(1004, true);
		fill("config", "__getTRMConfigTag");
		fill("atp", "__getTRMATPTag");
		fill("installation", "__getTRMInstallationTag");
		fill("capture", "__getTRMFECaptureTag");
		// The far end's photo key carries the _fe suffix, while the near end's does not.
		byte[] fePhoto = attach("1004-1", "capture", "img.9.1_fe", "fe1.jpg");

		Map<String, byte[]> zip = uploaded(form, 1004);
		assertArrayEquals(nePhoto, zip.get("ne1.jpg"));
		assertArrayEquals(fePhoto, zip.get("fe1.jpg"));
		assertArrayEquals(Files.readAllBytes(new File(folder("1004-1"), "1004-1-ne.json.enc").toPath()), zip.get("ne.json.enc"));
		assertArrayEquals(Files.readAllBytes(new File(folder("1004-1"), "1004-1-fe.json.enc").toPath()), zip.get("fe.json.enc"));
	}

	@Test
	public void confirmationRefusesOtherText() throws Exception {
		Activity form = completeRbs();
		// "yes" is refused: the toast reports a wrong confirmation code, and no upload starts.
		submit(form, "yes");
		assertEquals("Kode konfirmasi salah", ShadowToast.getTextOfLatestToast());
	}
}
