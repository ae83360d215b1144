/*
 * Supplies the enclosure form's pages to a ViewPager. It shows either two pages or eight,
 * depending on a check-in flag read once from the session when the adapter is built. The
 * constructor passes the FE code to CheckinData.getCheckinData only when form_type is trm and
 * trm_type is fe, and the NE code in every other case. getItem and getCount both branch on that
 * same flag, so they stay in step.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.CheckinData;

import java.io.IOException;

import org.json.JSONException;

public class RBSEnclosureTabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Check-in flag: 0 limits the pager to two pages and any other value opens all eight. It stays
	 * 0 if the lookup throws.
	 */
	private int isCheckin=0;
	private Session session;
	private long techId;
	
	public RBSEnclosureTabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		session = new Session(context);
		techId = session.getSessionLong("technology", 0);
		
		// Both comparisons ignore case and default to an empty string, so a missing session key
		// falls through to the NE lookup.
		if(session.getSessionString("form_type", "").equalsIgnoreCase("trm")){
			if(session.getSessionString("trm_type", "").equalsIgnoreCase("fe")){
				try {
					isCheckin = CheckinData.getCheckinData(session, CheckinData.FE_CODE, CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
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
		}else{
			try {
				isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		// Indices outside this switch leave fragment null, and getCount keeps requests within 0 to
		// 1 in this branch.
		if(isCheckin==0){
			switch (index) {
			case 0:
				fragment = new RBSEnclosure_General();
				break;
			case 1:
				fragment = new RBSEnclosure_1();
				break;
			}
		}else{
			switch (index) {
				case 0:
					fragment = new RBSEnclosure_General();
					break;
				case 1:
					fragment = new RBSEnclosure_1();
					break;
				case 2:
					fragment = new RBSEnclosure_2();
					break;
				case 3:
					fragment = new RBSEnclosure_3();
					break;
				case 4:
					fragment = new RBSEnclosure_4();
					break;
				case 5:
					fragment = new RBSEnclosure_5();
					break;
				case 6:
					fragment = new RBSEnclosure_6();
					break;
				case 7:
					fragment = new RBSEnclosure_7();
					break;
			}
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the cases in getItem: 2 pages without check-in, and 8 (indices 0 to 7)
		// otherwise.
		return (isCheckin==0)?2:8;
	}
}
