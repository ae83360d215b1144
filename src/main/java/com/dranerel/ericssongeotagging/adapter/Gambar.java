/*
 * ImageView form field that shows a thumbnail of the photo stored for its key and, on tap,
 * previews it or shows a toast for placeholder values. The attribute constructor reads the field's
 * address from FormAttrs, enables the view only for certain transaction statuses, takes the image
 * name from the tag or else from JsonForm, loads it from PhotoProcessing's image directory scaled
 * to a fixed width, and rewrites status 3 to "nn" when there is no picture. onClick and updateData
 * both re-read the stored value rather than the name the constructor saved.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.tools.PhotoProcessing;

import java.io.File;

import org.json.JSONException;

public class Gambar extends ImageView implements View.OnClickListener{
	
	/**
	 * __imgSrc is the file name or placeholder code shown at construction; only the constructor
	 * and setImgSrc set it, and updateData leaves it unchanged.
	 */
	private String
	__imgSrc,__formType,__valueType,__key,__formModel;
	
	private Session __session;
	
	public String getKey() {
		return __key;
	}

	public void setKey(String __key) {
		this.__key = __key;
	}

	public String getFormType() {
		return __formType;
	}

	public void setFormType(String __formType) {
		this.__formType = __formType;
	}

	public String getFormModel() {
		return __formModel;
	}

	public void setFormModel(String __formModel) {
		this.__formModel = __formModel;
	}

	public String getValueType() {
		return __valueType;
	}

	public void setValueType(String __valueType) {
		this.__valueType = __valueType;
	}
	
	/**
	 * Leaves the session and all form fields unset; only the attribute constructor fills them.
	 */
	public Gambar(Context context) {
		super(context);
	}
	
	public Gambar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		__session = new Session(context);
			
		// Same editable statuses as DropDown; while the view is disabled, Android does not deliver
		// clicks, so the preview cannot open.
		int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1),__session.getSessionLong("activity_id", -1));
		if (status == CommonCons.PENDING_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.REJECTED_CODE) {
			this.setEnabled(true);
		}else{
			this.setEnabled(false);
		}
		
		try {
			// A missing tag makes toString throw; the catch turns that into null so the stored
			// value is used instead.
			this.__imgSrc = this.getTag().toString();
		} catch (Exception e) {
			this.__imgSrc = null;
		}
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FormAttrs);
        
		this.__formType = a.getString(R.styleable.FormAttrs_form_type);
		this.__formModel = a.getString(R.styleable.FormAttrs_form_model);
		this.__valueType = a.getString(R.styleable.FormAttrs_value_type);
		// The newtag attribute holds the key here, whereas DropDown takes its key from the tag.
		this.__key = a.getString(R.styleable.FormAttrs_newtag);
		// The TypedArray is released after the last attribute read and must not be used
		// afterwards.
		a.recycle();
		
		int fieldStatus = -1;
		try {
			if(this.__imgSrc == null){
				this.__imgSrc = JsonForm.getValue(this.__formType, this.__valueType, this.__key);
			}
			
			// "nn" and "na" show fixed placeholders. Other names are loaded from the image
			// directory, and a missing or undecodable file leaves the image unchanged.
			if(this.__imgSrc.length() != 0){
				if(this.__imgSrc.equalsIgnoreCase("nn")){
					this.setImageResource(R.drawable.metro_img_icon);
				}else if(this.__imgSrc.equals("na")){
					this.setImageResource(R.drawable.na_picture);
				}else{
					// The stored value is a file name relative to the app's image directory.
					File file = new File(PhotoProcessing.getImagePath(this.getContext()) + File.separator + this.__imgSrc);
					if (file.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
						if (bm != null) {
						int sourceWidth = bm.getWidth();
						int sourceHeight = bm.getHeight();
						
						// Height follows the source proportions: an 800 by 600 photo gives a ratio
						// of 0.75, so the thumbnail height is three quarters of
						// MAX_SIZE_THUMBNAIL, truncated by the int cast.
						double aspectRatio = (double) sourceHeight / sourceWidth;
						
						int scaledWidth = CommonCons.MAX_SIZE_THUMBNAIL;

						int scaledHeight = (int) (scaledWidth * aspectRatio);
						
						
						bm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, false);
						this.setImageBitmap(bm);
						}
					}
				}
			}
			
			// This runs after the image is chosen. A status of 3 with no picture yet is rewritten
			// to 2 with "nn" / "Not Needed" in storage; a picture already taken is kept.
			fieldStatus = JsonForm.getStatus(this.__formType, "status", this.__key);
			if(fieldStatus == 3 && this.__imgSrc.length() == 0){
				JsonForm.storeData(this.__formType, "status", this.__key, 2);
				JsonForm.storeData(this.__formType, "value1", this.__key, "nn");
				JsonForm.storeData(this.__formType, "value2", this.__key, "Not Needed");
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The click listener is attached last, after the image and any status rewrite are in
		// place.
		this.setOnClickListener(this);
		
	}

	public void onClick(View v) {
		// If the read throws, val stays empty and the tap shows the no-picture toast.
		String val = "";

		try {
			val = JsonForm.getValue(this.__formType, this.__valueType, this.__key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		// The view's context must be an Activity, since it is cast here and used for the inflater
		// and the dialog.
		Activity registeredActivity = (Activity) v.getContext();
		
		if(val.equals("nn")){
			Toast toast = Toast.makeText(registeredActivity, "Not Needed", Toast.LENGTH_SHORT);
			toast.show();
		}else if(val.equals("na")){
			Toast toast = Toast.makeText(registeredActivity, "Not Applicable", Toast.LENGTH_SHORT);
			toast.show();
		}else if(val.length() > 0){
			
			
			View view = registeredActivity.getLayoutInflater().inflate(R.layout.img_preview, null);
			

			ImageView img = (ImageView)view.findViewById(R.id.imgPreview);
			// The preview decodes the full file without scaling; a missing or undecodable file
			// gives a null bitmap and an empty preview.
			Bitmap bm = BitmapFactory.decodeFile(PhotoProcessing.getImagePath(this.getContext()) + File.separator + val);
			img.setImageBitmap(bm);
			
				
			AlertDialog.Builder builder = new AlertDialog.Builder(registeredActivity);
			
			builder.setView(view);
			// A null listener just closes the dialog.
			builder.setPositiveButton("Close", null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
					
		}else{
			Toast toast = Toast.makeText(registeredActivity, "Tidak ada gambar", Toast.LENGTH_SHORT);
			toast.show();
		}		
	}
	
	
	
	/**
	 * Unlike the constructor, an empty value or a missing file shows the metro_img_icon
	 * placeholder here, and an existing file that fails to decode keeps the current image.
	 */
	public void updateData(String formType, String valueType, String key){
		try {
			String value = JsonForm.getValue(formType, valueType, key);			
			if(value.equalsIgnoreCase("nn")){
				this.setImageResource(R.drawable.metro_img_icon);
			}else if(value.equals("na")){
				this.setImageResource(R.drawable.na_picture);
			}else if(value.equals("")){
				this.setImageResource(R.drawable.metro_img_icon);
			}else{
				File file = new File(PhotoProcessing.getImagePath(this.getContext()) + File.separator + value);
				if (file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bm != null) {
					int sourceWidth = bm.getWidth();
					int sourceHeight = bm.getHeight();
					
					double aspectRatio = (double) sourceHeight / sourceWidth;
					
					int scaledWidth = CommonCons.MAX_SIZE_THUMBNAIL;

					int scaledHeight = (int) (scaledWidth * aspectRatio);
					
					
					bm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, false);
					this.setImageBitmap(bm);
					}
				}else{
					this.setImageResource(R.drawable.metro_img_icon);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getImgSrc() {
		return __imgSrc;
	}

	public void setImgSrc(String __imgSrc) {
		this.__imgSrc = __imgSrc;
	}
}
