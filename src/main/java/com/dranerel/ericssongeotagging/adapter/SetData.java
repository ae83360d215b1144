/*
 * Builds the ordered fragment lists the app's adapters can page through, one static factory per
 * form flow. Every call allocates a fresh ArrayList filled with new fragment instances, so two
 * calls never share a list or a fragment and the caller owns what it gets back. List order is the
 * order of the add calls. The shorter lists repeat leading entries of the longer ones: the
 * not-checkin lists keep a subsequence of the full ATP lists, and the pre-checkin installation
 * list is the first entry of the post-checkin one.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.support.v4.app.Fragment;

import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_1;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_41_CN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_41_TN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_42;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_44_CN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_44_TN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_51_GENERAL;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_52;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_55_CN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_55_TN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_6_GENERAL;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_710_TN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_75_B_CN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_75_B_GENERAL;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_75_B_TN;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_75_GENERAL;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_76;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_78;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_79;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_7_GENERAL;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_8;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_8_ADDITIONAL_NOTES;
import com.dranerel.ericssongeotagging.trmatp.NEW_TRM_ATP_GENERAL;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_10_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_10_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_11_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_11_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_12_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_12_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_13_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_13_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_14_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_14_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_15_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_15_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_16_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_17_1_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_17_2_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_17_3_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_17_4_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_17_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_17_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_18_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_18_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_9_FE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_CAPTURE_9_NE;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_1;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_2;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_3;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_4;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_5;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_6;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_7;
import com.dranerel.ericssongeotagging.trmcapture.TRM_PHOTOGRAPH_8;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_1A;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_1B;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_1C;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_1D;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_2A;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_2B;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_2C;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_2D;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_3;
import com.dranerel.ericssongeotagging.trminstallation.TRM_INSTALLATION_GENERAL;
import com.dranerel.ericssongeotagging.trmminiupgrade.MINI_UPGRADE_1;
import com.dranerel.ericssongeotagging.trmminiupgrade.MINI_UPGRADE_2;
import com.dranerel.ericssongeotagging.trmminiupgrade.MINI_UPGRADE_3;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every member is a static factory, so the lists depend only on which method is
 * called.
 */
