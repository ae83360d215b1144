package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dranerel.ericssongeotagging.rbsconfig.MainRBSConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Check-in at a site by GPS, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	@Test
	public void validCheckInIsRecordedAndOpensTheFirstForm() {
		Activity form = AppFlow.checkedInForm(1001, 0);
		assertEquals(MainRBSConfig.class, form.getClass());
		AppFlow.waitUntil(() -> StubServer.checkins(1001, 1).size() == 1);
		assertEquals("valid", StubServer.checkins(1001, 1).get(0).get("remark"));
	}
}
