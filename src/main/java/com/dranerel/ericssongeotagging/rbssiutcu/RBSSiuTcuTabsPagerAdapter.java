/*
 * Supplies the pages of the SIU/TCU form pager. The constructor reads the session to pick a
 * check-in code and asks CheckinData for the check-in state once. That single value then drives
 * both getCount and getItem: two pages when it is 0, seven pages otherwise.
 */
package com.dranerel.ericssongeotagging.rbssiutcu;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.CheckinData;

import java.io.IOException;

import org.json.JSONException;

public class RBSSiuTcuTabsPagerAdapter extends FragmentPagerAdapter {
	
	private Session __session;
	private long __tech_id;
	
	/**
	 * Check-in result from CheckinData, set only in the constructor. A value of 0 limits the pager
	 * to the first two pages, and any other value shows all seven.
	 */
	private int __isCheckin;

	public RBSSiuTcuTabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		__session = new Session(context);
		__tech_id = __session.getSessionLong("technology", 0);
		
		// Only a "trm" form whose "trm_type" is "fe" queries with FE_CODE. Every other
		// combination, including missing session values that default to "", queries with NE_CODE.
		if(__session.getSessionString("form_type", "").equalsIgnoreCase("trm")) {
			
			if(__session.getSessionString("trm_type", "").equalsIgnoreCase("fe")) {
				try {
					__isCheckin = CheckinData.getCheckinData(
							__session, 
							CheckinData.FE_CODE, 
							CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					// If the lookup throws, the field keeps its default 0, so the pager shows only
					// two pages.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					__isCheckin = CheckinData.getCheckinData(
							__session, 
							CheckinData.NE_CODE, 
							CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			try {
				__isCheckin = CheckinData.getCheckinData(
						__session, 
						CheckinData.NE_CODE, 
						CheckinData.CHECKIN_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Fragment getItem(int index) {
		Fragment f = null;
		
		// This must stay in step with getCount: with 0, only positions 0 and 1 are ever requested.
		if(__isCheckin == 0) {
			switch(index) {
			case 0: f = new RBSSiuTcu_1(); break;
			case 1: f = new RBSSiuTcu_2(); break;
			}
			
		} else {
		
		switch(index) {
			case 0: f = new RBSSiuTcu_1(); break;
			case 1: f = new RBSSiuTcu_2(); break;
			case 2: f = new RBSSiuTcu_3(); break;
			case 3: f = new RBSSiuTcu_4(); break;
			case 4: f = new RBSSiuTcu_5(); break;
			case 5: f = new RBSSiuTcu_6(); break;
			case 6: f = new RBSSiuTcu_7(); break;
		}
		
		}
		
		return f;
	}

	@Override
	public int getCount() {
		// For example, a check-in result of 1 gives 7 pages, at positions 0 to 6, which map to
		// RBSSiuTcu_1 through RBSSiuTcu_7.
		return (__isCheckin == 0) ? 2 :7;
	}

}
