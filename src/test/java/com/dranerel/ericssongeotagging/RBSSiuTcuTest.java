/*
 * Drives the RBS SIU/TCU form through the app's own screens, from check-in to the signature screen
 * and the upload zip. Each test first opens an assignment at the GSM site with `AppFlow`, then
 * works on the `MainRBSSiuTcu` activity. Values the widgets write are read back through `JsonForm`
 * under the `siu_tcu` section. The page filler and the drawer are shared with the other form
 * tests.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dranerel.ericssongeotagging.adapter.TombolBarcode;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.rbssiutcu.MainRBSSiuTcu;
import com.dranerel.ericssongeotagging.signature.SignatureActivity;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The RBS SIU/TCU form (MainRBSSiuTcu), from the app's start; the page filler is RBSATPTest's. */
@RunWith(HttpClientRunner.class)
public class RBSSiuTcuTest {

	@Test
	public void filledPagesCompleteTheFormAndTheUploadCarriesThePhotos() throws Exception {
		MainRBSSiuTcu form = form();
		// Once checked in, the form shows seven tabs. `beforeCheckInOnlyTheFirstTwoPagesShow`
		// shows that only two appear before check-in.
		assertEquals(7, form.getActionBar().getTabCount());
		AppFlow.fillPages(form, null);
		// Started activities are cleared so that the next one seen is the one the drawer launches.
		shadowOf(form).clearNextStartedActivities();
		// Drawer entry 6 opens the signature screen only when every form is complete, so this one
		// assertion checks completeness.
		AppFlow.drawer(form, 6);
		assertEquals(SignatureActivity.class, AppFlow.classOf(shadowOf(form).getNextStartedActivity()));
		JsonForm.zip(form);
		// The zip is named after the assignment folder, here 1001-1, and lies in the app's image
		// path.
		try (ZipFile zip = new ZipFile(new File(PhotoProcessing.getImagePath(form), "1001-1.zip"))) {
			// The file name stored under b.1 must be an entry of the zip, so the photo travelled
			// with the form.
			assertNotNull(zip.getEntry(JsonForm.getValue("siu_tcu", "value1", "b.1")));
		}
	}

	@Test
	public void emptyKeyIsNamedWithItsTab() throws Exception {
		MainRBSSiuTcu form = form();
		// Every key is filled except d.3, so the completeness check has exactly one gap to report.
		AppFlow.fillPages(form, "d.3");
		AppFlow.drawer(form, 6);
		// The message names both the form and the tab that holds the empty key.
		assertEquals("Form belum lengkap. Periksa kembali form \"Siu Tcu\", tab \"Section D\"", AppFlow.message());
	}

	@Test
	public void notApplicableSwitchFillsTheKeysAndLocksTheGatedWidgets() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		MainRBSSiuTcu form = AppFlow.openForm(MainRBSSiuTcu.class);
		Switch na = (Switch) form.findViewById(R.id.siu_tcu_btn);
		View serial = form.findViewById(R.id.pager).findViewWithTag("a.1.1.2");
		// The barcode button is the sibling right after the serial field tagged a.1.1.2, inside
		// the same parent.
		TombolBarcode scan = (TombolBarcode) ((ViewGroup) serial.getParent()).getChildAt(((ViewGroup) serial.getParent()).indexOfChild(serial) + 1);
		// Turning N/A on disables the scan button and writes "N/A" and "na" into the keys it
		// covers.
		na.setChecked(true);
		assertFalse(scan.isEnabled());
		assertEquals("N/A", JsonForm.getValue("siu_tcu", "value1", "a.3.2.4"));
		assertEquals("na", JsonForm.getValue("siu_tcu", "value1", "d.3"));
		// Turning it off enables the button again and empties d.3, so the switch undoes what it
		// wrote.
		na.setChecked(false);
		assertTrue(scan.isEnabled());
		assertEquals("", JsonForm.getValue("siu_tcu", "value1", "d.3"));
		// A second turn on must lock the d.3 camera as well, not only the barcode button.
		na.setChecked(true);
		assertFalse(AppFlow.widget(form, "d.3", TombolCamera.class).isEnabled());
	}

	@Test
	public void beforeCheckInOnlyTheFirstTwoPagesShow() {
		SiteCheckIn screen = AppFlow.start(SiteCheckIn.class, AppFlow.open(AppFlow.login(), 1001, 0));
		// The form button is pressed without checking in at the site's position.
		screen.findViewById(R.id.btn_check_in_form).performClick();
		AppFlow.nextStarted(screen);
		MainRBSSiuTcu form = AppFlow.openForm(MainRBSSiuTcu.class);
		assertEquals(2, form.getActionBar().getTabCount());
		assertEquals(2, AppFlow.pages(form).size());
	}

	/** Checked in at the GSM site, with the forms of the other screens filled. */
	private static MainRBSSiuTcu form() throws Exception {
		AppFlow.checkedInForm(1001, 0);
		AppFlow.fillTable("config", "__getRBSConfigTag", 0);
		AppFlow.fillTable("atp", "__getRBSATPTagNew", 0);
		AppFlow.fillTable("installation", "__getRBSInstallationTag", 0);
		AppFlow.fillTable("capture", "__getNewRBSCaptureTag", 0);
		AppFlow.fillTable("enclosure", "__getRBSEnclosureTag", 0);
		return AppFlow.openForm(MainRBSSiuTcu.class);
	}
}
