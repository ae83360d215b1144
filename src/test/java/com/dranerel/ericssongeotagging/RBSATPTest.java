/*
 * Robolectric tests that drive the ATP form from sign-in through site check-in using the AppFlow
 * helpers, with all answers going into the shared JsonForm store. gsmForm checks in assignment
 * 1001 and marks the config and installation sections filled, so the drawer gate judges only the
 * ATP answers. The tests check that a full form opens SIU/TCU from drawer entry 3, and that a
 * blank key gets a message naming its tab. They also check which tabs and fragments each
 * technology shows before and after check-in, that a changed process id leaves only the wrong-PO
 * page, and that signature fields are copied to three other sections.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbsatp.MainATP;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** The RBS ATP form (MainATP), from the app's start. */
@RunWith(HttpClientRunner.class)
public class RBSATPTest {

	/** The fragment each entry of MainATP.tabs titles. */
	private static final String[] PAGE = { "General", "ATP_1", "ATP_2", "ATP_3", "ATP_4", "ATP_5", "ATP_6", "ATP_8", "ATP_9",
			"ATP_10", "ATP_11", "ATP_12", "ATP_13", "ATP_14", "ATP_16", "ATP_17" };

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		// A checked-in GSM assignment whose config and installation sections are already marked
		// filled.
		MainATP form = gsmForm();
		// Passing null leaves no key blank; the next test passes "8.2.3" to leave that one key
		// empty.
		AppFlow.fillPages(form, null);
		// Forgets the activities started while opening and filling, so the assertion below sees
		// only what the drawer click starts.
		shadowOf(form).clearNextStartedActivities();
		// Drawer entry 3 leads to SIU/TCU, and it may only start MainRBSSiuTcu once the forms pass
		// their check.
		AppFlow.drawer(form, 3);
		assertEquals(MainRBSSiuTcu.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainATP form = gsmForm();
		AppFlow.fillPages(form, "8.2.3");
		AppFlow.drawer(form, 3);
		// The message must name both the ATP form and the tab whose page holds key 8.2.3.
		assertEquals("Form belum lengkap. Periksa kembali form \"ATP Form\", tab \"STAND ALONE TEST (GSM)\"", AppFlow.message());
	}

	@Test
	public void eachTechnologyGetsItsTabsAndPagesBeforeAndAfterCheckIn() {
		// Each string lists indexes into MainATP.tabs and PAGE. For example, GSM after check-in
		// lists 0 1 2 5 8 11 14 15: the shared pages 0, 1, 14 and 15, plus every third page from
		// 2. For the other two technologies the run starts at 3 or 4 instead.
		String[] before = { "0 2", "0 3 6", "0 4 7" }, after = { "0 1 2 5 8 11 14 15", "0 1 3 6 9 12 14 15", "0 1 4 7 10 13 14 15" };
		MainActivity main = AppFlow.login();
		// Assignments 1001, 1002 and 1003 give the three technologies, in the order of before and
		// after.
		for (int tech = 0; tech < 3; tech++) {
			SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, AppFlow.open(main, 1001 + tech, 0));
			// Opening the form before checking in gives the short tab set held in before.
			screen.findViewById(R.id.btn_check_in_form).performClick();
			AppFlow.nextStarted(screen);
			assertTabs(AppFlow.openForm(MainATP.class), before[tech]);
			Intent open = screen.getIntent();
			// Checks in at the lat1/long1 extras the site screen was opened with, so the position
			// matches the site.
			AppFlow.checkInAt(screen, false, open.getDoubleExtra("lat1", 0), open.getDoubleExtra("long1", 0));
			AppFlow.nextStarted(screen);
			assertTabs(AppFlow.openForm(MainATP.class), after[tech]);
		}
	}

	@Test
	public void otherTechnologyGetsOnlyTheWrongPoPage() throws Exception {
		// Copies the stub server's default data with the first assignment of the first user
		// changed to id_process 3. The stub server is then restarted on that file.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_DATA_FILE)), "UTF-8"));
		data.getJSONArray("users").getJSONObject(0).getJSONArray("assignments").getJSONObject(0).put("id_process", 3);
		File file = new File("target/atp-wrong-po.json");
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		StubServer.start(file.getPath());
		// Signs in again so the app loads the changed assignments from the restarted server.
		MainActivity main = AppFlow.start(MainActivity.class, AppFlow.nextStarted(AppFlow.signIn(AppFlow.USER, AppFlow.PASSWORD)));
		// Opening an assignment needs its list, which is only there once the adapter has been set.
		AppFlow.waitUntil(() -> AppFlow.list(main).getExpandableListAdapter() != null);
		SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, AppFlow.open(main, 1001, 0));
		screen.findViewById(R.id.btn_check_in_form).performClick();
		AppFlow.nextStarted(screen);
		MainATP form = AppFlow.openForm(MainATP.class);
		// The form is reduced to one tab, whose only page must show the wrong_po text exactly
		// once.
		assertEquals(1, form.getActionBar().getTabCount());
		assertEquals("Perhatian", form.getActionBar().getTabAt(0).getText());
		ArrayList<View> shown = new ArrayList<View>();
		AppFlow.pages(form).get(0).findViewsWithText(shown, form.getString(R.string.wrong_po), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}

	@Test
	public void signatureFieldsAreCopiedToInstallationSiuTcuAndEnclosure() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		AppFlow.fillPages(AppFlow.openForm(SignatureActivity.class), null);
		for (String section : new String[] { "installation", "siu_tcu", "enclosure" }) {
			// Each entry is "key column"; for example "sign1 value2" is read as getValue(section,
			// "value2", "sign1"). Every one must hold "x" in each of the three sections.
			for (String field : "sign1 value2,sign1 remark,sign2 value2,sign2 remark,sign3 value2,sign3 remark,place value1,date value1".split(",")) {
				assertEquals(section + " " + field, "x", JsonForm.getValue(section, field.split(" ")[1], field.split(" ")[0]));
			}
		}
	}

	/**
	 * Config and installation are filled through their tag lists, so any gap the drawer gate
	 * reports must lie in ATP.
	 */
	private static MainATP gsmForm() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		AppFlow.fillTable("config", "__getRBSConfigTag", 0);
		AppFlow.fillTable("installation", "__getRBSInstallationTag", 0);
		return AppFlow.openForm(MainATP.class);
	}

	/** Tabs and pages of the form are those of MainATP.tabs at the given indexes. */
	private static void assertTabs(MainATP form, String indexes) {
		String[] idx = indexes.split(" ");
		// getItem(i) builds the fragment for position i, and its class name is matched against
		// PAGE.
		FragmentPagerAdapter pager = (FragmentPagerAdapter) ((ViewPager) form.findViewById(R.id.pager)).getAdapter();
		// Tab count and page count must both equal the number of indexes, so an extra tab without
		// a page fails.
		assertEquals(idx.length, form.getActionBar().getTabCount());
		assertEquals(idx.length, AppFlow.pages(form).size());
		for (int i = 0; i < idx.length; i++) {
			// Tab i must carry the title at the i-th listed index, not at index i itself.
			assertEquals(MainATP.tabs[Integer.parseInt(idx[i])], form.getActionBar().getTabAt(i).getText());
			assertEquals(PAGE[Integer.parseInt(idx[i])], pager.getItem(i).getClass().getSimpleName());
		}
	}
}
