/*
 * Tests JsonForm directly, without screens. signIn opens TransactionDB and writes the session for
 * assignment 7, activity 3, and open adds the matching assignment row, sets the form and TRM types
 * and loads the default form. fill and fillTrm give every listed key status 1 and values, so a
 * test can blank one key and check which form and tab IncompleteForm.getMessage names.
 * isFormComplete is called with false for the first three forms and with true to check capture as
 * well.
 */
package com.dranerel.ericssongeotagging.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.db.TransactionDB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dranerel.ericssongeotagging.HttpClientRunner;
import org.robolectric.RuntimeEnvironment;

/** Drafts, and the completeness gates with the message that names the form and tab. */
@RunWith(HttpClientRunner.class)
public class JsonFormTest {

	// The keys of the completeness tables (GSM, techId 0). "a.b.1-3" is a.b.1 to a.b.3.
	static final String RBS_CONFIG = "1.1 1.2.1-2 2.1-10 3.1.a 3.1.1.a 3.1.2.a 3.1.3.a 3.1.4 3.1.4.0.1-3 3.1.6.1 3.1.7.1"
			+ " 3.1.8.1.1 3.1.8.2.1 3.1.8.3.1 3.2 3.2.1 3.2.2.1 3.2.3-6 3.2.i.1-2 3.3 3.3.1-2 4.1-3 4.1.1 4.2.1-3 5.1"
			+ " 5.1.1-2 6.1-2 7.1-2 8.1 10.1.1 10.2.1 10.6.1 11.1-14";
	static final String RBS_ATP = "0.1-3 1.1-2 2.1-6 5.1-4 8.1.1 8.2.1-3 11.1.1 11.2.1 11.3.1";
	static final String RBS_INSTALLATION = "0.3 1.1.1-2 1.2.1-3 2.1.1 2.2.1 2.3.1 2.4.1 2.5.1 2.6.1-3 2.7.1-10 2.8.1-7"
			+ " 2.9.1-9 2.10.1-7 3.a.1.1-5 3.a.0.1.1 3.a.0.2.1 3.a.2.1.1-15 3.a.2.2.1-15 4.4.0-13";
	static final String TRM_CONFIG = "1.1 1.2.1-2 1.3 2.1 2.3 3.1-13 4.1-5 5.1-2";
	static final String TRM_ATP = "0.1.1-5 0.2.1-5 0.3.1-4 1.1-2 2.1-2 3.1-6 4.1.a-b 4.2-11 5.1.a-c 5.2.a-d 5.3.a-b 5.4-6"
			+ " 6.1.a-e 6.2.a-e 6.3-4 7.1.a-e 7.2.a-e 7.3.a-e 7.4.a-d 7.5.a 7.5.b.0.0-9 7.5.b.1.0-9 7.5.b.2.1 7.5.b.2.5"
			+ " 7.5.b.2.7 7.6-7 7.9-10 8.1-2";
	static final String TRM_INSTALLATION = "0.1-7 1.a.1-5 1.b.1-6 1.c.1-7 1.d.1-4 2.a.1-8 2.b.1-3 2.c.1-8 2.d.1-3";

	private Context cx;
	private Session s;

	@Before
	public void signIn() {
		cx = RuntimeEnvironment.getApplication();
		// TransactionDB is used through static calls, so it is built with the context first and
		// then closed and reopened for this test.
		new TransactionDB(cx);
		TransactionDB.close();
		TransactionDB.open();
		s = new Session(cx);
		s.createSessionString("username", "engineer");
		s.createSessionString("password", "secret");
		s.createSessionLong("assignment_id", 7);
		s.createSessionLong("activity_id", 3);
	}

	/** The assignment row and the session, as MainActivity leaves them for a form of this type. */
	private void open(int formType, String trmType) throws Exception {
		Assignment a = new Assignment();
		a.setAssignment_id(7);
		a.setActivity_id(3);
		a.setTitle("Link 7");
		a.setSite_id("S1");
		a.setSite_name("Site one");
		a.setSiteAddress("Jalan 1");
		a.setSite_id_fe("S2");
		a.setSite_name_fe("Site two");
		a.setSiteAddressFE("Jalan 2");
		a.setRegion_name("Jakarta");
		a.setIdProcess(0);
		a.setStatus(1);
		a.setForm_type(formType);
		TransactionDB.addAssignment(a);
		TransactionDB.setItcType(7, 0, 3);
		// Form type 0 is stored as "rbs"; any other value is stored as "trm".
		s.createSessionString("form_type", formType == 0 ? "rbs" : "trm");
		s.createSessionString("trm_type", trmType);
		s.createSessionLong("technology", 0);
		JsonForm.initDefaultJsonForm(cx, 1);
	}

	/** Gives every key what any rule asks for: status 1, value1 and value2. */
	static void fill(String section, String keys) throws Exception {
		for (String k : keys.split(" ")) {
			int dash = k.indexOf('-');
			if (dash < 0) {
				put(section, k);
				continue;
			}
			// For "3.2.i.1-2" the last dot before the dash gives prefix "3.2.i.", from "1" and to
			// "2", so keys 3.2.i.1 and 3.2.i.2 are stored; for "4.1.a-b" the bounds are letters,
			// walked by character code.
			String prefix = k.substring(0, k.lastIndexOf('.', dash) + 1);
			String from = k.substring(prefix.length(), dash), to = k.substring(dash + 1);
			// Only the first character of the lower bound decides: digit bounds are parsed as
			// whole numbers, so "4.4.0-13" gives 0 to 13, while letter ranges use one character
			// each.
			boolean num = Character.isDigit(from.charAt(0));
			for (int i = num ? Integer.parseInt(from) : from.charAt(0); i <= (num ? Integer.parseInt(to) : to.charAt(0)); i++) {
				put(section, prefix + (num ? String.valueOf(i) : String.valueOf((char) i)));
			}
		}
	}

