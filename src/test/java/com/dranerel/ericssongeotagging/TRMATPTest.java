/*
 * Tests the TRM ATP form, whose tabs and pages depend on the entry picked in the ML spinner. Each
 * test checks in at the near end of assignment 1004 and fills the config and installation tables.
 * It opens ATP from the config screen's drawer and picks an ML entry on the General page. The tab
 * list is then compared with `MainTRMATP.tabs` at fixed indexes, and each page's fragment class
 * name is read from `PAGE`.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.trmatp.MainTRMATP;

import org.junit.Test;
import org.junit.runner.RunWith;

/** TRM ATP, from the app's start. */
@RunWith(HttpClientRunner.class)
public class TRMATPTest {

	/** The page each entry of MainTRMATP.tabs titles, after "NEW_TRM_ATP_". */
	private static final String[] PAGE = { "GENERAL", "1", "41_CN", "41_TN", "42", "44_CN", "44_TN", "51_GENERAL", "52", "55_CN",
			"55_TN", "6_GENERAL", "7_GENERAL", "75_GENERAL", "75_B_GENERAL", "75_B_CN", "75_B_TN", "76", "78", "79", "710_TN", "8",
			"8_ADDITIONAL_NOTES" };
	/**
	 * The tab indexes shown after picking ML entry 2 (CN) or entry 1 (TN). CN takes the _CN pages
	 * at 2, 5, 9 and 15. TN takes the _TN pages at 3, 6, 10, 16 and 20.
	 */
	private static final String CN = "0 1 2 4 5 7 8 9 11 12 13 14 15 17 18 19 21 22", TN = "0 1 3 4 6 7 8 10 11 12 13 14 16 17 18 19 20 21 22";

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		MainTRMATP form = atp();
		// The completeness tests pick entry 1, so they run on the TN set of pages.
		ml(form, 1);
		AppFlow.fillPages(form, null);
		shadowOf(form).clearNextStartedActivities();
		AppFlow.drawer(form, 3);
		// Drawer entry 3 leads on to `Temporary` only when the form is complete.
		assertEquals(Temporary.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainTRMATP form = atp();
		ml(form, 1);
		AppFlow.fillPages(form, "7.5.b.2.1");
		AppFlow.drawer(form, 3);
		// Key 7.5.b.2.1 lies on page 75_B_TN (index 16), whose tab the message names.
		assertEquals("Form belum lengkap. Pada form \"ATP Form NE\", tab \"Indoor Equipments TN\"", AppFlow.message());
	}

	@Test
	public void mlChoiceSetsTabsAndPagesBeforeAndAfterCheckIn() throws Exception {
		MainTRMATP ne = atp();
		ml(ne, 2);
		// Entry 2 stores "mlcn" under key 0.0.
		assertEquals("mlcn", JsonForm.getValue("atp", "value1", "0.0"));
		assertPages(ne, CN);
		// Switching back and forth must rebuild the tabs and pages each time, not only the first
		// time.
		ml(ne, 1);
		assertPages(ne, TN);
		ml(ne, 2);
		assertPages(ne, CN);
		assertTrue(AppFlow.widget(ne, "5.1.b", EditTeks.class).isEnabled());
		// Drawer entry 5 opens the far end's ATP. It shows only the General page until an ML entry
		// is picked.
		MainTRMATP fe = (MainTRMATP) AppFlow.viaDrawer(ne, 5);
		assertPages(fe, "0");
		ml(fe, 1);
		assertPages(fe, "0 1 7 11 12");
		// Key 5.1.b is enabled at the near end and disabled at the far end.
		assertFalse(AppFlow.widget(fe, "5.1.b", EditTeks.class).isEnabled());
	}

	@Test
	public void statusButtonsMapByKey() throws Exception {
		MainTRMATP form = atp();
		ml(form, 1);
		((RadioButton) AppFlow.widget(form, "8.3", TombolRadio.class).getChildAt(1)).setChecked(true);
		assertEquals(2, JsonForm.getStatus("atp", "status", "8.3"));
		((RadioButton) AppFlow.widget(form, "7.9", TombolRadio.class).getChildAt(2)).setChecked(true);
		assertEquals(0, JsonForm.getStatus("atp", "status", "7.9"));
	}

	/** Checked in at the near end, with the other TRM forms filled, the NE ATP screen as the drawer opens it. */
	private static MainTRMATP atp() throws Exception {
		Activity config = AppFlow.checkedInForm(1004, 0);
		AppFlow.fillTable("config", "__getTRMConfigTag", 0);
		AppFlow.fillTable("installation", "__getTRMInstallationTag", 0);
		// Drawer entry 1 of the config screen opens the near end's ATP.
		return (MainTRMATP) AppFlow.viaDrawer(config, 1);
	}

	/** Shows the General page and picks the ML spinner's entry pos. */
	private static void ml(MainTRMATP form, int pos) {
		((ViewPager) form.findViewById(R.id.pager)).setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		form.dd_ml.setSelection(pos);
		// Idling after the selection runs the listener that rebuilds the tabs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tabs are MainTRMATP.tabs at these indexes, and the pager shows the page each tab titles. */
	private static void assertPages(MainTRMATP form, String indexes) {
		String[] idx = indexes.split(" ");
		ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
		// Both the action bar and the pager adapter must hold exactly as many entries as indexes
		// are given.
		assertEquals(idx.length, form.getActionBar().getTabCount());
		assertEquals(idx.length, pager.getAdapter().getCount());
		for (int i = 0; i < idx.length; i++) {
			int t = Integer.parseInt(idx[i]);
			assertEquals(MainTRMATP.tabs[t], form.getActionBar().getTabAt(i).getText());
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			// For index 3, `PAGE[3]` is "41_TN", so the fragment at that position must be of class
			// NEW_TRM_ATP_41_TN.
			assertEquals("NEW_TRM_ATP_" + PAGE[t], pager.getAdapter().instantiateItem(pager, i).getClass().getSimpleName());
		}
	}
}
