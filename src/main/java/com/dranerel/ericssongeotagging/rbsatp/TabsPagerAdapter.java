/*
 * Builds the ATP tab pages for the current assignment: the constructor reads the session and the
 * database once, and getCount and getItem then build pages from the two values it stores. The
 * check-in flag picks a short tab set (0) or an 8-tab set (non-zero). The process id picks which
 * ATP fragments fill that set. Any process id other than 0, 1 or 2 yields a single ATP_WRONG_PO
 * page.
 */
package com.dranerel.ericssongeotagging.rbsatp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;

import java.io.IOException;

import org.json.JSONException;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Ends up holding the assignment's process id; 0, 1 and 2 each have their own tab lists.
	 */
	private long techId;
	/**
	 * Result of the check-in lookup; it stays 0 if the lookup throws, which selects the shorter
	 * tab sets.
	 */
	private int isCheckin = 0;
	
	private Session session;

	public TabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		session = new Session(context);
		techId = session.getSessionLong("technology", 0L);
		Assignment assignment = TransactionDB.getAssignment(
				session.getSessionLong("assignment_id", 0L),
				session.getSessionLong("activity_id", -1L));
		// Only a "trm" form whose trm_type is "fe" queries with FE_CODE; every other combination
		// queries with NE_CODE.
		if(session.getSessionString("form_type", "").equalsIgnoreCase("trm")){
			
			if(session.getSessionString("trm_type", "").equalsIgnoreCase("fe")){
				
				try {
					isCheckin = CheckinData.getCheckinData(session, CheckinData.FE_CODE, CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else { 
				
				try {
					isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Overwrites the session "technology" value read above, so the tab choice follows the
		// assignment's process id instead.
		techId = assignment.getIdProcess();
	}

	@Override
	public Fragment getItem(int index) {

		Fragment fragment = null;
		// Each branch's cases must cover exactly the count getCount returns for the same state;
		// e.g. check-in non-zero and techId 1 gives 8 tabs, and index 4 returns ATP_10.
		if (isCheckin == 0) {
			if (techId == 0) {
				switch (index) {
				case 0:
					
					return new General();

				case 1:
					
					return new ATP_2();
					
				}
			} else if (techId == 1) {
				switch (index) {
				case 0:
					
					return new General();

				case 1:
					
					return new ATP_3();
					
				case 2:
					
					return new ATP_6();

				}
			} else if (techId == 2) {
				switch (index) {
				case 0:
					
					return new General();

				case 1:
					
					return new ATP_4();

				case 2:
					
					return new ATP_8();

				}
			} else {
				return new ATP_WRONG_PO();
			}

		} else {
			if (techId == 0) {
				switch (index) {
				
				case 0:
					
					return new General();

				case 1:
					
					return new ATP_1();
				
				case 2:
					
					return new ATP_2();
					
				case 3:
					
					return new ATP_5();
					
				case 4:
					
					return new ATP_9();
					
				case 5:
					
					return new ATP_12();
					
				case 6:
					
					return new ATP_16();

				case 7:
					
					return new ATP_17();

				}
			} else if (techId == 1) {
				switch (index) {
				case 0:
					
					return new General();

				case 1:
					
					return new ATP_1();
					
				case 2:
					
					return new ATP_3();
					
				case 3:
					
					return new ATP_6();
					
				case 4:
					
					return new ATP_10();
					
				case 5:
					
					return new ATP_13();

				case 6:
					
					return new ATP_16();

				case 7:
					
					return new ATP_17();

				}
			} else if (techId == 2) {
				switch (index) {
				case 0:
					
					return new General();

				case 1:
					
					return new ATP_1();

				case 2:
					
					return new ATP_4();
					
				case 3:
					
					return new ATP_8();
					
				case 4:
					
					return new ATP_11();
					
				case 5:
					
					return new ATP_14();

				case 6:
					
					return new ATP_16();

				case 7:
					
					return new ATP_17();

				}
			} else {
				return new ATP_WRONG_PO();
			}

		}

		// Reached only when index falls outside the cases of the chosen branch, so the result is
		// null.
		return fragment;
	}

	@Override
	public int getCount() {
		int count = 3;
		// Counts mirror getItem: without check-in, 2 tabs for process 0, 3 for 1 or 2, and 1
		// otherwise; with check-in, 8 for 0, 1 or 2, and 1 otherwise.
		if (isCheckin == 0) {
			
			if (techId == 0) {
				count = 2;
			} else if (techId == 1 || techId == 2) {
				count = 3;
			} else {
				count = 1;
			}
			
		} else {
			if (techId == 0) {
				count = 8;
			} else if (techId == 1) {
				count = 8;
			} else if (techId == 2) {
				count = 8;
			} else {
				count = 1;
			}
		}
		
		return count;
	}

}
