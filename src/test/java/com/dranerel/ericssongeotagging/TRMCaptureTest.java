/*
 * Tests the TRM capture form on each side of link 1004. `capture` logs in, checks in at both ends
 * and fills the config, ATP and installation tables. It then opens the chosen side's capture
 * screen from its config screen's drawer. `show` and `in` find a page's view and the widget bound
 * to a key. `photo` answers the camera intent with a white JPEG, and `diff` compares the stamped
 * result with watermarks made locally for two positions. The static helpers are package-visible.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;
import com.dranerel.ericssongeotagging.trmcapture.MainTRMCapture;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** TRM Capture: photo pages of one side of a TRM link. */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TRMCaptureTest {

	@Test
	public void filledPagesOfBothSidesCompleteTheForm() throws Exception {
		MainTRMCapture ne = capture(false);
		// The near end has at least 22 tabs, and tab index 21 is titled "22".
		assertEquals("22", ne.getActionBar().getTabAt(21).getText());
		AppFlow.fillPages(ne, null);
		// Drawer entry 7 switches to the far end, which has 21 tabs.
		MainTRMCapture fe = (MainTRMCapture) AppFlow.viaDrawer(ne, 7);
		assertEquals(21, fe.getActionBar().getTabCount());
		// The other tables are filled again for the far end before its pages are filled.
		others();
		AppFlow.fillPages(fe, null);
		shadowOf(fe).clearNextStartedActivities();
		// Drawer entry 8 of the far end leads on to `Temporary` only when the form is complete.
		AppFlow.drawer(fe, 8);
		assertEquals(Temporary.class, AppFlow.classOf(shadowOf(fe).getNextStartedActivity()));
	}

	@Test
	public void emptyKeyIsNamedWithFormSideAndTab() throws Exception {
		MainTRMCapture fe = capture(true);
		AppFlow.fillPages(fe, "img.12.2_fe");
		AppFlow.drawer(fe, 8);
		// The message names the side ("Capture FE") and the tab, "12".
		assertEquals("Form belum lengkap. Pada form \"Capture FE\", tab \"12\"", AppFlow.message());
	}

	@Test
	public void photoIsStoredWatermarkedWithThisSidesPositionAndShown() throws Exception {
		Activity form = capture(true);
		View page = show(form, 8);
		((RadioButton) in(page, "img.9.1_fe", TombolRadio.class).getChildAt(1)).setChecked(true);
		File f = photo(form, page, "img.9.1_fe");
		assertEquals(f.getName(), JsonForm.getValue("capture", "value1", "img.9.1_fe"));
		Gambar shown = in(page, "img.9.1_fe", Gambar.class);
		assertEquals(f.getName(), shown.getTag());
		// The stored file name is shown, and the image is shown 200 pixels wide.
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		Bitmap got = BitmapFactory.decodeFile(f.getPath());
		// The photo's watermark must be closer to the stamp with the first position than to the
		// one with the second. The first is expected to be this side's position.
		assertTrue(diff(got, "Lat : -6.193125", "Lon : 106.82181") < diff(got, "Lat : -6.175392", "Lon : 106.827153"));
	}

	@Test
	public void statusRadioShowsTheDefaultsAndNaFillsTheKey() throws Exception {
		Activity form = capture(false);
		// On page 0 the second status button of img.1.1 is checked by default.
		assertTrue(((RadioButton) in(show(form, 0), "img.1.1", TombolRadio.class).getChildAt(1)).isChecked());
		View page = show(form, 15);
		TombolRadio radio = in(page, "img.16.2_ne", TombolRadio.class);
		// img.16.2_ne starts with no button checked (-1).
		assertEquals(-1, radio.getCheckedRadioButtonId());
		((RadioButton) radio.getChildAt(0)).setChecked(true);
		// The first button writes "na" into the key and disables its camera button.
		assertEquals("na", JsonForm.getValue("capture", "value1", "img.16.2_ne"));
		assertFalse(in(page, "img.16.2_ne", TombolCamera.class).isEnabled());
	}

	/** How far the top rows (the position lines of the watermark) are from a white photo stamped with lat and lon. */
	static long diff(Bitmap got, String lat, String lon) {
		// The reference stamp goes on a blank of the same size and colour as the photo sent to the
		// camera, so only the stamp text differs.
		Bitmap want = PhotoProcessing.createWaterMark(white(), lat, lon);
		long d = 0;
		for (int y = 0; y < 44; y++)
			for (int x = 0; x < 200; x++)
				d += Math.abs(Color.green(got.getPixel(x, y)) - Color.green(want.getPixel(x, y)));
		return d;
	}

	static Bitmap white() {
		// A 320×240 white bitmap, used both as the camera's answer and as the base of the
		// reference watermarks.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return b;
	}

	/** Shows page i of the form's pager and returns its view. */
	static View show(Activity form, int i) {
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		// The page is selected without animation, and idling lets its fragment build its view.
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
	}

	/** The widget of type t bound to key (its tag, or a Gambar's key) in v. */
	@SuppressWarnings("unchecked")
	static <V extends View> V in(View v, String key, Class<V> t) {
		if (t.isInstance(v) && key.equals(v instanceof Gambar ? ((Gambar) v).getKey() : v.getTag())) {
			return (V) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = in(((ViewGroup) v).getChildAt(i), key, t);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** From the app's start: checked in at both ends, the other forms of one side filled, that side's capture screen as its config screen's drawer opens it. */
	static MainTRMCapture capture(boolean fe) throws Exception {
		MainActivity main = AppFlow.login();
		Intent config = null;
		// The requested side is checked in last: for the far end the loop goes near, then far.
		// `config` thus ends as that side's config intent.
		for (boolean side : new boolean[] { !fe, fe }) {
			Intent checkIn = AppFlow.open(main, 1004, 0);
			SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, checkIn);
			AppFlow.checkInAt(screen, side, checkIn.getDoubleExtra(side ? "lat2" : "lat1", 0), checkIn.getDoubleExtra(side ? "long2" : "long1", 0));
			config = AppFlow.nextStarted(screen);
		}
		others();
		// From the config screen, drawer entry 7 opens the far end's capture and entry 3 the near
		// end's.
		return (MainTRMCapture) AppFlow.viaDrawer(AppFlow.start(AppFlow.classOf(config), config), fe ? 7 : 3);
	}

	/** Stands in for the config, ATP and installation screens of the side shown. */
	static void others() throws Exception {
		AppFlow.fillTable("config", "__getTRMConfigTag", 0);
		AppFlow.fillTable("atp", "__getTRMATPTag", 0);
		AppFlow.fillTable("installation", "__getTRMInstallationTag", 0);
	}

	/** Presses the key's camera button and answers the camera with a white photo at the path the app chose. */
	static File photo(Activity form, View page, String key) throws Exception {
		// Registers `AppFlow.MediaScanner` under the media store authority for the camera flow.
		Robolectric.setupContentProvider(AppFlow.MediaScanner.class, MediaStore.AUTHORITY);
		in(page, key, TombolCamera.class).performClick();
		IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		// The app picks the photo's path and passes it as `EXTRA_OUTPUT`, so the test writes the
		// JPEG there.
		File f = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(f)) {
			white().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// `RESULT_OK` comes back with no data, since the photo is already at the output path.
		shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
		return f;
	}
}
