/*
 * Spinner form field that stores its selected text in JsonForm under a key taken from the view tag
 * and an address read from FormAttrs layout attributes. The attribute constructor enables or
 * disables the spinner from the current assignment's transaction status, then lets a form-level
 * status for enclosure or siu_tcu forms override that. onItemSelected stores the choice, passes
 * the position to any autofill keys through setDropDownValue, and for trm or rbs models derives or
 * copies values into other keys, after which every ViewPager page is rechecked. updateData works
 * the other way, selecting the item that matches the stored value and reapplying the form-level
 * status.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;

import java.util.Hashtable;

import org.json.JSONException;

public class DropDown extends Spinner implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Keys of other fields that receive this spinner's selected position; null when the autofills
	 * attribute is absent, which the null check in onItemSelected allows for.
	 */
	private CharSequence[] __autofills;
	
	/**
	 * Supplies assignment_id and activity_id, each defaulting to -1, for the status and ITC type
	 * lookups; only the attribute constructor creates it.
	 */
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
	 * Together these four values address this field's slot in JsonForm; the attribute constructor
	 * fills them, and the setters can repoint the field later.
	 */
	private String __key;
	private String __formType;
	private String __formModel;
	private String __valueType;
	
	/**
	 * Leaves the session, key and form attributes all unset; only the attribute constructor fills
	 * them.
	 */
	public DropDown(Context context) {
		super(context);
	}
	
	public DropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		__session = new Session(context);
			
		// Only pending, check-in, assigned and rejected transactions leave the field editable; any
		// other status disables the spinner and each child view it holds at this point.
		int status = TransactionDB.getStatus(__session.getSessionLong("assignment_id", -1),__session.getSessionLong("activity_id", -1));
		if (status == CommonCons.PENDING_CODE || status == CommonCons.CHECKIN_CODE || status == CommonCons.ASSIGN_CODE || status == CommonCons.REJECTED_CODE) {
			this.setEnabled(true);
			int len = this.getChildCount();		
			for (int i = 0; i < len; i++) {
				this.getChildAt(i).setEnabled(true);	    
			}
		}else{
			this.setEnabled(false);
			int len = this.getChildCount();		
			for (int i = 0; i < len; i++) {
				this.getChildAt(i).setEnabled(false);	  
			}
		}
		
		
		// The layout must give the view a tag, because the key comes from it and a missing tag
		// makes this call throw.
		this.__key = this.getTag().toString();
				
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FormAttrs);
        
		// form_type and form_model are later compared with equalsIgnoreCase, so the layout must
		// set both attributes.
		this.__formType = a.getString(R.styleable.FormAttrs_form_type);
		this.__formModel = a.getString(R.styleable.FormAttrs_form_model);
		this.__valueType = a.getString(R.styleable.FormAttrs_value_type);
		this.__autofills = a.getTextArray(R.styleable.FormAttrs_autofills);
		
		this.setOnItemSelectedListener(this);
		
		
		// Runs after the transaction check and overrides it: an enclosure status of 0 at key 0.1
		// disables the field, while any other value, including the -1 left when the lookup throws,
		// enables it even when the transaction status disabled it.
		if(this.__formType.equalsIgnoreCase("enclosure")){
			int formStatus = -1;
			try {
				formStatus = JsonForm.getStatus("enclosure", "status", "0.1");
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			if(formStatus == 0){
				this.setEnabled(false);
				int len = this.getChildCount();		
				for (int i = 0; i < len; i++) {
					this.getChildAt(i).setEnabled(false);	  
				}
				
			}else{
				
				this.setEnabled(true);
				int len = this.getChildCount();		
				for (int i = 0; i < len; i++) {
					this.getChildAt(i).setEnabled(true);	  
				}
			}
			
			
		}else if(this.__formType.equalsIgnoreCase("siu_tcu")){
			// Same override rule for siu_tcu forms, reading the status stored at key a.1.1.1.
			int formStatus = -1;
			try {
				formStatus = JsonForm.getStatus("siu_tcu", "status", "a.1.1.1");
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			if(formStatus == 0){
				this.setEnabled(false);
				int len = this.getChildCount();		
				for (int i = 0; i < len; i++) {
					this.getChildAt(i).setEnabled(false);	  
				}
				
			}else{
				
				this.setEnabled(true);
				int len = this.getChildCount();		
				for (int i = 0; i < len; i++) {
					this.getChildAt(i).setEnabled(true);	  
				}
			}
			
			
		}
	}
	
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		String val = parentView.getItemAtPosition(position).toString(); 
		// Position 0 stores nothing, so keeping the first item selected never writes a value; the
		// page check at the end still runs.
		if(position != 0){
			// "other" is stored as chosen but skips the autofill pass and every derived or copied
			// value below.
			if(val.equalsIgnoreCase("other")){
				try {
					JsonForm.storeData(this.__formType, this.__valueType, this.__key, val);
					
				} catch (Exception e) {}
				
			}else{
				try {
					JsonForm.storeData(this.__formType, this.__valueType, this.__key, val);
					
					// Autofill keys receive the position, not the text, through setDropDownValue;
					// the spinner's own key is skipped so its stored text is not replaced by a
					// position code.
					if (__autofills != null) {
						for (int i = 0; i < __autofills.length; i++) {
							if(!__autofills[i].toString().equalsIgnoreCase(this.__key)){
								setDropDownValue(this.__formType,this.__valueType, __autofills[i].toString(), position);
							}
						}	
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
				
				// These derivations run after the selection has been stored, so reading this key
				// back from JsonForm returns the new value.
				if(this.__formModel.equalsIgnoreCase("trm")){
					
					if(this.__formType.equalsIgnoreCase("config")){
						if(this.__key.equalsIgnoreCase("4.1") || this.__key.equalsIgnoreCase("4.2") ||
								 this.__key.equalsIgnoreCase("4.3") || this.__key.equalsIgnoreCase("4.4") ||
								 this.__key.equalsIgnoreCase("4.5")){
							// Sums the table values for the five options currently stored at
							// config keys 4.1 to 4.5 and writes the total as text to 5.2. With
							// "AMM 6p B" (352) at 4.1, "MMU2 C" (14) at 4.2 and no matches at the
							// other keys, 5.2 becomes "366".
							int total = 0;
							try {
								String key = JsonForm.getValue("config", "value1", "4.1");
								// Hashtable lookups are exact and case-sensitive, so a stored
								// value that differs in case, or one that is empty, adds 0.
								if(__data41.containsKey(key)){
									total += __data41.get(key);
								}
								
								
								key = JsonForm.getValue("config", "value1", "4.2");
								if(__data42.containsKey(key)){
									total += __data42.get(key);
								}
								
								key = JsonForm.getValue("config", "value1", "4.3");
								if(__data43.containsKey(key)){
									total += __data43.get(key);
								}
								
								key = JsonForm.getValue("config", "value1", "4.4");
								if(__data44.containsKey(key)){
									total += __data44.get(key);
								}
								
								key = JsonForm.getValue("config", "value1", "4.5");
								if(__data45.containsKey(key)){
									total += __data45.get(key);
								}
								
								JsonForm.storeData("config", "value1", "5.2", total+"");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						
							
						}else if(this.__key.equalsIgnoreCase("2.2.6")){
							// Choosing "1+0" at 2.2.6 also fills config 3.5 with "Not Applicable";
							// other choices leave 3.5 as it is.
							if(val.equalsIgnoreCase("1+0")){
								try {
									JsonForm.storeData("config", "value1", "3.5", "Not Applicable");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						
						
						
						
						
					}else if(this.__formType.equalsIgnoreCase("atp")){
						// The ITC type is read from the transaction database for the session's
						// assignment; new and upgrade types do nothing here, and only mini upgrade
						// copies 1.6 into 1.7 and 1.13.
						long assignment_id = __session.getSessionLong("assignment_id", -1);
						long activity_id = __session.getSessionLong("activity_id", -1);
						int itc_type = TransactionDB.getItcType(assignment_id, activity_id);
						if(itc_type == CommonCons.ITC_NEW || itc_type == CommonCons.ITC_UPGRADE){
							
							
							
							
						}else if(itc_type == CommonCons.ITC_MINI_UPGRADE){
							if(this.__key.equalsIgnoreCase("1.6")){
								try {
									JsonForm.storeData("atp", "value1", "1.7", val);
									JsonForm.storeData("atp", "value1", "1.13", val);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}
						
						
						
					}
					
					// do something if just only involve RBS model
				}else if(this.__formModel.equalsIgnoreCase("rbs")){
					if(this.__formType.equalsIgnoreCase("config")){
						try {
							if(this.__key.equalsIgnoreCase("2.1")){// if 2.1 changed copy to ATP(1.1) and Installation(1.1.1)
								JsonForm.storeData("atp", "value1", "1.1", val);
								JsonForm.storeData("installation", "value1", "1.1.1", val);
							}else if(this.__key.equalsIgnoreCase("2.6")){
								// A selection at config 2.6 is copied to atp keys 2.1, 3.1 and 4.1
								// in that order; an exception stops the remaining writes.
								JsonForm.storeData("atp", "value1", "2.1", val);
								JsonForm.storeData("atp", "value1", "3.1", val);
								JsonForm.storeData("atp", "value1", "4.1", val);
							}else if(this.__key.equalsIgnoreCase("3.1.4.0.1")){
								JsonForm.storeData("installation", "value1", "2.1.1", val);
							}else if(this.__key.equalsIgnoreCase("3.1.4.1.1")){
								JsonForm.storeData("installation", "value1", "2.1.2", val);
							}else if(this.__key.equalsIgnoreCase("3.1.4.2.1")){
								JsonForm.storeData("installation", "value1", "2.1.3", val);
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				
			}			
		}	
		
		// The root view must contain a ViewPager with id pager. Each page it currently holds is
		// passed to JsonForm.checkAllChild after every selection, including position 0 and
		// "other".
		ViewPager vp = (ViewPager) this.getRootView().findViewById(R.id.pager);

		int vc = vp.getChildCount();
		for (int i = 0; i < vc; i++) {
			View v = vp.getChildAt(i);
			JsonForm.checkAllChild(v);
			
		}
		
	}
	
    /**
     * Static tables shared by every instance and filled once at class load. They map the option
     * text of config keys 4.1 to 4.5 to the integer that option adds to the 5.2 total.
     */
    private static Hashtable<String, Integer> __data41 = new Hashtable<String, Integer>();
	
	static{
		__data41.put("AMM 2p B", 177);
		__data41.put("AMM 6p B", 352);
		__data41.put("AMM 6p C", 370);
		__data41.put("AMM 6p D", 370);
		__data41.put("AMM 20p B", 952);
	}
	
	
	private static Hashtable<String, Integer> __data42 = new Hashtable<String, Integer>();
	
	static{
		__data42.put("CN 510 Kit", 34);
		__data42.put("MMU2 C", 14);
		__data42.put("MMU2 D", 15);
		__data42.put("MMU2 F", 17);
		__data42.put("MMU2 H", 19);
	}
	
	private static Hashtable<String, Integer> __data43 = new Hashtable<String, Integer>();
	
	static{
		__data43.put("NPU3 B", 18);
		__data43.put("NPU3 C", 18);
		
		__data43.put("NPU1 B", 39);
		__data43.put("NPU1 C", 39);
	}
	private static Hashtable<String, Integer> __data44 = new Hashtable<String, Integer>();
	
	static{
		__data44.put("ETU2", 20);
		__data44.put("ETU2 B", 13);
		__data44.put("ETU3", 12);
	}
	
	private static Hashtable<String, Integer> __data45 = new Hashtable<String, Integer>();
	
	static{
		__data45.put("LTU 12/1", 5);
		__data45.put("LTU 16/1", 5);
		__data45.put("LTU 32/1", 12);
		__data45.put("LTU 155 e/o", 18);
	}
	
	public void onNothingSelected(AdapterView<?> parentView) {

	}
	
	/**
	 * Stores the spinner position for key. For rbs, keys 2.3 and 2.2 map positions 1 to 3 to
	 * text (position 2 gives "1800" or "DCS"), and any other position stores an empty string.
	 * Every other key stores "###" plus the position, e.g. "###2".
	 */
	public void setDropDownValue(String formType, String valueType, String key, int position){
		// A storage exception is printed and the value is not written.
		try {
			if(this.__formModel.equalsIgnoreCase("rbs")){
				if(key.equalsIgnoreCase("2.3")){
					String value = "";
					if(position == 1){
						value = "900";
					}else if(position == 2){
						value = "1800";
					}else if(position == 3){
						value = "2100";
					}
					JsonForm.storeData(formType, valueType, key, value);
				}else if(key.equalsIgnoreCase("2.2")){
					String value = "";
					if(position == 1){
						value = "GSM";
					}else if(position == 2){
						value = "DCS";
					}else if(position == 3){
						value = "WCDMA";
					}
					JsonForm.storeData(formType, valueType, key, value);
				}else{
					JsonForm.storeData(formType, valueType, key, "###" + position);
				}
			}else{
				JsonForm.storeData(formType, valueType, key, "###" + position);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects the first adapter item whose text equals the stored value, ignoring case; with no
	 * match the selection is unchanged, and a read error skips straight to the status check.
	 */
	public void updateData(String formType, String valueType, String key){
		try {
			String value = JsonForm.getValue(formType, valueType, key);			
			int size = this.getAdapter().getCount();
			for(int i = 0; i < size; i++){
				String val = this.getAdapter().getItem(i).toString();
				if(val.equalsIgnoreCase(value)){
					this.setSelection(i);
					break;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Repeats the constructor's form-level rule but toggles only the spinner, not its
		// children, and does not recheck the transaction status.
		if(this.__formType.equalsIgnoreCase("enclosure")){
			int formStatus = -1;
			try {
				formStatus = JsonForm.getStatus("enclosure", "status", "0.1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(formStatus == 0){
				this.setEnabled(false);
			}else{
				this.setEnabled(true);					
				
			}
			
			
		}else if(this.__formType.equalsIgnoreCase("siu_tcu")){
			int formStatus = -1;
			try {
				formStatus = JsonForm.getStatus("siu_tcu", "status", "a.1.1.1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(formStatus == 0){
				this.setEnabled(false);
			}else{
				this.setEnabled(true);					
				
			}
			
			
		}
	}
}
