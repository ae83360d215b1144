/*
 * Supplies the installation form's pages to a ViewPager. It picks the page set from three values
 * read once in the constructor: the NE check-in flag, the ITC type of the session's assignment and
 * activity, and the technology id. Without check-in, or for an upgrade, six common pages are
 * shown. Otherwise GSM gets 18 pages and WCDMA or LTE get 19, and the lists differ from index 11
 * on. getCount repeats the same decisions as getItem and must be kept in step with it.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;

import java.io.IOException;

import org.json.JSONException;

public class RBSInstallationTabsPagerAdapter extends FragmentPagerAdapter {

	private Session session;
	private long techId;
	/**
	 * isCheckin stays 0 if the lookup throws, and that selects the six-page set.
	 */
	private int itcType, isCheckin;
	
	public RBSInstallationTabsPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		session = new Session(context);
		techId = session.getSessionLong("technology", 0);

		// -1 is passed for either id the session does not hold.
		itcType = TransactionDB.getItcType(session.getSessionLong("assignment_id", -1), session.getSessionLong("activity_id", -1));
		
		try {
			// Unlike the enclosure adapter, this always asks for the NE code, whatever the form
			// type.
			isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Fragment getItem(int index) {
		
		// Exactly 1 is needed here. Every other value, including 0, takes the six-page branch
		// below.
		if(isCheckin == 1){
			
			// Upgrade is tested before technology, so an upgrade gets the six common pages
			// whatever techId holds.
			if(itcType == CommonCons.ITC_UPGRADE){
				switch (index) {
				case 0:
					return new RBSInstallation_1();
				case 1:
					return new RBSInstallation_2();
				case 2:
					return new RBSInstallation_3();
				case 3:
					return new RBSInstallation_4();
				case 4:
					return new RBSInstallation_5();
				case 5:
					return new RBSInstallation_6();
				}
			}else if(techId == CommonCons.TECH_GSM_ID){
				// Indices 0 to 10 are shared by all three technology lists. GSM then uses _16_GSM,
				// _16, _17 and _18 before the shared tail _22, _23 and _25, which gives 18 pages.
				switch (index) {
				case 0:
					return new RBSInstallation_1();
				case 1:
					return new RBSInstallation_2();
				case 2:
					return new RBSInstallation_3();
				case 3:
					return new RBSInstallation_4();
				case 4:
					return new RBSInstallation_5();
				case 5:
					return new RBSInstallation_6();
				case 6:
					return new RBSInstallation_7();
				case 7:
					return new RBSInstallation_8();
				case 8:
					return new RBSInstallation_10();
				case 9:
					return new RBSInstallation_11();
				case 10:
					return new RBSInstallation_11_a();
				case 11:
					return new RBSInstallation_16_GSM();
				case 12:
					return new RBSInstallation_16();
				case 13:
					return new RBSInstallation_17();
				case 14:
					return new RBSInstallation_18();
				case 15:
					return new RBSInstallation_22();
				case 16:
					return new RBSInstallation_23();
				case 17:
					return new RBSInstallation_25();	
				}
			}else if(techId == CommonCons.TECH_WCDMA_ID){			
				// WCDMA and LTE differ only at index 11. Both use pages 19, 20 and 21 in place of
				// GSM's 17 and 18, which gives 19 pages.
				switch (index) {
				case 0:
					return new RBSInstallation_1();
				case 1:
					return new RBSInstallation_2();
				case 2:
					return new RBSInstallation_3();
				case 3:
					return new RBSInstallation_4();
				case 4:
					return new RBSInstallation_5();
				case 5:
					return new RBSInstallation_6();
				case 6:
					return new RBSInstallation_7();
				case 7:
					return new RBSInstallation_8();
				case 8:
					return new RBSInstallation_10();
				case 9:
					return new RBSInstallation_11();
				case 10:
					return new RBSInstallation_11_a();
				case 11:
					return new RBSInstallation_16_3G();
				case 12:
					return new RBSInstallation_16();
				case 13:
					return new RBSInstallation_19();
				case 14:
					return new RBSInstallation_20();
				case 15:
					return new RBSInstallation_21();
				case 16:
					return new RBSInstallation_22();
				case 17:
					return new RBSInstallation_23();
				case 18:
					return new RBSInstallation_25();	
				}
			}else if(techId == CommonCons.TECH_LTE_ID){
				switch (index) {
				case 0:
					return new RBSInstallation_1();
				case 1:
					return new RBSInstallation_2();
				case 2:
					return new RBSInstallation_3();
				case 3:
					return new RBSInstallation_4();
				case 4:
					return new RBSInstallation_5();
				case 5:
					return new RBSInstallation_6();
				case 6:
					return new RBSInstallation_7();
				case 7:
					return new RBSInstallation_8();
				case 8:
					return new RBSInstallation_10();
				case 9:
					return new RBSInstallation_11();
				case 10:
					return new RBSInstallation_11_a();
				case 11:
					return new RBSInstallation_16_LTE();
				case 12:
					return new RBSInstallation_16();
				case 13:
					return new RBSInstallation_19();
				case 14:
					return new RBSInstallation_20();
				case 15:
					return new RBSInstallation_21();
				case 16:
					return new RBSInstallation_22();
				case 17:
					return new RBSInstallation_23();
				case 18:
					return new RBSInstallation_25();
				}	
			}
						
			
		}else{
			switch (index) {
			case 0:
				return new RBSInstallation_1();
			case 1:
				return new RBSInstallation_2();
			case 2:
				return new RBSInstallation_3();
			case 3:
				return new RBSInstallation_4();
			case 4:
				return new RBSInstallation_5();
			case 5:
				return new RBSInstallation_6();
			}
		}
			
		// Reached for any index outside the chosen switch. It is also reached when check-in is 1,
		// the type is not an upgrade and techId matches none of the three ids.
		return null;
	}

	@Override
	public int getCount() {
		// Read it as follows: no check-in gives 6, check-in with an upgrade gives 6, check-in on
		// GSM gives 18, and any other technology gives 19. For example, isCheckin 1, a non-upgrade
		// type and WCDMA give 19, which matches indices 0 to 18.
		return (isCheckin==1) ? (itcType != CommonCons.ITC_UPGRADE) ? (techId == CommonCons.TECH_GSM_ID) ? 18 : 19 : 6 : 6 ;
	}
}
