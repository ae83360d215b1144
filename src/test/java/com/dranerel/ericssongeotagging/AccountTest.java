/*
 * Tests sign-in, the loaded assignment list and its refresh, the list shown when the server is
 * down, the ITC type prompt and the menu, each driven through AppFlow against StubServer. The
 * tests that call AppFlow.login restart the server and empty the database first, so their counts
 * come from the default data file. The @After hook resumes the server, so a test that stopped it
 * does not carry that state into the next test.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, the assignment list, the ITC type, and the list screen's menu, against the stand-in server. */
@RunWith(HttpClientRunner.class)
public class AccountTest {

	@After
	public void serverBack() {
		StubServer.resume();
	}

	/**
	 * Reads the message of whichever AlertDialog was shown last, so it must be called after the
	 * action that shows the dialog being checked.
	 */
	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordsAndKeepsTheSession() {
		// signIn does not start the server, so this test starts it itself instead of going through
		// AppFlow.login.
		StubServer.start();
		LoginActivity login = AppFlow.signIn(AppFlow.USER, "");
		// The empty password is refused with no wait, so the prompt is already the latest dialog
		// when it is read.
		assertEquals("Silahkan masukkan username dan password anda", dialogMessage());

		login = AppFlow.signIn(AppFlow.USER, "wrong");
		// A wrong password has to go to the server, so the refusal arrives later and is polled
		// for.
		AppFlow.waitUntil(() -> "Invalid username or password".equals(dialogMessage()));
		// No screen was started, so the failed attempt never reached the list.
		assertNull(shadowOf(login).getNextStartedActivity());

		login = AppFlow.signIn(AppFlow.USER, AppFlow.PASSWORD);
		assertEquals(MainActivity.class, AppFlow.classOf(AppFlow.nextStarted(login)));
		Session session = new Session(RuntimeEnvironment.getApplication());
		assertTrue(session.is_login());
		// The session holds a password value that is not the typed PASSWORD;
		// AppFlow.decryptedDraft uses this stored value as the key for drafts.
		assertEquals("dk-7f3a9c21e4", session.getSessionString("password"));
	}

	@Test
	public void listShowsTheFiveGroupsStoresThemAndDropsWhatTheServerNoLongerHas() throws Exception {
		MainActivity main = AppFlow.login();
		ExpandableListAdapter groups = AppFlow.list(main).getExpandableListAdapter();
		List<String> seen = new ArrayList<String>();
		// Each group is recorded as name:childCount, for example "My Pending:4", so one check
		// covers both the group names and their sizes.
		for (int g = 0; g < groups.getGroupCount(); g++) {
			seen.add(groups.getGroup(g) + ":" + groups.getChildrenCount(g));
		}
		// containsAll ignores order and any extra groups; the five counts add up to 4+1+1+1+1 = 8,
		// which matches the stored total below.
		assertTrue(seen.toString(), seen.containsAll(List.of("My Pending:4", "Partial Submitted:1", "Submitted:1", "Verified:1", "Rejected:1")));
		assertEquals(8, TransactionDB.getAssignments().size());

		// A copy of the default data in which assignment 1007 becomes 1017, so the total stays at
		// 8 while one id disappears and another appears.
		File fewer = File.createTempFile("server", ".json");
		Files.writeString(fewer.toPath(), Files.readString(new File(StubServer.DEFAULT_DATA_FILE).toPath()).replace("\"assignment_id\": 1007", "\"assignment_id\": 1017"));
		// Restarting on the edited file changes what the next refresh receives.
		StubServer.start(fewer.getPath());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		// Both conditions are needed: 1017 present and a total still at 8 can only hold if 1007
		// was removed when 1017 was added.
		AppFlow.waitUntil(() -> TransactionDB.getAssignment(1017, 1).getAssignment_id() == 1017 && TransactionDB.getAssignments().size() == 8);
		for (Assignment a : TransactionDB.getAssignments()) {
			assertFalse(a.getAssignment_id() == 1007);
		}
	}

	@Test
	public void unreachableServerShowsTheStoredAssignments() {
		MainActivity main = AppFlow.login();
		// The app stays logged in, with its database filled by the first load.
		StubServer.stop();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		// A failed refresh shows only a toast; the list keeps its five groups and the database
		// keeps its eight rows.
		AppFlow.waitUntil(() -> "Connection problem. Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, AppFlow.list(main).getExpandableListAdapter().getGroupCount());
		assertEquals(8, TransactionDB.getAssignments().size());
	}

	@Test
	public void pendingAssignmentAsksTheItcTypeOnceThenGoesToCheckIn() {
		MainActivity main = AppFlow.login();
		// Assignment 1001 asks for the ITC type; picking list index 0 stores ITC type 1.
		Intent next = AppFlow.open(main, 1001, 1);
		assertEquals(SiteCheckIn.class, AppFlow.classOf(next));
		assertEquals(1, TransactionDB.getItcType(1001, 1));
		// Choice 0 on 1006 leads straight to MainRBSConfig, not to the check-in screen that 1001
		// led to.
		assertEquals(MainRBSConfig.class, AppFlow.classOf(AppFlow.open(main, 1006, 0)));
	}

	@Test
	public void menuSupportAboutAndLogout() {
		MainActivity main = AppFlow.login();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Version : 1.0", ((TextView) about.findViewById(R.id.textView1)).getText().toString());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.support_menu));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The condition is already true, so this only idles the main looper once, letting the
		// support button's work run before the chooser intent is read.
		AppFlow.waitUntil(() -> true);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

		// Logout returns to LoginActivity, clears the login flag and empties the assignment table.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		assertEquals(LoginActivity.class, AppFlow.classOf(shadowOf(main).getNextStartedActivity()));
		assertFalse(new Session(main).is_login());
		assertEquals(0, TransactionDB.getAssignments().size());
	}
}
