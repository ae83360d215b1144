/*
 * Shows the enclosure form's general page, which has one switch. Turning it on marks the whole
 * enclosure checklist as not applicable in the shared JsonForm data, and turning it off resets the
 * checklist. The switch's starting state comes from the stored status of item 0.1, so rebuilding
 * the view reflects the last toggle. After each write pass, the listener hands each child view
 * held by the activity's ViewPager to JsonForm.checkAllChild, so the other enclosure tabs can pick
 * up the bulk change.
 */
package com.dranerel.ericssongeotagging.rbsenclosure;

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

public class RBSEnclosure_General extends Fragment {
	
	public RBSEnclosure_General() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rbs_enclosure_general, container, false);
		
		Switch sw = (Switch) rootView.findViewById(R.id.enclosure_btn);
		// -1 stays if reading the status throws, and that leaves the switch off.
		int status = -1;
		
		try {
			status = JsonForm.getStatus("enclosure", "status", "0.1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only status 0 turns the switch on, while 1, 3, -1 or any other value shows it off. For
		// example, after switching on, 0.1 holds 0, so the next onCreateView shows the switch on.
		if(status==0){
			sw.setChecked(true);
		}else{
			sw.setChecked(false);
		}
		// The listener is attached after setChecked, so setting the initial state does not trigger
		// the bulk writes.
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	try {
	        		
	        		// Both branches write the same 63 keys: item 0.1, five 1.1.x values, and 57
	        		// status items (20+4+8+9+7+5+1+3). Switching back then overwrites every
	        		// earlier write. On stores 0 and "N/A"; off stores 1 for 0.1, "" for values
	        		// and 3 for items.
	        		if(isChecked){
	        			JsonForm.storeData("enclosure", "status", "0.1", 0);
	        			
	        			// Each loop builds its keys by appending the counter to the prefix. For
	        			// example, "2.1." with i=20 gives "2.1.20".
	        			String key = "1.1.";
	        			for(int i=1;i<=5;i++){
	        				JsonForm.storeData("enclosure", "value1", key+i, "N/A");
	        			}
	        			
	        			key = "2.1.";
	        			for(int i=1;i<=20;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "2.2.";
	        			for(int i=1;i<=4;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "2.3.";
	        			for(int i=1;i<=8;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "3.1.";
	        			for(int i=1;i<=9;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "3.2.";
	        			for(int i=1;i<=7;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "3.3.";
	        			for(int i=1;i<=5;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "4.";
	        			// This loop runs once and writes only the key "4.1".
	        			for(int i=1;i<=1;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        			key = "5.";
	        			for(int i=1;i<=3;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 0);
	        			}
	        			
	        		}else{
	        			JsonForm.storeData("enclosure", "status", "0.1", 1);
	        			
	        			String key = "1.1.";
	        			for(int i=1;i<=5;i++){
	        				JsonForm.storeData("enclosure", "value1", key+i, "");
	        			}
	        			
	        			key = "2.1.";
	        			for(int i=1;i<=20;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "2.2.";
	        			for(int i=1;i<=4;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "2.3.";
	        			for(int i=1;i<=8;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "3.1.";
	        			for(int i=1;i<=9;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "3.2.";
	        			for(int i=1;i<=7;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "3.3.";
	        			for(int i=1;i<=5;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "4.";
	        			for(int i=1;i<=1;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        			
	        			key = "5.";
	        			for(int i=1;i<=3;i++){
	        				JsonForm.storeData("enclosure", "status", key+i, 3);
	        			}
	        		}
	        		
	        		// The pager is found by id in the host activity, so this needs the fragment to
	        		// be attached to an activity whose layout holds R.id.pager.
	        		ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
					int vc = viewPager.getChildCount();

					// getChildCount counts only the page views the pager currently holds, not all
					// eight tabs.
					for(int i=0;i<vc;i++){
						View v = viewPager.getChildAt(i);
						JsonForm.checkAllChild(v);
					}
					
				} catch (JSONException e) {
					// A JSON failure stops the write sequence partway, keeps the keys already
					// written and skips the checkAllChild pass.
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
