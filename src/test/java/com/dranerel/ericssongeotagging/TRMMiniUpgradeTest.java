/*
 * Tests the Mini Upgrade screens opened by checkedInForm(1004, 2), where drawer item 1 moves from
 * the near end to the far end and item 0 moves back. Signatures go through sign, which plays both
 * the user's tap and the signature screen's answer. They are checked in the atp table, in the
 * image views and after switching sides. Photo tests borrow TRMCaptureTest's helpers, and native
 * graphics mode gives bitmaps real pixels so the stamped coordinates can be compared.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.signature.Signature;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** TRM Mini Upgrade: the Berita Acara with its two signatures, and two photo pages. */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TRMMiniUpgradeTest {

	@Test
	public void signaturesAreStoredShownAndWrittenIntoTheOtherSidesDraft() throws Exception {
		// Going to the far end and back gives that side a draft before signing, which the next
		// test leaves out.
		Activity ne = AppFlow.viaDrawer(AppFlow.viaDrawer(AppFlow.checkedInForm(1004, 2), 1), 0);
		String telkom = sign(ne, R.id.signTelkom);
		String ericsson = sign(ne, R.id.signEricsson);
		assertEquals(telkom, JsonForm.getValue("atp", "value1", "signTelkom"));
		assertEquals(ericsson, JsonForm.getValue("atp", "value1", "signEricsson"));
		assertNotNull(((ImageView) ne.findViewById(R.id.signTelkom)).getDrawable());
		assertNotNull(((ImageView) ne.findViewById(R.id.signEricsson)).getDrawable());
		// After switching, the far-end form holds the same two file names the near end signed.
		AppFlow.viaDrawer(ne, 1);
		assertEquals(telkom, JsonForm.getValue("atp", "value1", "signTelkom"));
		assertEquals(ericsson, JsonForm.getValue("atp", "value1", "signEricsson"));
	}

	@Test
	public void signingBeforeTheOtherSideHasADraftKeepsItsForm() throws Exception {
		Activity ne = AppFlow.checkedInForm(1004, 2);
		sign(ne, R.id.signTelkom);
		sign(ne, R.id.signEricsson);
		// The far end still shows its own site, so signing while it had no draft did not hand it
		// the near end's form.
		assertEquals("JKT-0155 - Bundaran HI", text(AppFlow.viaDrawer(ne, 1), "1.1"));
	}

	@Test
	public void signingKeepsLongTextOfTheOtherSidesDraft() throws Exception {
		Activity fe = AppFlow.viaDrawer(AppFlow.checkedInForm(1004, 2), 1);
		// 2200 two-byte é around one x make a 4401-byte UTF-8 value that must survive the near
		// end's signing unchanged.
		String note = "é".repeat(1100) + "x" + "é".repeat(1100);
		EditTeks field = TRMCaptureTest.in(TRMCaptureTest.show(fe, 0), "1.16", EditTeks.class);
		field.requestFocus();
		field.setText(note);
		Activity ne = AppFlow.viaDrawer(fe, 0);
		String telkom = sign(ne, R.id.signTelkom);
		// Read straight from the far end's encrypted draft file, not from the in-memory form.
		JSONObject atp = AppFlow.decryptedDraft(new File(SubmitTest.folder("1004-1"), "1004-1-fe.json.enc")).getJSONObject("atp");
		assertEquals(note, atp.getJSONObject("1.16").getString("value1"));
		assertEquals(telkom, atp.getJSONObject("signTelkom").getString("value1"));
	}

	@Test
	public void beritaAcaraShowsTheDefaultsOfEachSide() throws Exception {
		Activity ne = AppFlow.checkedInForm(1004, 2);
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		String[] want = { "1.1", "JKT-0101 - Monas Tower", "1.2", "JKT-0155 - Bundaran HI", "1.3", "-6.175392", "1.4", "106.827153", "1.10", today, "1.14", "JKT-0101 - Monas Tower" };
		for (int i = 0; i < want.length; i += 2) {
			assertEquals(want[i + 1], text(ne, want[i]));
		}
		Activity fe = AppFlow.viaDrawer(ne, 1);
		assertEquals("JKT-0155 - Bundaran HI", text(fe, "1.1"));
		assertEquals("-6.193125", text(fe, "1.3"));
	}

	@Test
	public void photoPagesTakeGeotagAndShowPhotos() throws Exception {
		Activity form = AppFlow.checkedInForm(1004, 2);
		View page = TRMCaptureTest.show(form, 2);
		File f = TRMCaptureTest.photo(form, page, "img.3.4");
		assertEquals(f.getName(), JsonForm.getValue("atp", "value1", "img.3.4"));
		Gambar shown = TRMCaptureTest.in(page, "img.3.4", Gambar.class);
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		Bitmap got = BitmapFactory.decodeFile(f.getPath());
		// The stamp is judged by likeness: the photo must differ less from this check-in's
		// coordinates than from the far end's, so it carries the near end's geotag.
		assertTrue(TRMCaptureTest.diff(got, "Lat : -6.175392", "Lon : 106.827153") < TRMCaptureTest.diff(got, "Lat : -6.193125", "Lon : 106.82181"));
	}

	static String text(Activity form, String key) {
		return TRMCaptureTest.in(TRMCaptureTest.show(form, 0), key, EditTeks.class).getText().toString();
	}

	/** Taps a signature image and answers the signature screen with a saved picture; returns its file name. */
	static String sign(Activity form, int id) throws Exception {
		form.findViewById(id).performClick();
		IntentForResult pad = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Signature.class.getName(), pad.intent.getComponent().getClassName());
		// Named by view id, so the two signatures get different files.
		String name = "sign_" + id + ".png";
		try (FileOutputStream out = new FileOutputStream(new File(PhotoProcessing.getImagePath(form), name))) {
			TRMCaptureTest.white().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers RESULT_OK with the fname extra to the form, as the signature screen would after
		// saving.
		shadowOf(form).receiveResult(pad.intent, Activity.RESULT_OK, new Intent().putExtra("fname", name));
		return name;
	}
}