public class SetData {
	/**
	 * Full ATP list for the CN variant, 18 fragments; it matches getTRMATPMLTNFragmentList except
	 * that the 41, 44, 55 and 75_B steps use the _CN classes and there is no 710 step.
	 */
	public static List<Fragment> getTRMATPMLCNFragmentList(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new NEW_TRM_ATP_GENERAL());
		response.add(new NEW_TRM_ATP_1());
		// First CN-specific entry; the matching TN list holds NEW_TRM_ATP_41_TN at this same
		// index, 2.
		response.add(new NEW_TRM_ATP_41_CN());
		response.add(new NEW_TRM_ATP_42());
		response.add(new NEW_TRM_ATP_44_CN());
		response.add(new NEW_TRM_ATP_51_GENERAL());
		response.add(new NEW_TRM_ATP_52());
		response.add(new NEW_TRM_ATP_55_CN());
		response.add(new NEW_TRM_ATP_6_GENERAL());
		response.add(new NEW_TRM_ATP_7_GENERAL());
		response.add(new NEW_TRM_ATP_75_GENERAL());
		response.add(new NEW_TRM_ATP_75_B_GENERAL());
		response.add(new NEW_TRM_ATP_75_B_CN());
		response.add(new NEW_TRM_ATP_76());
		response.add(new NEW_TRM_ATP_78());
		response.add(new NEW_TRM_ATP_79());
		response.add(new NEW_TRM_ATP_8());
		response.add(new NEW_TRM_ATP_8_ADDITIONAL_NOTES());
		return response;
	}
	/**
	 * Reduced CN list of 5 fragments; they keep the relative order they have in
	 * getTRMATPMLCNFragmentList, e.g. NEW_TRM_ATP_51_GENERAL sits at index 5 there and at index 2
	 * here.
	 */
	public static List<Fragment> getTRMATPMLCNNotCheckinFragmentList(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new NEW_TRM_ATP_GENERAL());
		response.add(new NEW_TRM_ATP_1());
		response.add(new NEW_TRM_ATP_51_GENERAL());
		response.add(new NEW_TRM_ATP_6_GENERAL());
		response.add(new NEW_TRM_ATP_7_GENERAL());
		return response;
	}
	/**
	 * Builds exactly the same five classes in the same order as
	 * getTRMATPMLCNNotCheckinFragmentList, because none of the variant-specific steps appear here.
	 */
	public static List<Fragment> getTRMATPMLTNNotCheckinFragmentList(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new NEW_TRM_ATP_GENERAL());
		response.add(new NEW_TRM_ATP_1());
		response.add(new NEW_TRM_ATP_51_GENERAL());
		response.add(new NEW_TRM_ATP_6_GENERAL());
		response.add(new NEW_TRM_ATP_7_GENERAL());
		return response;
	}
	/**
	 * One-element list holding only the general ATP fragment, the first entry of every ATP list
	 * above.
	 */
	public static List<Fragment> getTRMATPGeneralFragmentList(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new NEW_TRM_ATP_GENERAL());
		return response;
	}
	/**
	 * Full ATP list for the TN variant, 19 fragments, one more than the CN list because of
	 * NEW_TRM_ATP_710_TN.
	 */
	public static List<Fragment> getTRMATPMLTNFragmentList(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new NEW_TRM_ATP_GENERAL());
		response.add(new NEW_TRM_ATP_1());
		response.add(new NEW_TRM_ATP_41_TN());
		response.add(new NEW_TRM_ATP_42());
		response.add(new NEW_TRM_ATP_44_TN());
		response.add(new NEW_TRM_ATP_51_GENERAL());
		response.add(new NEW_TRM_ATP_52());
		response.add(new NEW_TRM_ATP_55_TN());
		response.add(new NEW_TRM_ATP_6_GENERAL());
		response.add(new NEW_TRM_ATP_7_GENERAL());
		response.add(new NEW_TRM_ATP_75_GENERAL());
		response.add(new NEW_TRM_ATP_75_B_GENERAL());
		response.add(new NEW_TRM_ATP_75_B_TN());
		response.add(new NEW_TRM_ATP_76());
		response.add(new NEW_TRM_ATP_78());
		response.add(new NEW_TRM_ATP_79());
		// The TN-only step comes after 79 and before 8, so from here on each index is one higher
		// than in the CN list; NEW_TRM_ATP_8 is index 16 in CN and index 17 here.
		response.add(new NEW_TRM_ATP_710_TN());
		response.add(new NEW_TRM_ATP_8());
		response.add(new NEW_TRM_ATP_8_ADDITIONAL_NOTES());
		return response;
	}
	/**
	 * NE capture list of 22 fragments: the eight photograph fragments first, then the NE captures
	 * numbered 9 to 18, then the four 17_x sub-steps.
	 */
	public static List<Fragment> getTRMCaptureNE(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new TRM_PHOTOGRAPH_1());
		response.add(new TRM_PHOTOGRAPH_2());
		response.add(new TRM_PHOTOGRAPH_3());
		response.add(new TRM_PHOTOGRAPH_4());
		response.add(new TRM_PHOTOGRAPH_5());
		response.add(new TRM_PHOTOGRAPH_6());
		response.add(new TRM_PHOTOGRAPH_7());
		response.add(new TRM_PHOTOGRAPH_8());
		// Index 8; the first eight slots are the shared photograph fragments, the same as in
		// getTRMCaptureFE.
		response.add(new TRM_CAPTURE_9_NE());
		response.add(new TRM_CAPTURE_10_NE());
		response.add(new TRM_CAPTURE_11_NE());
		response.add(new TRM_CAPTURE_12_NE());
		response.add(new TRM_CAPTURE_13_NE());
		response.add(new TRM_CAPTURE_14_NE());
		response.add(new TRM_CAPTURE_15_NE());
		response.add(new TRM_CAPTURE_16_NE());
		response.add(new TRM_CAPTURE_17_NE());
		response.add(new TRM_CAPTURE_18_NE());
		// The 17_1 to 17_4 sub-steps come after 18 rather than after 17, so they fill indices 18
		// to 21.
		response.add(new TRM_CAPTURE_17_1_NE());
		response.add(new TRM_CAPTURE_17_2_NE());
		response.add(new TRM_CAPTURE_17_3_NE());
		response.add(new TRM_CAPTURE_17_4_NE());
		return response;
	}
	/**
	 * FE capture list of 21 fragments; it follows getTRMCaptureNE but has no step-16 entry, so
	 * every entry after step 15 sits one index lower than in the NE list.
	 */
	public static List<Fragment> getTRMCaptureFE(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new TRM_PHOTOGRAPH_1());
		response.add(new TRM_PHOTOGRAPH_2());
		response.add(new TRM_PHOTOGRAPH_3());
		response.add(new TRM_PHOTOGRAPH_4());
		response.add(new TRM_PHOTOGRAPH_5());
		response.add(new TRM_PHOTOGRAPH_6());
		response.add(new TRM_PHOTOGRAPH_7());
		response.add(new TRM_PHOTOGRAPH_8());
		response.add(new TRM_CAPTURE_9_FE());
		response.add(new TRM_CAPTURE_10_FE());
		response.add(new TRM_CAPTURE_11_FE());
		response.add(new TRM_CAPTURE_12_FE());
		response.add(new TRM_CAPTURE_13_FE());
		response.add(new TRM_CAPTURE_14_FE());
		response.add(new TRM_CAPTURE_15_FE());
		// No FE counterpart of TRM_CAPTURE_16_NE is added between 15 and 17, which gives 21
		// entries instead of 22.
		response.add(new TRM_CAPTURE_17_FE());
		response.add(new TRM_CAPTURE_18_FE());
		// The four trailing sub-steps are the same _NE classes that getTRMCaptureNE uses.
		response.add(new TRM_CAPTURE_17_1_NE());
		response.add(new TRM_CAPTURE_17_2_NE());
		response.add(new TRM_CAPTURE_17_3_NE());
		response.add(new TRM_CAPTURE_17_4_NE());
		return response;
	}	
	
	/**
	 * Holds only the general installation fragment, which is also the first entry of
	 * getTRMInstallationPostCheckin.
	 */
	public static List<Fragment> getTRMInstallationPreCheckin(){
		List<Fragment> response = new ArrayList<Fragment>();		
		response.add(new TRM_INSTALLATION_GENERAL());
		return response;
	}
	/**
	 * 10 fragments: the general one, the 1A to 1D and 2A to 2D groups in letter order, then 3.
	 */
	public static List<Fragment> getTRMInstallationPostCheckin(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new TRM_INSTALLATION_GENERAL());
		response.add(new TRM_INSTALLATION_1A());
		response.add(new TRM_INSTALLATION_1B());
		response.add(new TRM_INSTALLATION_1C());
		response.add(new TRM_INSTALLATION_1D());
		response.add(new TRM_INSTALLATION_2A());
		response.add(new TRM_INSTALLATION_2B());
		response.add(new TRM_INSTALLATION_2C());
		response.add(new TRM_INSTALLATION_2D());
		response.add(new TRM_INSTALLATION_3());
		return response;
	}
	/**
	 * Three mini-upgrade fragments in numeric order.
	 */
	public static List<Fragment> getTRMMiniUpgradeFragmentList(){
		List<Fragment> response = new ArrayList<Fragment>();
		response.add(new MINI_UPGRADE_1());
		response.add(new MINI_UPGRADE_2());
		response.add(new MINI_UPGRADE_3());
		return response;
	}
}
