/*
 * Shows the first SIU/TCU page, whose switch marks the whole checklist as not applicable. The
 * switch starts from the stored "status" of item a.1.1.1 in the "siu_tcu" form. Each toggle writes
 * a new status and rewrites 27 "value1" entries through JsonForm. It then re-checks every page
 * view the activity's pager currently holds, so the other pages reflect the change.
 */
package com.dranerel.ericssongeotagging.rbssiutcu;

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

public class RBSSiuTcu_1 extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.rbs_siu_tcu_1, container, false);
		
		Switch sw = (Switch)rootView.findViewById(R.id.siu_tcu_btn);
		
		// The value stays -1 if the lookup throws, and like any non-zero value this leaves the
		// switch off.
		int status = -1;
		try {
			status = JsonForm.getStatus("siu_tcu", "status", "a.1.1.1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A stored status of 0 means the switch is on. The listener writes 0 when the switch is
		// checked and 1 when it is unchecked.
		if(status == 0) {
			sw.setChecked(true);
		} else {
			sw.setChecked(false);
		}
		
		// The listener is attached after the initial setChecked, so showing the stored state does
		// not trigger any writes.
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if(isChecked) {
						// Turning the switch on marks the 19 "a" items as "N/A": a.1.1.1–4,
						// a.1.2.1–4, a.2.1–3, a.3.1.1–4 and a.3.2.1–4. It marks the 8 items b.1–2,
						// c.1–3 and d.1–3 as "na". The key a.1.1.1 also holds the status entry,
						// under "status".
						JsonForm.storeData("siu_tcu", "status", "a.1.1.1", 0);
						
						String key = "a.1.1.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "N/A");
						}
						
						key = "a.1.2.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "N/A");
						}
						
						key = "a.2.";
						for(int i = 1; i <= 3; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "N/A");
						}
						
						key = "a.3.1.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "N/A");
						}
						
						key = "a.3.2.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "N/A");
						}
						
						key = "b.";
						for(int i = 1; i <= 2; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "na");
						}
						
						key = "c.";
						for(int i = 1; i <= 3; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "na");
						}
						
						key = "d.";
						for(int i = 1; i <= 3; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "na");
						}
					} else {
						// Turning the switch off writes status 1 and resets the same 27 keys to
						// empty strings, so both branches must keep identical key lists.
						JsonForm.storeData("siu_tcu", "status", "a.1.1.1", 1);
						
						String key = "a.1.1.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "a.1.2.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "a.2.";
						for(int i = 1; i <= 3; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "a.3.1.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "a.3.2.";
						for(int i = 1; i <= 4; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "b.";
						for(int i = 1; i <= 2; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "c.";
						for(int i = 1; i <= 3; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
						
						key = "d.";
						for(int i = 1; i <= 3; i++) {
							JsonForm.storeData("siu_tcu", "value1", key + i, "");
						}
					}
					
					// viewpager
					ViewPager viewPager = (ViewPager)getActivity().findViewById(R.id.pager);
					// Only pages the pager currently holds as child views are re-checked against
					// the new data.
					int vc = viewPager.getChildCount();
					for(int i = 0; i < vc; i++) {
						View v = viewPager.getChildAt(i);
						JsonForm.checkAllChild(v);
					}
					
				} catch (JSONException e) {
					// A JSONException stops the remaining writes and skips the refresh, so any
					// keys already written stay changed.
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