	static void put(String section, String key) throws Exception {
		JsonForm.storeData(section, "status", key, 1);
		JsonForm.storeData(section, "value1", key, "x");
		JsonForm.storeData(section, "value2", key, "x");
	}

	private void fillTrm(String side) throws Exception {
		fill("config", TRM_CONFIG);
		fill("atp", TRM_ATP);
		fill("installation", TRM_INSTALLATION);
		fill("capture", "img.1.1-2 img.2.1-2 img.3.1-3 img.4.1-2 img.5.1-2 img.6.1-2 img.7.1-2 img.8.1-2");
		for (int n = 9; n <= 16; n++) {
			// For n = 9 and side "fe" this adds "img.9.1_fe img.9.2_fe".
			fill("capture", "img." + n + ".1_" + side + " img." + n + ".2_" + side);
		}
	}

	@Test
	public void draftOpensAgainOnlyWithItsPassword() throws Exception {
		open(0, "-");
		// Three-byte characters across the 1024-byte reads of the draft.
		String model = "RBS 6201 " + "\u20ac".repeat(1200);
		JsonForm.storeData("config", "value1", "2.1", model);
		JsonForm.saveToDraft(cx);
		// The draft lives under geotagging/<assignment>-<activity>, here 7-3 from the session ids.
		File draft = new File(Environment.getExternalStorageDirectory(), "geotagging/7-3/7-3.json.enc");
		byte[] saved = Files.readAllBytes(draft.toPath());
		// ISO-8859-1 maps each byte to one character, so plain ASCII text in the file would be
		// found; its absence shows the value was not stored readable.
		assertFalse(new String(saved, "ISO-8859-1").contains("RBS 6201"));

		JsonForm.initDefaultJsonForm(cx, 1);
		assertEquals(model, JsonForm.getValue("config", "value1", "2.1"));

		s.createSessionString("password", "other");
		// With another password, loading fails with IOException and the draft file stays byte for
		// byte as saved.
		assertThrows(IOException.class, () -> JsonForm.initDefaultJsonForm(cx, 1));
		assertArrayEquals(saved, Files.readAllBytes(draft.toPath()));

		// A plain draft, read when there is no encrypted one.
		File plain = new File(draft.getParentFile(), "7-3.json");
		Files.write(plain.toPath(), JsonForm.getJsonForm().toString().getBytes("UTF-8"));
		assertTrue(draft.delete());
		// Blanked in memory so the next load can only get the model back from the plain file.
		JsonForm.storeData("config", "value1", "2.1", "");
		JsonForm.initDefaultJsonForm(cx, 1);
		assertEquals(model, JsonForm.getValue("config", "value1", "2.1"));
	}

	@Test
	public void missingConfigKeyNamesItsTab() throws Exception {
		open(0, "-");
		fill("config", RBS_CONFIG);
		JsonForm.storeData("config", "value1", "10.1.1", "");

		assertFalse(JsonForm.isFormComplete(cx, false, 0));
		assertEquals("Periksa kembali form \"Configuration\", tab \"RBS ANTENNA INFORMATION\"", IncompleteForm.getMessage(s));
	}

	@Test
	public void firstThreeFormsOpenCaptureAndNaDefaultsFill() throws Exception {
		open(0, "-");
		fill("config", RBS_CONFIG);
		fill("atp", RBS_ATP);
		fill("installation", RBS_INSTALLATION);
		JsonForm.storeData("config", "value1", "3.1.b", "");

		assertTrue(JsonForm.isFormComplete(cx, false, 0));
		// 3.1.b was blanked and is not in RBS_CONFIG; after the check it holds "N/A", so the
		// completeness check fills that default.
		assertEquals("N/A", JsonForm.getValue("config", "value1", "3.1.b"));
		assertFalse(JsonForm.isFormComplete(cx, true, 0));
		assertTrue(IncompleteForm.getMessage(s).startsWith("Periksa kembali form \"Siu Tcu\""));
	}

	@Test
	public void trmSubmitReadsTheOtherSideFromItsDraft() throws Exception {
		open(1, "fe");
		fillTrm("fe");
		JsonForm.storeData("capture", "value1", "img.9.1_fe", "");
		JsonForm.saveToDraft(cx);

		s.createSessionString("trm_type", "ne");
		JsonForm.initDefaultJsonForm(cx, 1);
		fillTrm("ne");

		assertTrue(JsonForm.isFormComplete(cx, false, 0));
		assertFalse(JsonForm.isFormComplete(cx, true, 0));
		// The near end's capture check fails on the far end's blanked img.9.1_fe, which it could
		// only have read from the draft saved before switching.
		assertEquals("Pada form \"Capture FE\", tab \"9\"", IncompleteForm.getMessage(s));
		// Reading the far end's draft left the near end's own capture values in place.
		assertEquals("x", JsonForm.getValue("capture", "value1", "img.9.1_ne"));
	}
}
