/*
 * Tests the signature screen shared by the RBS and TRM forms. A tap on an image opens the
 * `Signature` pad for a result. The saved file name comes back in the `fname` extra and is stored
 * under the sign keys of several sections. The drafts are then read back per side through the
 * `trm_type` session value, and the far-end draft file is checked byte by byte. Native graphics
 * mode is on so that the pad draws into real bitmaps.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.signature.Signature;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The three form signatures: drawn on the pad, stored under their keys, shown and kept in the drafts. */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {

	/**
	 * One stroke is a down at (10,10), a move to (80,40) and an up at (120,30), at 0, 5 and 9 ms.
	 * Without it the pad has nothing to save.
	 */
	private static void stroke(View pad) {
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 80, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 120, 30, 0));
	}

	/** Taps the signature image, draws on the pad, clears and draws again, saves; returns the file name. */
	private static String sign(SignatureActivity screen, int image) {
		// Builds the screen's pages before the image is looked up.
		AppFlow.pages(screen);
		screen.findViewById(image).performClick();
		// The pad's intent is kept so that its result can be routed back to the screen that asked
		// for it.
		Intent padIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		Signature pad = AppFlow.start(Signature.class, padIntent);
		// The drawing view is the first child of the first child of the pad's content view.
		View drawing = ((ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		stroke(drawing);
		// A cleared pad must refuse to save: the result stays `RESULT_CANCELED` and a toast
		// appears.
		pad.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
		pad.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
		assertNotNull(ShadowToast.getLatestToast());
		// After a fresh stroke the save succeeds with `RESULT_OK`.
		stroke(drawing);
		pad.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		// Handing the pad's result back to the screen stands for the activity result callback,
		// which puts the drawing into the image.
		shadowOf(screen).receiveResult(padIntent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
		assertNotNull(((ImageView) screen.findViewById(image)).getDrawable());
		return shadowOf(pad).getResultIntent().getStringExtra("fname");
	}

	/** The draft of one side, read back the way the app opens it. */
	private static JSONObject draft(String side) throws Exception {
		Session session = new Session(RuntimeEnvironment.getApplication());
		session.createSessionString("trm_type", side);
		JsonForm.initDefaultJsonForm(RuntimeEnvironment.getApplication(), session.getSessionInt("form_id", -1));
		return JsonForm.getJsonForm();
	}

	@Test
	public void rbsSignatureLandsUnderItsKeysAndInTheDraft() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		SignatureActivity screen = AppFlow.openForm(SignatureActivity.class);
		String fname = sign(screen, R.id.sign_1);
		// One RBS signature is written under sign1 in all four sections that carry it.
		for (String section : new String[] { "atp", "installation", "siu_tcu", "enclosure" }) {
			assertEquals(section, fname, JsonForm.getValue(section, "value1", "sign1"));
		}
		// The draft menu item saves, and the draft read back must hold the same name under
		// atp/sign1.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.draft));
		assertEquals(fname, draft("-").getJSONObject("atp").getJSONObject("sign1").getString("value1"));
	}

	@Test
	public void trmSignatureIsWrittenIntoBothSides() throws Exception {
		SiteCheckIn checkIn = AppFlow.start(SiteCheckIn.class, AppFlow.open(AppFlow.login(), 1004, 0));
		// The far end's config is opened and saved to draft first, so a far-end draft exists for
		// the signature to update.
		checkIn.findViewById(R.id.btn_check_in_form_fe).performClick();
		Activity fe = AppFlow.start(AppFlow.classOf(AppFlow.nextStarted(checkIn)), new Intent());
		fe.onOptionsItemSelected(new RoboMenuItem(R.id.draft));
		checkIn.findViewById(R.id.btn_check_in_form).performClick();
		AppFlow.start(AppFlow.classOf(AppFlow.nextStarted(checkIn)), new Intent());

		SignatureActivity screen = AppFlow.openForm(SignatureActivity.class);
		String fname = sign(screen, R.id.sign_2);
		// Leaving the screen is what writes the drafts here; the near end gets it under
		// installation, the far end under atp.
		screen.onBackPressed();
		assertEquals(fname, draft("ne").getJSONObject("installation").getJSONObject("sign2").getString("value1"));
		assertEquals(fname, draft("fe").getJSONObject("atp").getJSONObject("sign2").getString("value1"));
	}

	@Test
	public void farEndDraftUnderAnotherPasswordIsLeftAsItIs() throws Exception {
		SignatureActivity screen = trmSignatureScreen("Lantai 3");
		byte[] saved = Files.readAllBytes(feDraft().toPath());
		// With the session password changed, neither a signature nor a typed name may rewrite the
		// far-end draft. The draft's bytes must stay as saved.
		new Session(screen).createSessionString("password", "changed");
		sign(screen, R.id.sign_2);
		assertArrayEquals(saved, Files.readAllBytes(feDraft().toPath()));
		EditTeks name = AppFlow.widget(screen, "sign2", EditTeks.class);
		name.requestFocus();
		name.setText("Budi");
		assertArrayEquals(saved, Files.readAllBytes(feDraft().toPath()));
	}

	@Test
	public void farEndTextAcrossReadBuffersKeepsItsCharacters() throws Exception {
		// Two-byte characters with one single-byte one between: some 1024-byte border splits a character.
		String text = "\u00e9".repeat(700) + "a" + "\u00e9".repeat(700);
		// In UTF-8 the text takes 700×2 + 1 + 700×2 = 2801 bytes, so it spans several 1024-byte
		// reads.
		SignatureActivity screen = trmSignatureScreen(text);
		sign(screen, R.id.sign_2);
		// Writing the signature into the far-end draft must leave the config text 3.10 whole.
		assertEquals(text, AppFlow.decryptedDraft(feDraft()).getJSONObject("config").getJSONObject("3.10").getString("value1"));
		EditTeks name = AppFlow.widget(screen, "sign2", EditTeks.class);
		name.requestFocus();
		// A typed name in the sign2 field is written as value2 of atp/sign2 in the far-end draft.
		// The long text must survive this second rewrite too.
		name.setText("Budi");
		assertEquals("Budi", AppFlow.decryptedDraft(feDraft()).getJSONObject("atp").getJSONObject("sign2").getString("value2"));
		assertEquals(text, AppFlow.decryptedDraft(feDraft()).getJSONObject("config").getJSONObject("3.10").getString("value1"));
	}

	/** Assignment 1004: the far end's config with text typed into 3.10 saved to draft, then the near end's signature screen. */
	private static SignatureActivity trmSignatureScreen(String text) {
		SiteCheckIn checkIn = AppFlow.start(SiteCheckIn.class, AppFlow.open(AppFlow.login(), 1004, 0));
		checkIn.findViewById(R.id.btn_check_in_form_fe).performClick();
		Activity fe = AppFlow.start(AppFlow.classOf(AppFlow.nextStarted(checkIn)), new Intent());
		EditTeks field = AppFlow.widget(fe, "3.10", EditTeks.class);
		field.requestFocus();
		field.setText(text);
		fe.onOptionsItemSelected(new RoboMenuItem(R.id.draft));
		checkIn.findViewById(R.id.btn_check_in_form).performClick();
		AppFlow.start(AppFlow.classOf(AppFlow.nextStarted(checkIn)), new Intent());
		return AppFlow.openForm(SignatureActivity.class);
	}

	/**
	 * Builds the path from the session's assignment and activity ids, each -1 if missing. For
	 * example, assignment 1004 and activity 1 give geotagging/1004-1/1004-1-fe.json.enc under
	 * external storage.
	 */
	private static File feDraft() {
		Session s = new Session(RuntimeEnvironment.getApplication());
		String folder = s.getSessionLong("assignment_id", -1) + "-" + s.getSessionLong("activity_id", -1);
		return new File(Environment.getExternalStorageDirectory(), "geotagging/" + folder + "/" + folder + "-fe.json.enc");
	}
}
