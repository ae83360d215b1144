/*
 * Builds the general tab of the ATP form. It inflates the layout and hands the ml spinner to the
 * hosting MainTRMATP as dd_ml. It then preselects the spinner from the stored form value and
 * attaches the activity's shared listener. The host must be a MainTRMATP, since onCreateView casts
 * the activity to that type.
 */
package com.dranerel.ericssongeotagging.trmatp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.form.JsonForm;

import org.json.JSONException;

public class NEW_TRM_ATP_GENERAL extends Fragment{

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {	
		
		String ml = "";
		
		try {
			// The stored value defaults to "0.0", and if reading throws, ml stays empty; either
			// way neither name matches and item 0 is selected.
			ml = JsonForm.getValue("atp", "value1","0.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		View rootView = inflater.inflate(R.layout.new_trm_atp_general, container, false);
	    
		((MainTRMATP)getActivity()).dd_ml = (Spinner) rootView.findViewById(R.id.dd_ml);
		
		// Matching ignores case, with "mltn" selecting item 1 and "mlcn" item 2, so the spinner's
		// entries must keep that order.
		if(ml.equalsIgnoreCase("mlcn"))
			((MainTRMATP)getActivity()).dd_ml.setSelection(2);
		else if(ml.equalsIgnoreCase("mltn"))
			((MainTRMATP)getActivity()).dd_ml.setSelection(1);
		else
			((MainTRMATP)getActivity()).dd_ml.setSelection(0);
		
		
		((MainTRMATP)getActivity()).dd_ml.setOnItemSelectedListener(((MainTRMATP)getActivity()).listener);
	
		
		return rootView;
	}
}
