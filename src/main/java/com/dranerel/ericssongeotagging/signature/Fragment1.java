/*
 * Builds the single signature page and wires it to its host, which must be a SignatureActivity
 * because of the casts. It stores the three signature ImageViews in the activity's fields. It
 * fills each view from a saved image file named in the "atp" form, then attaches the activity's
 * listener1–listener3 to the views.
 */
package com.dranerel.ericssongeotagging.signature;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;

import org.json.JSONException;

public class Fragment1 extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		
		// A "trm" form type, compared case-insensitively, gets the TRM signature layout. Any other
		// type, or no stored type, gets the standard one.
		if(new Session(getActivity()).getSessionString("form_type", "").equalsIgnoreCase("trm")) {
			rootView = inflater.inflate(R.layout.trm_signature_activity, container, false);
		} else {
			rootView = inflater.inflate(R.layout.signature_activity, container, false);
		}
		
		((SignatureActivity)getActivity()).__sign1 = (ImageView)rootView.findViewById(R.id.sign_1);
		((SignatureActivity)getActivity()).__sign2 = (ImageView)rootView.findViewById(R.id.sign_2);
		((SignatureActivity)getActivity()).__sign3 = (ImageView)rootView.findViewById(R.id.sign_3);
		
		// Each signature file name is read under "value1" as sign1–sign3 and resolved inside the
		// PhotoProcessing image folder. An empty name, or a file that is missing there, leaves
		// that view as the layout drew it.
		try {
			String fname1 = JsonForm.getValue("atp", "value1", "sign1");
			String fname2 = JsonForm.getValue("atp", "value1", "sign2");
			String fname3 = JsonForm.getValue("atp", "value1", "sign3");
			
			if(fname1.length() > 0) {
				File file = new File(PhotoProcessing.getImagePath(getActivity()) + File.separator + fname1);
				if(file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					((SignatureActivity)getActivity()).__sign1.setImageBitmap(bm);
				}
			}
			
			if(fname2.length() > 0) {
				File file = new File(PhotoProcessing.getImagePath(getActivity()) + File.separator + fname2);
				if(file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					((SignatureActivity)getActivity()).__sign2.setImageBitmap(bm);
				}
			}
			
			if(fname3.length() > 0) {
				File file = new File(PhotoProcessing.getImagePath(getActivity()) + File.separator + fname3);
				if(file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					((SignatureActivity)getActivity()).__sign3.setImageBitmap(bm);
				}
			}
		} catch (JSONException e) {
			// A JSONException skips the remaining image loads, but the click listeners below are
			// still attached.
			e.printStackTrace();
		}
		
		((SignatureActivity)getActivity()).__sign1.setOnClickListener(((SignatureActivity)getActivity()).listener1);
		((SignatureActivity)getActivity()).__sign2.setOnClickListener(((SignatureActivity)getActivity()).listener2);
		((SignatureActivity)getActivity()).__sign3.setOnClickListener(((SignatureActivity)getActivity()).listener3);
		
		return rootView;
	}

}
