/*
 * Provides a layout-inflated button that starts a ZXing barcode scan for one form field. The XML
 * constructor reads the assignment and activity ids from the session to look up the transaction
 * status in TransactionDB, and sets enabled from that status. It then reads the field's form type,
 * model and value type from styled attributes, and for installation forms lets a JSON status field
 * override that state for a fixed set of keys. onClick puts the field's identity on the hosting
 * activity's intent before it launches the scan.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.zxing.integration.android.IntentIntegrator;
import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Takes its field key from the view tag and acts as its own click listener.
 */
public class TombolBarcode extends Button implements View.OnClickListener{
	/**
	 * Set only by the AttributeSet constructor; the one-argument constructor leaves it null.
	 */
	private Session __session;	
	
	private String __key;	
	public String getKey(){
		return __key;
	}
	public void setKey(String key){
		__key = key;
	}
	
	private String __formType;
	public String getFormType(){
		return __formType;
	}
	public void setFormType(String formType){
		__formType = formType;
	}
	
	private String __formModel;
	public String getFormModel(){
		return __formModel;
	}
	public void setFormModel(String formModel){
		__formModel = formModel;
	}
	
	private String __valueType;
	public String getValueType(){
		return __valueType;
	}
	public void setValueType(String valueType){
		__valueType = valueType;
	}

	/**
	 * Sets no key, attributes or click listener, so a button made this way does nothing on click.
	 */
	public TombolBarcode(Context context) {
		super(context);
	}
	public TombolBarcode(Context context, AttributeSet attrs){
		super(context, attrs);
		__session = new Session(context);		
		// If either id is missing from the session, -1 is passed to the lookup.
		int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		// Only these four status codes leave the button enabled; any other status disables it,
		// until a form rule below or updateData sets it again.
		if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE){
			this.setEnabled(true);
		}else{
			this.setEnabled(false);
		}
		// The layout must give this view a tag; a null tag throws NullPointerException here,
		// during inflation.
		__key = this.getTag().toString();
		this.setOnClickListener(this);
		// The TypedArray has to be recycled after the three reads; none of its values are used
		// after recycle.
		TypedArray TA = context.obtainStyledAttributes(attrs, R.styleable.FormAttrs);
		__formType = TA.getString(R.styleable.FormAttrs_form_type);
		__formModel = TA.getString(R.styleable.FormAttrs_form_model);
		__valueType = TA.getString(R.styleable.FormAttrs_value_type);
		TA.recycle();
		// The installation rule runs only when all three attributes are present.
		if (__formModel != null && __formType != null && __valueType != null ){
			int siu_trigger = -1;
			if (__formType.equalsIgnoreCase("installation")){
				try {
					// If the lookup throws, siu_trigger stays -1, which counts as non-zero and
					// enables the button.
					siu_trigger = JsonForm.getStatus("installation", "status", "3.a.1.1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String[] listKey = {"3.a.1.1", "3.a.1.2", "3.a.1.3", "3.a.1.4", "3.a.1.5"};
				List<String> Items = Arrays.asList(listKey);
				// Only keys 3.a.1.1 to 3.a.1.5 are affected, and for them this result replaces the
				// transaction-status decision; status 0 disables them.
				if(Items.contains(__key)){					
					if (siu_trigger == 0){
						this.setEnabled(false);
					}else{
						this.setEnabled(true);
					}
				}
			}
		}
	}
	/**
	 * Uses none of its parameters; only the field __formType decides, and only a siu_tcu form
	 * changes state, from the a.1.1.1 status (0 disables, anything else enables).
	 */
	public void updateData(String formType, String valueType, String key){
		
		if (__formType.equalsIgnoreCase("siu_tcu")){
			int siu_trigger = -1;
			try {
				siu_trigger = JsonForm.getStatus("siu_tcu", "status", "a.1.1.1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (siu_trigger == 0){
				this.setEnabled(false);
			}else{
				this.setEnabled(true);
			}
		}		
	}
	@Override
	public void onClick(View v) {
		
		// Stores the key, value type and form type so the activity that receives the scan result
		// can tell which field it belongs to.
		Bundle bundle = new Bundle();
		bundle.putString("tag", __key);
		bundle.putString("value_type", __valueType);
		bundle.putString("form_type", __formType);
		
		// The view must be inflated with an Activity context, or this cast throws
		// ClassCastException.
		Activity activity = (Activity) v.getContext(); 				
		Intent intent = activity.getIntent();
		// Adds the extras to the activity's existing intent instead of a new one, so they stay on
		// getIntent() while the scanner runs.
		intent.putExtras(bundle);
		activity.setIntent(intent);
		
		IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
		// ZXing delivers the result to the activity's onActivityResult, not to this button.
		scanIntegrator.initiateScan();
	}
}
