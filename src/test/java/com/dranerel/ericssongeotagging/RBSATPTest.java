package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.DropDown;
import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.TombolBarcode;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.form.FormAttribute;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsatp.MainATP;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The RBS ATP form (MainATP), from the app's start. */
@RunWith(HttpClientRunner.class)
public class RBSATPTest {

	/** The fragment each entry of MainATP.tabs titles. */
	private static final String[] PAGE = { "General", "ATP_1", "ATP_2", "ATP_3", "ATP_4", "ATP_5", "ATP_6", "ATP_8", "ATP_9",
			"ATP_10", "ATP_11", "ATP_12", "ATP_13", "ATP_14", "ATP_16", "ATP_17" };

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		MainATP form = gsmForm();
		fillPages(form, null);
		shadowOf(form).clearNextStartedActivities();
		drawer(form, 3);
		assertEquals(MainRBSSiuTcu.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainATP form = gsmForm();
		fillPages(form, "8.2.3");
		drawer(form, 3);
		assertEquals("Form belum lengkap. Periksa kembali form \"ATP Form\", tab \"STAND ALONE TEST (GSM)\"", message());
	}

	@Test
	public void eachTechnologyGetsItsTabsAndPagesBeforeAndAfterCheckIn() {
		String[] before = { "0 2", "0 3 6", "0 4 7" }, after = { "0 1 2 5 8 11 14 15", "0 1 3 6 9 12 14 15", "0 1 4 7 10 13 14 15" };
		MainActivity main = AppFlow.login();
		for (int tech = 0; tech < 3; tech++) {
			SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, AppFlow.open(main, 1001 + tech, 0));
			screen.findViewById(R.id.btn_check_in_form).performClick();
			AppFlow.nextStarted(screen);
			assertTabs(AppFlow.openForm(MainATP.class), before[tech]);
			Intent open = screen.getIntent();
			AppFlow.checkInAt(screen, false, open.getDoubleExtra("lat1", 0), open.getDoubleExtra("long1", 0));
			AppFlow.nextStarted(screen);
			assertTabs(AppFlow.openForm(MainATP.class), after[tech]);
		}
	}

	@Test
	public void otherTechnologyGetsOnlyTheWrongPoPage() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_DATA_FILE)), "UTF-8"));
		data.getJSONArray("users").getJSONObject(0).getJSONArray("assignments").getJSONObject(0).put("id_process", 3);
		File file = new File("target/atp-wrong-po.json");
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		StubServer.start(file.getPath());
		MainActivity main = AppFlow.start(MainActivity.class, AppFlow.nextStarted(AppFlow.signIn(AppFlow.USER, AppFlow.PASSWORD)));
		AppFlow.waitUntil(() -> AppFlow.list(main).getExpandableListAdapter() != null);
		SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, AppFlow.open(main, 1001, 0));
		screen.findViewById(R.id.btn_check_in_form).performClick();
		AppFlow.nextStarted(screen);
		MainATP form = AppFlow.openForm(MainATP.class);
		assertEquals(1, form.getActionBar().getTabCount());
		assertEquals("Perhatian", form.getActionBar().getTabAt(0).getText());
		ArrayList<View> shown = new ArrayList<View>();
		AppFlow.pages(form).get(0).findViewsWithText(shown, form.getString(R.string.wrong_po), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}

	@Test
	public void signatureFieldsAreCopiedToInstallationSiuTcuAndEnclosure() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		fillPages(AppFlow.openForm(SignatureActivity.class), null);
		for (String section : new String[] { "installation", "siu_tcu", "enclosure" }) {
			for (String field : "sign1 value2,sign1 remark,sign2 value2,sign2 remark,sign3 value2,sign3 remark,place value1,date value1".split(",")) {
				assertEquals(section + " " + field, "x", JsonForm.getValue(section, field.split(" ")[1], field.split(" ")[0]));
			}
		}
	}

	private static MainATP gsmForm() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		fillTable("config", "__getRBSConfigTag", 0);
		fillTable("installation", "__getRBSInstallationTag", 0);
		return AppFlow.openForm(MainATP.class);
	}

	/** Tabs and pages of the form are those of MainATP.tabs at the given indexes. */
	private static void assertTabs(MainATP form, String indexes) {
		String[] idx = indexes.split(" ");
		FragmentPagerAdapter pager = (FragmentPagerAdapter) ((ViewPager) form.findViewById(R.id.pager)).getAdapter();
		assertEquals(idx.length, form.getActionBar().getTabCount());
		assertEquals(idx.length, AppFlow.pages(form).size());
		for (int i = 0; i < idx.length; i++) {
			assertEquals(MainATP.tabs[Integer.parseInt(idx[i])], form.getActionBar().getTabAt(i).getText());
			assertEquals(PAGE[Integer.parseInt(idx[i])], pager.getItem(i).getClass().getSimpleName());
		}
	}

	static void drawer(Activity form, int item) {
		((ListView) form.findViewById(R.id.left_drawer)).performItemClick(null, item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Stands in for the forms of other screens: gives every key of a JsonForm completeness table
	 * value1, value2 and status 1.
	 */
	@SuppressWarnings("unchecked")
	static void fillTable(String section, String table, long tech) throws Exception {
		for (Method m : JsonForm.class.getDeclaredMethods()) {
			if (m.getName().equals(table)) {
				m.setAccessible(true);
				Object t = m.getParameterCount() == 0 ? m.invoke(null) : m.invoke(null, tech);
				for (Map.Entry<String, FormAttribute> e : ((Hashtable<String, FormAttribute>) t).entrySet()) {
					for (int i = 1; i <= e.getValue().getLength(); i++) {
						String key = e.getKey().endsWith(".") ? e.getKey() + i : e.getKey();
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
	static void fillPages(Activity form, String skip) throws Exception {
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "Scan";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
			fill(form, page, page, skip);
		}
	}


	private static void fill(Activity form, View page, View v, String skip) throws Exception {
		Object key = v.getTag();
		if (key != null && key.equals(skip)) {
			return;
		}
		if (v instanceof EditTeks) {
			v.requestFocus();
			((EditTeks) v).setText("x");
		} else if (v instanceof TombolRadio) {
			((RadioButton) ((TombolRadio) v).getChildAt(0)).setChecked(true);
		} else if (v instanceof DropDown) {
			((DropDown) v).setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
		} else if (v instanceof TombolBarcode) {
			v.performClick();
			ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
			shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN-" + key));
			assertEquals("SN-" + key, ((TextView) page.findViewWithTag(key)).getText().toString());
		} else if (v instanceof TombolCamera) {
			Robolectric.buildContentProvider(AppFlow.MediaScanner.class).create("media");
			v.performClick();
			ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
			File photo = new File(PhotoProcessing.getImagePath(form), new Session(form).getSessionString("img_src", ""));
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fill(form, page, ((ViewGroup) v).getChildAt(i), skip);
			}
		}
	}
}
