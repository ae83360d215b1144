/*
 * Shows the first installation page. It chooses between the upgrade layout and the standard one
 * from the ITC type looked up for the session's assignment and activity, the same lookup the
 * installation pager adapter makes.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;

public class RBSInstallation_1 extends Fragment {
	
	public RBSInstallation_1() {
		// Empty constructor required for fragment subclasses
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView;
		// getActivity must return an activity here, so this runs only while the fragment is
		// attached.
		Session session = new Session(getActivity().getApplicationContext());
		
		// -1 stands in for either id the session does not hold.
		int itcType = TransactionDB.getItcType(session.getSessionLong("assignment_id", -1), session.getSessionLong("activity_id", -1));
		
		if(itcType == CommonCons.ITC_UPGRADE){
			rootView = inflater.inflate(R.layout.rbs_installation_i_upgrade, container, false);	
		}else{
			rootView = inflater.inflate(R.layout.rbs_installation_i, container, false);
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
