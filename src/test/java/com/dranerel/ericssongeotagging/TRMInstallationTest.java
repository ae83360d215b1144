/*
 * Tests the TRM installation screen, which installation() reaches by checking in at the near end
 * of assignment 1004, filling the config and atp tables and opening it through drawer item 2.
 * Drawer item 3 then checks the form, and drawer item 6 switches to the far end.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.exception.Temporary;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.trminstallation.MainTRMInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;

/** TRM Installation, from the app's start. */
@RunWith(HttpClientRunner.class)
public class TRMInstallationTest {

	@Test
	public void filledPagesCompleteTheForm() throws Exception {
		MainTRMInstallation form = installation();
		AppFlow.fillPages(form, null);
		// Cleared so the assertion sees only the activity that the drawer press below starts.
		shadowOf(form).clearNextStartedActivities();
		AppFlow.drawer(form, 3);
		assertEquals(Temporary.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainTRMInstallation form = installation();
		AppFlow.fillPages(form, "2.a.3");
		AppFlow.drawer(form, 3);
		assertEquals("Form belum lengkap. Pada form \"Instalation NE\", tab \"Instalasi Antena and Aksesori Outdoor\"", AppFlow.message());
	}

	@Test
	public void checkInOpensTheChecklistPagesAndKey3StoresStatuses1And2() throws Exception {
		MainTRMInstallation ne = installation();
		// These are the expected suffixes of the pager's fragment class names, tab by tab; the tab
		// titles are compared with MainTRMInstallation.tabs instead.
		String[] page = { "GENERAL", "1A", "1B", "1C", "1D", "2A", "2B", "2C", "2D", "3" };
		assertEquals(10, ne.getActionBar().getTabCount());
		assertEquals(10, AppFlow.pages(ne).size());
		FragmentPagerAdapter pager = (FragmentPagerAdapter) ((ViewPager) ne.findViewById(R.id.pager)).getAdapter();
		for (int i = 0; i < 10; i++) {
			assertEquals(MainTRMInstallation.tabs[i], ne.getActionBar().getTabAt(i).getText());
			assertEquals("TRM_INSTALLATION_" + page[i], pager.getItem(i).getClass().getSimpleName());
		}
		// Its second button stores status 2 and its first stores status 1 under key 3; checking
		// the first afterwards shows that a later choice replaces the earlier status.
		TombolRadio result = AppFlow.widget(ne, "3", TombolRadio.class);
		((RadioButton) result.getChildAt(1)).setChecked(true);
		assertEquals(2, JsonForm.getStatus("installation", "status", "3"));
		((RadioButton) result.getChildAt(0)).setChecked(true);
		assertEquals(1, JsonForm.getStatus("installation", "status", "3"));
		MainTRMInstallation fe = (MainTRMInstallation) AppFlow.viaDrawer(ne, 6);
		// The far-end installation screen has a single General tab and page, not the ten above.
		assertEquals(1, fe.getActionBar().getTabCount());
		assertEquals("General", fe.getActionBar().getTabAt(0).getText());
		assertEquals(1, AppFlow.pages(fe).size());
	}

	/** Checked in at the near end, with the other TRM forms filled, the NE installation screen as the drawer opens it. */
	private static MainTRMInstallation installation() throws Exception {
		Activity config = AppFlow.checkedInForm(1004, 0);
		AppFlow.fillTable("config", "__getTRMConfigTag", 0);
		AppFlow.fillTable("atp", "__getTRMATPTag", 0);
		return (MainTRMInstallation) AppFlow.viaDrawer(config, 2);
	}
}
