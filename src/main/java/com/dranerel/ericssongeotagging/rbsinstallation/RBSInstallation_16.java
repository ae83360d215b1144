/*
 * Shows the installation page for items under 3.a.1, which has one switch. Turning it on marks
 * item 3.a.1.1 and its value fields as not applicable in the shared JsonForm data, and turning it
 * off clears them. The switch starts on only when the stored status of 3.a.1.1 is 0. The listener
 * is attached after that, so the initial setChecked writes nothing. Each toggle writes the keys
 * and then hands each child view held by the activity's ViewPager to JsonForm.checkAllChild.
 */
package com.dranerel.ericssongeotagging.rbsinstallation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.form.JsonForm;

import org.json.JSONException;

public class RBSInstallation_16 extends Fragment {
	
	public RBSInstallation_16() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.rbs_installation_iii_a_1, container, false);
		
		Switch sw = (Switch) rootView.findViewById(R.id.tools_equipment_btn);
		// -1 remains if reading fails, and the switch then shows off.
		int status = -1;
		
		try {
			status = JsonForm.getStatus("installation", "status", "3.a.1.1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(status==0){
			sw.setChecked(true);
		}else{
			sw.setChecked(false);
		}
		
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	try {
	        		
	        		// On writes status 0 and "N/A" to twelve fields: the status, remark, value1
	        		// and value2 of 3.a.1.1, plus value1 and value2 of 3.a.1.2 to 3.a.1.5. Off
	        		// writes status 1 and empty strings to the same twelve fields, so each state
	        		// fully overwrites the other.
	        		if(isChecked){						
						JsonForm.storeData("installation", "status", "3.a.1.1", 0);
						JsonForm.storeData("installation", "remark", "3.a.1.1", "N/A");
						JsonForm.storeData("installation", "value1", "3.a.1.1", "N/A");
						JsonForm.storeData("installation", "value2", "3.a.1.1", "N/A");
						JsonForm.storeData("installation", "value1", "3.a.1.2", "N/A");
						JsonForm.storeData("installation", "value2", "3.a.1.2", "N/A");
						JsonForm.storeData("installation", "value1", "3.a.1.3", "N/A");
						JsonForm.storeData("installation", "value2", "3.a.1.3", "N/A");
						JsonForm.storeData("installation", "value1", "3.a.1.4", "N/A");
						JsonForm.storeData("installation", "value2", "3.a.1.4", "N/A");
						JsonForm.storeData("installation", "value1", "3.a.1.5", "N/A");
						JsonForm.storeData("installation", "value2", "3.a.1.5", "N/A");
						
					}else{
						JsonForm.storeData("installation", "status", "3.a.1.1", 1);
						JsonForm.storeData("installation", "remark", "3.a.1.1", "");
						JsonForm.storeData("installation", "value1", "3.a.1.1", "");
						JsonForm.storeData("installation", "value2", "3.a.1.1", "");
						JsonForm.storeData("installation", "value1", "3.a.1.2", "");
						JsonForm.storeData("installation", "value2", "3.a.1.2", "");
						JsonForm.storeData("installation", "value1", "3.a.1.3", "");
						JsonForm.storeData("installation", "value2", "3.a.1.3", "");
						JsonForm.storeData("installation", "value1", "3.a.1.4", "");
						JsonForm.storeData("installation", "value2", "3.a.1.4", "");
						JsonForm.storeData("installation", "value1", "3.a.1.5", "");
						JsonForm.storeData("installation", "value2", "3.a.1.5", "");
					}
	        		
	        		// Needs the fragment to be attached to an activity whose layout holds
	        		// R.id.pager. Only the page views the pager currently holds are passed on.
	        		ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
					int vc = viewPager.getChildCount();

					for(int i=0;i<vc;i++){
						View v = viewPager.getChildAt(i);
						JsonForm.checkAllChild(v);
					}
					
				} catch (JSONException e) {
					// A JSON failure skips the remaining writes and the checkAllChild pass, and it
					// keeps the writes already made.
					e.printStackTrace();
				}
	        	
	        }

	    });
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
