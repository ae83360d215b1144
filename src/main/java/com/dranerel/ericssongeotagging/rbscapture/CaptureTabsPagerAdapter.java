/*
 * Supplies the RBS capture pages to a pager, choosing one of three fixed page lists from two
 * values the constructor loads. The list is chosen from the ITC type of the session's assignment
 * and activity and from the session technology. An upgrade ITC gets a 10-page list whatever the
 * technology. Otherwise an LTE technology gets a 37-page list and any other technology gets a
 * 40-page list. getCount must report the length of whichever list getItem serves, because the
 * pager asks only for positions below that count.
 */
package com.dranerel.ericssongeotagging.rbscapture;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;

public class CaptureTabsPagerAdapter extends FragmentPagerAdapter{
	
	private long techId;
	/**
	 * ITC type from TransactionDB for the current assignment and activity; it is compared only
	 * against CommonCons.ITC_UPGRADE.
	 */
	private int itcType;
	
	private Session session;
	
	
	/**
	 * Both values are read once here, so a session change after construction does not change the
	 * pages until a new adapter is built.
	 */
	public CaptureTabsPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		session = new Session(context);
		itcType = TransactionDB.getItcType(session.getSessionLong("assignment_id", -1L), 
				session.getSessionLong("activity_id", -1L));
		techId = session.getSessionLong("technology", -1L);
		
	}

	@Override
	public Fragment getItem(int index) {
		
		// The upgrade check comes first, so for an upgrade the technology is never consulted.
		if(itcType == CommonCons.ITC_UPGRADE){
			// The upgrade list starts with RBSCapture_a_6 and a single upgrade page, then the
			// eight RBSCapture_a_7i pages 1 to 8.
			switch (index) {
	        
	        case 0:
	            return new RBSCapture_a_6();
	        case 1:
	            return new RBSCapture_a_upgrade_2();
	        case 2:
	            return new RBSCapture_a_7i_1();
	        case 3:
	            return new RBSCapture_a_7i_2();
	        case 4:
	            return new RBSCapture_a_7i_3();
	        case 5:
	            return new RBSCapture_a_7i_4(); 
	        case 6:
	            return new RBSCapture_a_7i_5();
	        case 7:
	            return new RBSCapture_a_7i_6();
	        case 8:
	            return new RBSCapture_a_7i_7();
	        case 9:
	            return new RBSCapture_a_7i_8();
	        }
		} else if(techId != CommonCons.TECH_LTE_ID){
			
			// The 40 pages run 0 to 39: the a_1 to a_7 group, the three 8i pages, the twelve 7i
			// pages, then a_8 to a_16.
			switch (index) {
	        case 0:
	            return new RBSCapture_a_1();
	        case 1:
	            return new RBSCapture_a_1i();
	        case 2:
	            return new RBSCapture_a_2();
	        case 3:
	            return new RBSCapture_a_2i();
	        case 4:
	            return new RBSCapture_a_3();
	        case 5:
	            return new RBSCapture_a_3i();
	        case 6:
	            return new RBSCapture_a_3d();
	        case 7:
	            return new RBSCapture_a_3di();
	        case 8:
	            return new RBSCapture_a_3e();
	        case 9:
	            return new RBSCapture_a_3ei();
	        case 10:
	            return new RBSCapture_a_3f();
	        case 11:
	            return new RBSCapture_a_3fi();
	        case 12:
	            return new RBSCapture_a_4();
	        case 13:
	            return new RBSCapture_a_5();
	        case 14:
	            return new RBSCapture_a_6();
	        case 15:
	            return new RBSCapture_a_7();
	        case 16:
	            return new RBSCapture_a_8i_1();
	        case 17:
	            return new RBSCapture_a_8i_2();
	        case 18:
	            return new RBSCapture_a_8i_3();
	        case 19:
	            return new RBSCapture_a_7i_1();
	        case 20:
	            return new RBSCapture_a_7i_2();
	        case 21:
	            return new RBSCapture_a_7i_3();
	        case 22:
	            return new RBSCapture_a_7i_4(); 
	        case 23:
	            return new RBSCapture_a_7i_5();
	        case 24:
	            return new RBSCapture_a_7i_6();
	        case 25:
	            return new RBSCapture_a_7i_7();
	        case 26:
	            return new RBSCapture_a_7i_8();
	        case 27:
	            return new RBSCapture_a_7i_9();
	        case 28:
	            return new RBSCapture_a_7i_10();
	        case 29:
	            return new RBSCapture_a_7i_11();
	        case 30:
	            return new RBSCapture_a_7i_12();
	        case 31:
	            return new RBSCapture_a_8();
	        case 32:
	            return new RBSCapture_a_9();
	        case 33:
	            return new RBSCapture_a_10();
	        case 34:
	            return new RBSCapture_a_11();
	        case 35:
	            return new RBSCapture_a_12();
	        case 36:
	            return new RBSCapture_a_13();
	        case 37:
	            return new RBSCapture_a_14();
	        case 38:
	            return new RBSCapture_a_15();
	        case 39:
	            return new RBSCapture_a_16();
	        }
			
		} else {
			// The LTE list has its own pages at 0 to 27, with only nine 7i pages, then reuses
			// RBSCapture_a_8 to a_16 at 28 to 36, for 37 pages in total.
			switch (index) {
	        case 0:
	            return new RBSCapture_lte_1();
	        case 1:
	            return new RBSCapture_lte_1i();
	        case 2:
	            return new RBSCapture_lte_2();
	        case 3:
	            return new RBSCapture_lte_2i();
	        case 4:
	            return new RBSCapture_lte_3();
	        case 5:
	            return new RBSCapture_lte_3i();
	        case 6:
	            return new RBSCapture_lte_3d();
	        case 7:
	            return new RBSCapture_lte_3di();
	        case 8:
	            return new RBSCapture_lte_3e();
	        case 9:
	            return new RBSCapture_lte_3ei();
	        case 10:
	            return new RBSCapture_lte_3f();
	        case 11:
	            return new RBSCapture_lte_3fi();
	        case 12:
	            return new RBSCapture_lte_4();
	        case 13:
	            return new RBSCapture_lte_5();
	        case 14:
	            return new RBSCapture_lte_6();
	        case 15:
	            return new RBSCapture_lte_7();
	        case 16:
	            return new RBSCapture_lte_8i_1();
	        case 17:
	            return new RBSCapture_lte_8i_2();
	        case 18:
	            return new RBSCapture_lte_8i_3();
	        case 19:
	            return new RBSCapture_lte_7i_1();
	        case 20:
	            return new RBSCapture_lte_7i_2();
	        case 21:
	            return new RBSCapture_lte_7i_3();
	        case 22:
	            return new RBSCapture_lte_7i_4(); 
	        case 23:
	            return new RBSCapture_lte_7i_5();
	        case 24:
	            return new RBSCapture_lte_7i_6();
	        case 25:
	            return new RBSCapture_lte_7i_7();
	        case 26:
	            return new RBSCapture_lte_7i_8();
	        case 27:
	            return new RBSCapture_lte_7i_9();
	        case 28:
	            return new RBSCapture_a_8();
	        case 29:
	            return new RBSCapture_a_9();
	        case 30:
	            return new RBSCapture_a_10();
	        case 31:
	            return new RBSCapture_a_11();
	        case 32:
	            return new RBSCapture_a_12();
	        case 33:
	            return new RBSCapture_a_13();
	        case 34:
	            return new RBSCapture_a_14();
	        case 35:
	            return new RBSCapture_a_15();
	        case 36:
	            return new RBSCapture_a_16();
	        }
		}
		
		// Reached only for an index past the end of the chosen list, which returns null.
		return null;

	}

	@Override
	public int getCount() {
		// Each count equals the highest case index plus one in the matching getItem list: upgrade
		// 9+1=10, non-LTE 39+1=40, LTE 36+1=37.
		int count = 10;
		
		if(itcType == CommonCons.ITC_UPGRADE){
			count = 10;
		} else {
			count = 40;
			// The LTE value overrides the 40 set just above; the two must change together with the
			// getItem lists.
			if(techId == CommonCons.TECH_LTE_ID){
				count = 37;
			}
		}
		
		return count;
	}

}
