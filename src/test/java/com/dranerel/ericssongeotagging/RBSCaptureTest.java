/*
 * Robolectric tests for the Photo & Capture form, opened after check-in, with native graphics so
 * photos can be decoded and their pixels read. open() checks in, opens the form and checks its tab
 * titles against MainRBSCapture.tabs or tabsLte. photo() answers the camera intent by writing a
 * blue 160x120 JPEG to the path the app asked for. check() runs the completeness check, filling
 * gaps in other sections until it names a capture key or passes. The widgets involved are
 * TombolRadio (the Needed choice), TombolCamera, EditTeks and Gambar, found by walking the view
 * tree with all() and on().
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.form.IncompleteForm;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbscapture.MainRBSCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** RBS Capture, opened after check-in: its three page sets, photo keys and completeness. */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RBSCaptureTest {

	/**
	 * Indexed by the session "subform" value that the completeness check sets; index 4 is
	 * "capture", which check() treats as its answer.
	 */
	private static final String[] SECTIONS = { "config", "atp", "installation", "siu_tcu", "capture", "enclosure" };

	@Test
	public void lteSetFilledThroughItsPagesPassesTheCheck() throws Exception {
		// Assignment 1003 opens the LTE set of 37 tabs.
		MainRBSCapture form = open(1003, 0, MainRBSCapture.tabsLte, 37);
		for (View page : AppFlow.pages(form)) {
			// A radio comes before its camera and text field in layout order. needed therefore
			// carries the state of the last radio seen to the widgets that follow it, and it
			// starts false on each page.
			boolean needed = false;
			for (View w : all(page)) {
				if (w instanceof TombolRadio) {
					// Child 1 of a TombolRadio is the Needed choice.
					needed = ((RadioButton) ((TombolRadio) w).getChildAt(1)).isChecked();
				} else if (needed && w instanceof TombolCamera) {
					photo(form, (TombolCamera) w, true);
				} else if (needed && w instanceof EditTeks) {
					// The field gets the focus first because, as the config test's type() notes,
					// the text is stored only while the field has it.
					w.requestFocus();
					((EditTeks) w).setText("Front view");
				}
			}
		}
		// Null means the check passed without naming any capture key.
		assertNull(check(form));
	}

	@Test
	public void requiredPhotoLeftEmptyIsNamedWithItsTab() throws Exception {
		// Assignment 1001 opens the GSM set of 40 tabs.
		MainRBSCapture form = open(1001, 0, MainRBSCapture.tabs, 40);
		for (View page : AppFlow.pages(form)) {
			for (View w : all(page)) {
				// Sets every radio except img.23.2 to Not Needed (child 2). img.23.2 stays Needed
				// with no photo, so it is the only capture gap.
				if (w instanceof TombolRadio && !"img.23.2".equals(w.getTag())) {
					((TombolRadio) w).getChildAt(2).performClick();
				}
			}
		}
		// check() must stop at capture with this exact key.
		assertEquals("img.23.2", check(form));
		// The message built from the same session names tab "38" as the page holding img.23.2.
		assertEquals("Periksa kembali form \"Photo & Capture\", tab \"38\"", IncompleteForm.getMessage(new Session(form)));
	}

	@Test
	public void upgradeSetShowsTenPagesFromPhotoSix() throws Exception {
		// itc 1 gives the 10-page upgrade set, which starts at photo 6 rather than photo 1.
		MainRBSCapture form = open(1001, 1, MainRBSCapture.tabs, 10);
		List<View> pages = AppFlow.pages(form);
		assertEquals("img.6.1", firstKey(pages.get(0)));
		// The third page starts at img.7.i.1, so photo 7 follows two pages after photo 6.
		assertEquals("img.7.i.1", firstKey(pages.get(2)));
	}

	@Test
	public void noticeShowsWhenTheFormOpens() throws Exception {
		MainRBSCapture form = open(1001, 0, MainRBSCapture.tabs, 40);
		// The newest dialog is the one the form put up on opening; it must be showing and contain
		// the capture_info text.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(all(notice.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof TextView
				&& form.getString(R.string.capture_info).equals(((TextView) v).getText().toString())));
	}

	@Test
	public void defaultsMarkWhichPhotosAreNeeded() throws Exception {
		// The default Needed choices depend on technology. On GSM, img.1.1 is needed and img.7.i.1
		// is not. On LTE (1003) img.1.1 is not needed, img.7.i.1 is, and img.8.i.12 on page 18 is
		// not.
		MainRBSCapture form = open(1001, 0, MainRBSCapture.tabs, 40);
		assertTrue(needed(form, 0, "img.1.1"));
		assertFalse(needed(form, 19, "img.7.i.1"));
		form = open(1003, 0, MainRBSCapture.tabsLte, 37);
		assertFalse(needed(form, 0, "img.1.1"));
		assertTrue(needed(form, 19, "img.7.i.1"));
		assertFalse(needed(form, 18, "img.8.i.12"));
	}

	@Test
	public void radioSetsAndClearsThePhotoValue() throws Exception {
		// state() reads "status value1 value2" for one key.
		MainRBSCapture form = open(1001, 0, MainRBSCapture.tabs, 40);
		TombolRadio radio = on(form, "img.1.1", TombolRadio.class);
		TombolCamera camera = on(form, "img.1.1", TombolCamera.class);
		radio.getChildAt(0).performClick();
		// Child 0 stores status 0 with "na" in both values and disables the camera.
		assertEquals("0 na na", state("img.1.1"));
		assertFalse(camera.isEnabled());
		radio.getChildAt(2).performClick();
		// Child 2 stores status 2 with "nn" and "Not Needed".
		assertEquals("2 nn Not Needed", state("img.1.1"));
		radio.getChildAt(1).performClick();
		// Child 1 stores status 1 with both values empty, hence the two trailing spaces. It also
		// enables the camera again.
		assertEquals("1  ", state("img.1.1"));
		assertTrue(camera.isEnabled());
	}

	@Test
	public void cameraStoresTheWatermarkedPhotoShowsItAndPreviewsIt() throws Exception {
		MainRBSCapture form = open(1001, 0, MainRBSCapture.tabs, 40);
		// The photo lands in geotagging/1001-1 under external storage, and value1 holds only the
		// file name.
		File file = photo(form, on(form, "img.1.1", TombolCamera.class), true);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "geotagging/1001-1"), file.getParentFile());
		assertEquals(file.getName(), JsonForm.getValue("capture", "value1", "img.1.1"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// The photo is plain blue. Strongly red pixels in rows 0 to 63 must therefore come from
		// the watermark, and rows 64 to 119 must have none.
		assertTrue(red(saved, 0, 64) > 20);
		assertEquals(0, red(saved, 64, 120));
		Gambar shown = on(form, "img.1.1", Gambar.class);
		// The shown thumbnail is 150 pixels high, while the preview dialog opened by a click shows
		// the full 160-pixel width.
		assertEquals(150, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
		shown.performClick();
		ImageView preview = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgPreview);
		assertEquals(160, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void photoFileNotYetWrittenKeepsTheFormUsable() throws Exception {
		MainRBSCapture form = open(1001, 0, MainRBSCapture.tabs, 40);
		// False leaves an empty file in place of the JPEG.
		File file = photo(form, on(form, "img.1.1", TombolCamera.class), false);
		// Reopening the form and clicking another radio must not fail on the empty file, and the
		// stored name of img.1.1 stays.
		form = AppFlow.openForm(MainRBSCapture.class);
		on(form, "img.1.2", TombolRadio.class).getChildAt(2).performClick();
		assertEquals(file.getName(), JsonForm.getValue("capture", "value1", "img.1.1"));
	}

	/** From the app's start: checks in, opens capture and checks its tab titles against the table titles. */
	private static MainRBSCapture open(long assignment, int itc, String[] titles, int count) {
		AppFlow.checkedInForm(assignment, itc);
		MainRBSCapture form = AppFlow.openForm(MainRBSCapture.class);
		// count is checked separately because titles may be longer than the set shown, as with the
		// 10-tab upgrade set.
		assertEquals(count, form.getActionBar().getTabCount());
		for (int i = 0; i < count; i++) {
			assertEquals(titles[i], form.getActionBar().getTabAt(i).getText());
		}
		return form;
	}

	/** Runs the submit check, storing what it asks for outside capture; returns the capture key it names, or null. */
	private static String check(MainRBSCapture form) throws Exception {
		Session s = new Session(form);
		// A false result leaves the first gap in the session as "subform" and "key".
		while (!JsonForm.isFormComplete(form, true, s.getSessionLong("technology", -1))) {
			int phase = s.getSessionInt("subform", -1);
			String key = s.getSessionString("key", "");
			// Phase 4 is the capture section, the one the test wants to find.
			if (phase == 4) {
				return key;
			}
			// Any gap outside capture is answered with "x" in both values and status 1, and the
			// check is run again.
			JsonForm.storeData(SECTIONS[phase], "value1", key, "x");
			JsonForm.storeData(SECTIONS[phase], "value2", key, "x");
			JsonForm.storeData(SECTIONS[phase], "status", key, 1);
		}
		// Reached only when the check passes.
		return null;
	}

	/** Presses the camera; the camera writes a 160x120 photo where the app asked. */
	/** Takes a photo with the camera button; a photo not written is an empty file. */
	private static File photo(MainRBSCapture form, TombolCamera camera, boolean written) throws Exception {
		// Registers AppFlow.MediaScanner under the "media" authority, so the app's media calls
		// after a shot land on it.
		Robolectric.setupContentProvider(AppFlow.MediaScanner.class, "media");
		camera.performClick();
		Intent shot = shadowOf(form).getNextStartedActivityForResult().intent;
		// The app names the file through EXTRA_OUTPUT; the test writes there as a camera would.
		File file = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// Opening the stream creates the file even when nothing is compressed into it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (written) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// Hands RESULT_OK back to the form, which then reads the file.
		shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
		return file;
	}

	/**
	 * Counts pixels with red above 160 and blue below 100 in rows fromY up to toY - 1. The blue of
	 * the test photo never matches, so only watermark pixels count.
	 */
	private static int red(Bitmap b, int fromY, int toY) {
		int n = 0;
		for (int y = fromY; y < toY; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				n += Color.red(p) > 160 && Color.blue(p) < 100 ? 1 : 0;
			}
		}
		return n;
	}

	private static Object firstKey(View page) {
		// The tag of the first TombolRadio in layout order is the first photo key on that page.
		return all(page).stream().filter(v -> v instanceof TombolRadio).findFirst().get().getTag();
	}

	/** Whether the key's radio, on the given page, is at "Needed". */
	private static boolean needed(MainRBSCapture form, int page, String key) {
		((ViewPager) form.findViewById(R.id.pager)).setCurrentItem(page, false);
		// Runs pending main-looper work so the page at the new position is built before it is
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		return ((RadioButton) on(form, key, TombolRadio.class).getChildAt(1)).isChecked();
	}

	private static String state(String key) throws Exception {
		return JsonForm.getStatus("capture", "status", key) + " " + JsonForm.getValue("capture", "value1", key) + " "
				+ JsonForm.getValue("capture", "value2", key);
	}

	/** The widget bound to key on the pages the pager holds now. */
	private static <V extends View> V on(MainRBSCapture form, String key, Class<V> type) {
		for (View v : all(form.findViewById(R.id.pager))) {
			// A Gambar is matched by getKey() because its tag holds the photo file name, as the
			// installation test's findViewWithTag(name) shows.
			if (type.isInstance(v) && key.equals(v instanceof Gambar ? ((Gambar) v).getKey() : v.getTag())) {
				return type.cast(v);
			}
		}
		// Fails with the key in the message when no widget of that type is bound to it.
		throw new AssertionError(key);
	}


	/** The view and everything under it, in layout order. */
	private static List<View> all(View v) {
		// Depth-first: a view is listed before its children, and children in index order.
		List<View> views = new ArrayList<View>();
		views.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views.addAll(all(((ViewGroup) v).getChildAt(i)));
		}
		return views;
	}
}
