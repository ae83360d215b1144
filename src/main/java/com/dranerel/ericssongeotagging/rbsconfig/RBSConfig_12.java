/*
 * Shows a form page whose dropdown chooses between two alternative panels, vlan and e1. It
 * restores the earlier choice from the shared JsonForm store and writes each new choice back.
 * Reads and writes both use the dropdown's tag as the key under "config"/"value1", so they hit the
 * same entry.
 */
package com.dranerel.ericssongeotagging.rbsconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.adapter.DropDown;
import com.dranerel.ericssongeotagging.form.JsonForm;

import org.json.JSONException;

public class RBSConfig_12 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.rbs_config_12_cross_connection_data, container, false);
		
		
		DropDown dropDown = (DropDown) rootView.findViewById(R.id.et12remark);
		
		final LinearLayout vlan = (LinearLayout) rootView.findViewById(R.id.vlan);
		final LinearLayout e1 = (LinearLayout) rootView.findViewById(R.id.e1);
		
		try {
			// The match is case-insensitive. Any other stored value, including an empty one,
			// leaves the dropdown and both panels as the layout defines them.
			String selected = JsonForm.getValue("config", "value1", dropDown.getTag().toString());
			
			if (selected.equalsIgnoreCase("vlan")) {
				// Positions 1 and 2 must agree with the listener below, where 1 shows vlan and any
				// other nonzero position shows e1.
				dropDown.setSelection(1);
				vlan.setVisibility(View.VISIBLE);
				e1.setVisibility(View.GONE);
			} else if (selected.equalsIgnoreCase("e1")) {
				dropDown.setSelection(2);
				vlan.setVisibility(View.GONE);
				e1.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedView,
					int pos, long id) {
				
				// Position 0 counts as no choice. Panel visibility is left as it is, and an empty
				// string is stored, which clears any earlier value.
				if (pos != 0) {
					if (pos == 1) {
						vlan.setVisibility(View.VISIBLE);
						e1.setVisibility(View.GONE);
					} else {
						vlan.setVisibility(View.GONE);
						e1.setVisibility(View.VISIBLE);
					}			
					// The item's text is stored, and on the next restore it is compared
					// case-insensitively with "vlan" and "e1".
					String selected = parentView.getItemAtPosition(pos).toString();
					try {
						JsonForm.storeData("config", "value1", parentView.getTag().toString(), selected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						JsonForm.storeData("config", "value1", parentView.getTag().toString(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		return rootView;
	}

      @Override
      public void onActivityCreated(Bundle savedInstanceState) {
    	  super.onActivityCreated(savedInstanceState);
    	  
    	  
      }      
      
}
