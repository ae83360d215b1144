/*
 * Robolectric tests for the Installation Checklist form, with native graphics so the watermarked
 * photo can be read back. gsmForm checks in assignment 1001 and marks config and ATP filled, so
 * gate messages concern installation only. The tests check the drawer gate, and that an entered
 * value survives page changes and the draft. They check tab and fragment sets per technology and
 * for an upgrade, the tools switch on page 12, the photo path through the camera intent and
 * session, and the date picker. page() moves the pager and returns the fragment's view; assertTabs
 * matches titles and fragment class names against MainRBSInstallation.tabs and PAGE.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsinstallation.MainRBSInstallation;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The RBS installation form (MainRBSInstallation), from the app's start. */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RBSInstallationTest {

	/** The fragment each entry of MainRBSInstallation.tabs titles, for techId 0 / techId 1 and 2. */
	private static final String[] PAGE = { "1", "2", "3", "4", "5", "6", "7", "8", "10", "11", "11_a", "16_GSM 16_3G 16_LTE", "16",
			"17", "18", "19", "20", "21", "22", "23", "25" };

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		MainRBSInstallation form = gsmForm();
		AppFlow.fillPages(form, null);
		AppFlow.drawer(form, 3);
		assertEquals(MainRBSSiuTcu.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
		// fillPages leaves this serial-number style value under 3.a.1.2.
		assertEquals("SN-3.a.1.2", JsonForm.getValue("installation", "value1", "3.a.1.2"));
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainRBSInstallation form = gsmForm();
		// Leaving 4.4.7 blank makes the gate name the tab that holds the battery voltage keys.
		AppFlow.fillPages(form, "4.4.7");
		AppFlow.drawer(form, 3);
		assertEquals("Form belum lengkap. Periksa kembali form \"Installation Checklist\", tab \"PENGUKURAN TEGANGAN BATTERY\"",
				AppFlow.message());
	}

	@Test
	public void enteredValueSurvivesOtherPagesAndTheDraft() throws Exception {
		MainRBSInstallation form = gsmForm();
		// Page 16 holds 4.4.0 on the GSM form; focus is held while typing so the value is stored.
		EditTeks battery = (EditTeks) page(form, 16).findViewWithTag("4.4.0");
		battery.requestFocus();
		battery.setText("VRLA 100 Ah");
		battery.clearFocus();
		// widget() finds it again after the move; it must show the stored text.
		assertEquals("VRLA 100 Ah", AppFlow.widget(form, "4.4.0", EditTeks.class).getText().toString());
		shadowOf(form).clickMenuItem(R.id.draft);
		// A fresh check-in and form open must read the value back from the draft.
		AppFlow.checkedInForm(1001, 0);
		assertEquals("VRLA 100 Ah", AppFlow.widget(AppFlow.openForm(MainRBSInstallation.class), "4.4.0", EditTeks.class).getText().toString());
	}

	@Test
	public void newFormGetsItsTabsAndPagesBeforeAndAfterCheckIn() {
		// all ends in a space so it joins cleanly. GSM gets tabs 0 to 14 plus 18, 19 and 20. The
		// other two technologies swap 13 and 14 for 15, 16 and 17.
		String all = "0 1 2 3 4 5 6 7 8 9 10 11 12 ", end = "18 19 20";
		String[] after = { all + "13 14 " + end, all + "15 16 17 " + end, all + "15 16 17 " + end };
		MainActivity main = AppFlow.login();
		for (int tech = 0; tech < 3; tech++) {
			Intent open = AppFlow.open(main, 1001 + tech, 0);
			SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, open);
			screen.findViewById(R.id.btn_check_in_form).performClick();
			AppFlow.nextStarted(screen);
			// Before check-in, every technology gets only tabs 0 to 5.
			assertTabs(AppFlow.openForm(MainRBSInstallation.class), "0 1 2 3 4 5", tech);
			AppFlow.checkInAt(screen, false, open.getDoubleExtra("lat1", 0), open.getDoubleExtra("long1", 0));
			AppFlow.nextStarted(screen);
			assertTabs(AppFlow.openForm(MainRBSInstallation.class), after[tech], tech);
		}
	}

	@Test
	public void upgradeGetsSixTabsAndTheUpgradeGeneralPage() {
		// itc 1 is the upgrade case. It keeps the six pre-check-in tabs even after check-in, and
		// its first page asks for the RBS type after upgrade.
		AppFlow.checkedInForm(1001, 1);
		MainRBSInstallation upgrade = AppFlow.openForm(MainRBSInstallation.class);
		assertTabs(upgrade, "0 1 2 3 4 5", 0);
		assertEquals("1.1.1 RBS type after upgrade", caption(page(upgrade, 0)));
		// Assignment 1002 with itc 0 gets the plain caption.
		AppFlow.checkedInForm(1002, 0);
		assertEquals("1.1.1 RBS type", caption(page(AppFlow.openForm(MainRBSInstallation.class), 0)));
	}

	@Test
	public void toolsSwitchSetsNaAndGatesTheToolFieldsForEachTechnology() throws Exception {
		MainActivity main = AppFlow.login();
		for (int tech = 0; tech < 3; tech++) {
			Intent open = AppFlow.open(main, 1001 + tech, 0);
			SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, open);
			// Checks in at the site's own coordinates so the full tab set is built.
			AppFlow.checkInAt(screen, false, open.getDoubleExtra("lat1", 0), open.getDoubleExtra("long1", 0));
			AppFlow.nextStarted(screen);
			MainRBSInstallation form = AppFlow.openForm(MainRBSInstallation.class);
			((Switch) page(form, 12).findViewById(R.id.tools_equipment_btn)).setChecked(true);
			// Switching tools on sets status 0 for 3.a.1.1 and "N/A" for 3.a.1.5 in both the store
			// and the field.
			assertEquals(0, JsonForm.getStatus("installation", "status", "3.a.1.1"));
			assertEquals("N/A", JsonForm.getValue("installation", "value2", "3.a.1.5"));
			assertEquals("N/A", ((TextView) page(form, 12).findViewWithTag("3.a.1.5")).getText().toString());
			assertToolFields(form, false);
			((Switch) page(form, 12).findViewById(R.id.tools_equipment_btn)).setChecked(false);
			// Switching off empties value1 and enables the tool fields again.
			assertEquals("", JsonForm.getValue("installation", "value1", "3.a.1.5"));
			assertToolFields(form, true);
		}
	}

	@Test
	public void photoIsWatermarkedStoredAndShown() throws Exception {
		MainRBSInstallation form = gsmForm();
		TombolCamera button = AppFlow.widget(form, "2.2.1", TombolCamera.class);
		View checklist = page(form, 2);
		// Sets up AppFlow.MediaScanner as the "media" provider before the shot.
		Robolectric.buildContentProvider(AppFlow.MediaScanner.class).create("media");
		button.performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		// The session's img_src holds the file name the app chose for this shot.
		String name = new Session(form).getSessionString("img_src", "");
		try (FileOutputStream out = new FileOutputStream(new File(PhotoProcessing.getImagePath(form), name))) {
			// Writes a blank 120x90 JPEG there in place of a real camera, so any strong red must
			// come from the watermark.
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(name, JsonForm.getValue("installation", "value1", "2.2.1"));
		// The shown Gambar is found by the file name, which is its tag.
		Bitmap shown = ((BitmapDrawable) ((Gambar) checklist.findViewWithTag(name)).getDrawable()).getBitmap();
		int red = 0;
		// Counts pixels with red above 150 in columns 20 to 119 and rows 5 to 59, where the
		// watermark is expected.
		for (int x = 20; x < 120; x++) {
			for (int y = 5; y < 60; y++) {
				red += Color.red(shown.getPixel(x, y)) > 150 ? 1 : 0;
			}
		}
		assertTrue("no watermark", red > 20);
	}

	@Test
	public void toolsTestDateIsPickedWithTheDatePicker() throws Exception {
		MainRBSInstallation form = gsmForm();
		ViewGroup tools = (ViewGroup) page(form, 12).findViewWithTag("3.a.1.1").getParent();
		EditTeks date = (EditTeks) tools.getChildAt(tools.getChildCount() - 1);
		// Clicking the date field opens the picker dialog.
		date.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.signup_date_picker)).updateDate(2024, 2, 5);
		picker.findViewById(R.id.pick_date_button).performClick();
		// The date goes to the remark column of 3.a.1.1.
		assertEquals("05-Mar-2024", JsonForm.getValue("installation", "remark", "3.a.1.1"));
		assertEquals("05-Mar-2024", date.getText().toString());
	}

	/** A checked-in NEW GSM form, with the config and ATP forms given as complete. */
	private static MainRBSInstallation gsmForm() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		AppFlow.fillTable("config", "__getRBSConfigTag", 0);
		// ATP is filled from the "new" tag list, matching itc 0.
		AppFlow.fillTable("atp", "__getRBSATPTagNew", 0);
		return AppFlow.openForm(MainRBSInstallation.class);
	}

	/** Every 3.a.1.x widget of the tools page, inflated anew, is enabled or not. */
	private static void assertToolFields(Activity form, boolean enabled) {
		// Moving to page 0 makes the pager drop page 12, so the next call inflates it anew from
		// the stored state.
		page(form, 0);
		ViewGroup tools = (ViewGroup) page(form, 12).findViewWithTag("3.a.1.1").getParent();
		// Child 0 is skipped. Of the rest, only tagged children are expected disabled when enabled
		// is false; untagged ones must always stay enabled.
		for (int i = 1; i < tools.getChildCount(); i++) {
			assertEquals(tools.getChildAt(i).getTag() != null && !enabled, !tools.getChildAt(i).isEnabled());
		}
	}

	/** Shows page i of the form and returns its view. */
	private static View page(Activity form, int i) {
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		pager.setCurrentItem(i, false);
		// Lets the pager create the fragment before it is asked for.
		shadowOf(Looper.getMainLooper()).idle();
		// instantiateItem returns the fragment already held for position i, whose view is then
		// returned.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
	}

	/** The caption above the 1.1.1 field. */
	private static String caption(View page) {
		// The caption is child 6 of the row that holds key 0.1.
		return ((TextView) ((ViewGroup) page.findViewWithTag("0.1").getParent()).getChildAt(6)).getText().toString();
	}

	/** Tabs and pages of the form are those of MainRBSInstallation.tabs at the given indexes. */
	private static void assertTabs(MainRBSInstallation form, String indexes, int tech) {
		String[] idx = indexes.split(" ");
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		assertEquals(idx.length, form.getActionBar().getTabCount());
		// Tab count and page count are both checked, so a tab without a page fails.
		assertEquals(idx.length, AppFlow.pages(form).size());
		for (int i = 0; i < idx.length; i++) {
			int t = Integer.parseInt(idx[i]);
			assertEquals(MainRBSInstallation.tabs[t], form.getActionBar().getTabAt(i).getText());
			// Tab 11 is backed by a fragment that differs by technology: 16_GSM, 16_3G or 16_LTE
			// for tech 0, 1 or 2.
			String page = t == 11 ? PAGE[11].split(" ")[tech] : PAGE[t];
			// Fragment classes are named "RBSInstallation_" plus the PAGE entry, for example
			// RBSInstallation_11_a for tab 10.
			assertEquals("RBSInstallation_" + page, ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
		}
	}
}
