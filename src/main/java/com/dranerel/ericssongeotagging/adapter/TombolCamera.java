/*
 * Provides a layout-inflated button that photographs one form field with the camera app. The XML
 * constructor sets enabled from the transaction status looked up in TransactionDB, then reads form
 * type, model and value type from styled attributes. For installation forms it applies a
 * JSON-status rule to five keys, and for siu_tcu forms to every button. onClick records the field
 * key and a generated image file name in the Session, then starts the camera for a result.
 * updateData later sets enabled again from the field's stored value and the siu_tcu status, in
 * that order.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;
import com.dranerel.ericssongeotagging.tools.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Takes its field key from the view tag.
 */
public class TombolCamera extends Button implements View.OnClickListener{
	
	/**
	 * Used only in the AttributeSet constructor; onClick builds its own Session.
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
	 * Sets no key, attributes or listener, so a button made this way does nothing on click.
	 */
	public TombolCamera(Context context) {
		super(context);
	}
	public TombolCamera(Context context, AttributeSet attrs){
		super(context, attrs);
		
		__session = new Session(context);		
		// Missing session ids are looked up as -1.
		int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1), __session.getSessionLong("activity_id", -1));
		// Only these four transaction status codes leave the button enabled to start with.
		if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE){
			this.setEnabled(true);
		}else{
			this.setEnabled(false);
		}
			
		// The layout must give this view a tag, or inflation fails here with NullPointerException.
		__key = this.getTag().toString();
		
		TypedArray TA = context.obtainStyledAttributes(attrs, R.styleable.FormAttrs);
		__formType = TA.getString(R.styleable.FormAttrs_form_type);
		__formModel = TA.getString(R.styleable.FormAttrs_form_model);
		__valueType = TA.getString(R.styleable.FormAttrs_value_type);		
		TA.recycle();
		this.setOnClickListener(this);
		// Unlike TombolBarcode, these rules need only form_type; form_model and value_type may be
		// absent.
		if (__formType != null){
			if (__formType.equalsIgnoreCase("installation")){				
				int siu_trigger = -1;
				try {
					// A JSONException leaves siu_trigger at -1, which enables the button.
					siu_trigger = JsonForm.getStatus("installation", "status", "3.a.1.1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String[] listKey = {"3.a.1.1", "3.a.1.2", "3.a.1.3", "3.a.1.4", "3.a.1.5"};
				List<String> Items = Arrays.asList(listKey);
				// Only keys 3.a.1.1 to 3.a.1.5 are overridden: disabled when the status is 0,
				// otherwise enabled.
				if(Items.contains(__key)){					
					if (siu_trigger == 0){
						this.setEnabled(false);
					}else{
						this.setEnabled(true);
					}
				}
			}else if (__formType.equalsIgnoreCase("siu_tcu")){
				// On siu_tcu forms every camera button follows the a.1.1.1 status, whatever its
				// key.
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
	}
	
	@Override
	public void onClick(View v) {
		String path = PhotoProcessing.getImagePath(getContext());
		// Names the file by the current time in milliseconds plus .jpg, so each photo gets its own
		// name within the image directory unless two clicks land in the same millisecond.
		File file = new File(path + File.separator + System.currentTimeMillis() + ".jpg");
		Activity activity = (Activity) v.getContext();
		Session S = new Session(v.getContext());
		// Saves the key and file name in the Session rather than on an intent, so the result
		// handler can find the field and the image after the camera returns.
		S.createSessionString("tag", __key);
		S.createSessionString("img_src", file.getName());
		Uri fileUri = Uri.fromFile(file);
		Intent camera = Utils.createCameraIntent(fileUri);
		// The result comes back to the hosting activity with request code CommonCons.PHOTO; v must
		// have an Activity context for the cast above.
		activity.startActivityForResult(camera, CommonCons.PHOTO);
	}
	/**
	 * Does nothing unless all three arguments are non-null. The value check runs first, and for
	 * siu_tcu forms the status check runs after it and has the last word.
	 */
	public void updateData(String formType, String valueType, String key){
		if (formType != null && valueType != null && key != null){
			String val = "";
			try {
				val = JsonForm.getValue(formType, valueType, key);
				// "na" must match exactly, while "n/a" and "nn" ignore case; "NA" therefore leaves
				// the button enabled.
				if (val.equals("na") || val.equalsIgnoreCase("n/a") || val.equalsIgnoreCase("nn")){
					this.setEnabled(false);
				}else{
					this.setEnabled(true);
				}				
			} catch (JSONException e) {				
				// On a JSONException the enabled state is left as it was before this call.
				e.printStackTrace();
			}
			// Tests the field __formType, not the formType argument passed in.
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
	}
}
