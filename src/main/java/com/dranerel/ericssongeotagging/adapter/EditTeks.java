/*
 * Binds one form field, located by its tag and the form_type and value_type attributes, to a value
 * kept through JsonForm. It loads that value when the view is inflated and writes it back as the
 * user types or moves focus. Some fields share one stored string split by '|' into slots, four for
 * pending items and six for plug-in units, so reads pull out one slot and writes splice it back
 * in. The enabled state starts from the transaction status and is then changed by per-form key
 * rules and check-in data. Date fields open a picker dialog instead of taking typed text.
 * invalidate refreshes unfocused fields from storage, and signature edits on the atp form are also
 * copied into the counterpart encrypted ne/fe file.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.form.JsonForm;
import com.dranerel.ericssongeotagging.security.DESEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own focus listener, so that entering or leaving a composite field saves
 * its slot. Date fields replace that listener with focusListener, because a view holds only one
 * OnFocusChangeListener.
 */
public class EditTeks extends EditText implements View.OnFocusChangeListener{
	/**
	 * Field key inside the form JSON, taken from the view's tag in the constructor. It also
	 * decides which cross-form copies the TextWatcher makes.
	 */
	private String key;
	/**
	 * Which entry of the field is read and written, such as value1, value2 or remark as used
	 * below.
	 */
	private String valueType;
	/**
	 * Form the field belongs to (atp, config, installation, enclosure and so on), passed as the
	 * first JsonForm argument. It is null until the attributes are read, which invalidate checks.
	 */
	private String formType;
	/**
	 * Non-null when several fields share one '|'-separated stored string. It is compared with the
	 * pending_item and plugin_unit strings to choose a four-slot or six-slot layout, and the hint
	 * then picks the slot.
	 */
	private String newTag;
	/**
	 * Form model read from the attributes; 'rbs' and 'trm' select different copy and enable rules.
	 * The code calls equalsIgnoreCase on it directly, so the attribute has to be present.
	 */
	private String formModel;
	/**
	 * Session values that supply the assignment and activity ids, the form and trm type, and the
	 * password for the counterpart file.
	 */
	private Session session;
	/**
	 * Choices from the available_values attribute; updateData resolves stored '###<index>' values
	 * against this array.
	 */
	private CharSequence[] availableValues;
	/**
	 * When true, updateData disables the field while its value is na, n/a or nn.
	 */
	private boolean isCaption;
	/**
	 * Marks a field that is shown only while value1 of the same key is 'other'.
	 */
	private boolean isOtherValue;
	
	/**
	 * textWatcher is the implementation of TextWatcher.
	 * It is used to add/edit the value of this EditText into some JSON file.
	 * */
	private TextWatcher textWatcher;
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getFormModel() {
		return formModel;
	}

	public void setFormModel(String formModel) {
		this.formModel = formModel;
	}
	
	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	
	/**
	 * Leaves the session, key and form attributes unset, so no loading, saving or enable rules
	 * run. invalidate skips updateData because formType stays null.
	 */
	public EditTeks(Context context) {
		super(context);
	}
	
	public EditTeks(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The session is created first because the status lookup, the check-in lookup and the
		// TextWatcher all read ids from it.
		session = new Session(context);
		
		// Missing ids default to -1. The status of that assignment/activity pair sets the first
		// enabled state, and the form rules further down can override it because they call
		// setEnabled later.
		long assignmentId = session.getSessionLong("assignment_id", -1L);
		long activityId = session.getSessionLong("activity_id", -1L);
		int status = TransactionDB.getStatus(assignmentId, activityId);
		if(status==CommonCons.PENDING_CODE || status==CommonCons.ASSIGN_CODE || status==CommonCons.CHECKIN_CODE || status==CommonCons.REJECTED_CODE){
			this.setEnabled(true);
		}else
			this.setEnabled(false);	
		
		// The layout must give every such field a tag; its string form becomes the JSON key, and a
		// missing tag throws here.
		key = getTag().toString();
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.FormAttrs);
		formType = typed.getString(R.styleable.FormAttrs_form_type);
		formModel = typed.getString(R.styleable.FormAttrs_form_model);
		valueType = typed.getString(R.styleable.FormAttrs_value_type);
		availableValues = typed.getTextArray(R.styleable.FormAttrs_available_values);
		isCaption = typed.getBoolean(R.styleable.FormAttrs_is_caption, false);
		isOtherValue = typed.getBoolean(R.styleable.FormAttrs_is_other_value, false);
		
		// Stays 0 when the lookup throws. trm forms of type fe read the FE check-in entry, and
		// every other case reads the NE entry. A value of 0 later disables the trm keys gated on
		// check-in.
		int isCheckin = 0;
		String formTypeTemp = session.getSessionString("form_type", "");
		if(formTypeTemp.equalsIgnoreCase("trm")){
			String trmType = session.getSessionString("trm_type", "");
			if(trmType.equalsIgnoreCase("fe")){
				try {
					isCheckin = CheckinData.getCheckinData(session, CheckinData.FE_CODE, CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				isCheckin = CheckinData.getCheckinData(session, CheckinData.NE_CODE, CheckinData.CHECKIN_CODE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// newtag is optional; null marks an ordinary single-value field.
		try{
			newTag = typed.getString(R.styleable.FormAttrs_newtag);
		}catch(Exception e){
			newTag = null;
		}
		// Every attribute, newtag included, is read before recycle, because the TypedArray must
		// not be used after it.
		typed.recycle();
		// This listener may be replaced below for date fields.
		this.setOnFocusChangeListener(this);
		try {
			// Text is set here before the TextWatcher is attached at the end of the constructor,
			// so loading the stored value does not write it straight back.
			String value = JsonForm.getValue(formType, valueType, key);	
			if(newTag!=null){
				String tagPending = getResources().getString(R.string.pending_item);
				String tagUnit = getResources().getString(R.string.plugin_unit);
				// The pending item layout is item|date|person|contact. For the stored 'ab||cd|ef',
				// first=2, second=3 and third=6. The item slot gives 'ab'. The date slot sees
				// second==first+1 and gives ''. The person slot gives substring(4,6)='cd', and the
				// contact slot gives substring(7)='ef'.
				if(newTag.equalsIgnoreCase(tagPending)){							
					String tag = (String) getHint();
					String htag1 = getResources().getString(R.string.item);
					String htag2 = getResources().getString(R.string.date);
					String htag3 = getResources().getString(R.string.person);
					String htag4 = getResources().getString(R.string.contact);
					// A stored value without any '|' is not yet in composite form.
					if(value.contains("|")){
						int first = value.indexOf("|");
						int second = value.indexOf("|", first+1);
						int third = value.lastIndexOf("|");
						if(tag.equalsIgnoreCase(htag1)){
							if(first==0)
								value = "";
							else
								value = value.substring(0, first);
						}else if(tag.equalsIgnoreCase(htag2)){
							if(second==first+1)
								value = "";
							else
								value = value.substring(first+1, second);
						}else if(tag.equalsIgnoreCase(htag3)){
							if(third==second+1)
								value = "";
							else
								value = value.substring(second+1, third);
						}else if(tag.equalsIgnoreCase(htag4)){
							if(value.length()==third+1)
								value = "";
							else
								value = value.substring(third+1);
						}
						setText(value);
					}else{
						// The field text is left as inflated, and the stored string becomes the
						// empty four-slot skeleton so that later splices find their separators.
						JsonForm.storeData(formType, valueType, key, "|||");
					}
				}else if(newTag.equalsIgnoreCase(tagUnit)){
					String tag = (String) getHint();
					String htag1 = getResources().getString(R.string.unit);
					String htag2 = getResources().getString(R.string.type);
					String htag3 = getResources().getString(R.string.product_no);
					String htag4 = getResources().getString(R.string.serial_no);
					String htag5 = getResources().getString(R.string.hw_rev);
					String htag6 = getResources().getString(R.string.sw_rev);
					// The plug-in unit layout is unit|type|product_no|serial_no|hw_rev|sw_rev,
					// with five separators. Four are found left to right and the last by
					// lastIndexOf. Each slot then gets the same empty-slot checks as the pending
					// layout.
					if(value.contains("|")){
						int first = value.indexOf("|");
						int second = value.indexOf("|", first+1);
						int third = value.indexOf("|",second+1);
						int fourth = value.indexOf("|", third+1);
						int fifth = value.lastIndexOf("|");
						if(tag.equalsIgnoreCase(htag1)){
							if(first==0)
								value = "";
							else
								value = value.substring(0, first);
						}else if(tag.equalsIgnoreCase(htag2)){
							if(second==first+1)
								value = "";
							else
								value = value.substring(first+1, second);
						}else if(tag.equalsIgnoreCase(htag3)){
							if(third==second+1)
								value = "";
							else
								value = value.substring(second+1, third);
						}else if(tag.equalsIgnoreCase(htag4)){
							if(fourth==third+1)
								value = "";
							else
								value = value.substring(third+1, fourth);
						}else if(tag.equalsIgnoreCase(htag5)){
							if(fifth==fourth+1)
								value = "";
							else
								value = value.substring(fourth+1, fifth);
						}else if(tag.equalsIgnoreCase(htag6)){
							if(value.length()==fifth+1)
								value = "";
							else
								value = value.substring(fifth+1);
						}
						setText(value);
					}else{
						// Stores the empty six-slot skeleton '|||||' for a value that has no
						// separators yet.
						JsonForm.storeData(formType, valueType, key, "|||||");
					}
				}
			}else{
				// Plain fields show the stored value unchanged.
				setText(value);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Always null at this point in a new instance, so each view gets its own watcher.
		if(textWatcher==null){
			textWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Reads the whole current text rather than the changed range in s, so every
					// keystroke stores the full field.
					String value = getText().toString();
					
					long assignmentId = session.getSessionLong("assignment_id", -1L);
					long activityId = session.getSessionLong("activity_id", -1L);
					// The ITC type is looked up on every change; only the atp mini-upgrade copy
					// below uses it.
					int itcType = TransactionDB.getItcType(assignmentId, activityId);
					
					try{		
						if(newTag!=null){
							String tagPending = getResources().getString(R.string.pending_item);
							String tagUnit = getResources().getString(R.string.plugin_unit);
							if(newTag.equalsIgnoreCase(tagPending)){							
								String tag = (String) getHint();
								String htag1 = getResources().getString(R.string.item);
								String htag2 = getResources().getString(R.string.date);
								String htag3 = getResources().getString(R.string.person);
								String htag4 = getResources().getString(R.string.contact);
								// The stored string is read again on each change, so the other
								// slots keep whatever their sibling fields last wrote.
								String oldValue = JsonForm.getValue(formType, valueType, key);
								if(oldValue.contains("|")){
									int first = oldValue.indexOf("|");
									int second = oldValue.indexOf("|", first+1);
									int third = oldValue.lastIndexOf("|");
									String tempFirst;
									String tempLast;
									// Item slot: the new text replaces everything before the first
									// separator, and that separator stays at the start of
									// tempLast. Both outcomes of the first==0 test take the same
									// substring.
									if(tag.equalsIgnoreCase(htag1)){
										tempFirst = "";
										if(first==0)
											tempLast = oldValue.substring(first);
										else
											tempLast = oldValue.substring(first);
										value = value+tempLast;
									}else if(tag.equalsIgnoreCase(htag2)){
										// Date slot: keep everything up to and including the first
										// separator, then everything from the second one. With old
										// 'ab||cd|ef' and typed 'x', this gives 'ab|' + 'x' +
										// '|cd|ef' = 'ab|x|cd|ef'.
										tempFirst = oldValue.substring(0, first+1);
										if(second==first+1)
											tempLast = oldValue.substring(second, oldValue.length());
										else
											tempLast = oldValue.substring(second, oldValue.length());
										value = tempFirst+value+tempLast;
									}else if(tag.equalsIgnoreCase(htag3)){
										// The person slot lies between the second and the last
										// separator. Old 'ab||cd|ef' with typed 'xy' becomes
										// 'ab||' + 'xy' + '|ef' = 'ab||xy|ef'.
										tempFirst = oldValue.substring(0, second+1);
										if(third==second+1)
											tempLast = oldValue.substring(third, oldValue.length());
										else
											tempLast = oldValue.substring(third, oldValue.length());
										value = tempFirst+value+tempLast;
									}else if(tag.equalsIgnoreCase(htag4)){
										// Contact slot: everything up to and including the last
										// separator is kept, and the new text is appended at the
										// end.
										tempLast = "";
										if(oldValue.length()==third+1)
											tempFirst = oldValue.substring(0, third+1);
										else
											tempFirst = oldValue.substring(0, third+1);
										value = tempFirst+value+tempLast;
									}
								}else{
									// Without separators, the stored string is rebuilt with only
									// this field's slot filled. For example, typing 'x' in the
									// person field gives '||x|'.
									if(tag.equalsIgnoreCase(htag1))
										value = value+"|||";
									else if(tag.equalsIgnoreCase(htag2))
										value = "|"+value+"||";
									else if(tag.equalsIgnoreCase(htag3))
										value = "||"+value+"|";
									else if(tag.equalsIgnoreCase(htag4))
										value = "|||"+value;
								}
								// Written on every text change, so the JSON always holds the
								// latest composite.
								JsonForm.storeData(formType, valueType, key, value);
							}else if(newTag.equalsIgnoreCase(tagUnit)){
								String tag = (String) getHint();
								String htag1 = getResources().getString(R.string.unit);
								String htag2 = getResources().getString(R.string.type);
								String htag3 = getResources().getString(R.string.product_no);
								String htag4 = getResources().getString(R.string.serial_no);
								String htag5 = getResources().getString(R.string.hw_rev);
								String htag6 = getResources().getString(R.string.sw_rev);
								// Same splice for the six-slot plug-in unit layout; each middle
								// slot is bounded by its two neighbouring separators.
								String oldValue = JsonForm.getValue(formType, valueType, key);
								if(oldValue.contains("|")){
									int first = oldValue.indexOf("|");
									int second = oldValue.indexOf("|", first+1);
									int third = oldValue.indexOf("|",second+1);
									int fourth = oldValue.indexOf("|", third+1);
									int fifth = oldValue.lastIndexOf("|");
									String tempFirst;
									String tempLast;
									if(tag.equalsIgnoreCase(htag1)){
										tempFirst = "";
										if(first==0)
											tempLast = oldValue.substring(first);
										else
											tempLast = oldValue.substring(first);
										value = value+tempLast;
									}else if(tag.equalsIgnoreCase(htag2)){
										tempFirst = oldValue.substring(0, first+1);
										if(second==first+1)
											tempLast = oldValue.substring(second, oldValue.length());
										else
											tempLast = oldValue.substring(second, oldValue.length());
										value = tempFirst+value+tempLast;
									}else if(tag.equalsIgnoreCase(htag3)){
										tempFirst = oldValue.substring(0, second+1);
										if(third==second+1)
											tempLast = oldValue.substring(third, oldValue.length());
										else
											tempLast = oldValue.substring(third, oldValue.length());
										value = tempFirst+value+tempLast;
									}else if(tag.equalsIgnoreCase(htag4)){
										// Serial number slot: for old 'a|b|c|d|e|f', first=1 and
										// fifth=9, with third=5 and fourth=7. Typed 'x' gives
										// substring(0,6)='a|b|c|' + 'x' + substring(7)='|e|f' =
										// 'a|b|c|x|e|f'.
										tempFirst = oldValue.substring(0, third+1);
										if(fourth==third+1)
											tempLast = oldValue.substring(fourth, oldValue.length());
										else
											tempLast = oldValue.substring(fourth, oldValue.length());
										value = tempFirst+value+tempLast;
									}else if(tag.equalsIgnoreCase(htag5)){
										tempFirst = oldValue.substring(0, fourth+1);
										if(fifth==fourth+1)
											tempLast = oldValue.substring(fifth, oldValue.length());
										else
											tempLast = oldValue.substring(fifth, oldValue.length());
										value = tempFirst+value+tempLast;
									}else if(tag.equalsIgnoreCase(htag6)){
										tempLast = "";
										if(oldValue.length()==fifth+1)
											tempFirst = oldValue.substring(0, fifth+1);
										else
											tempFirst = oldValue.substring(0, fifth+1);
										value = tempFirst+value+tempLast;
									}
								}else{
									// Builds a fresh six-slot string with the typed text in its
									// slot. For example, 'x' in the serial_no field gives
									// '|||x||'.
									if(tag.equalsIgnoreCase(htag1))
										value = value+"|||||";
									else if(tag.equalsIgnoreCase(htag2))
										value = "|"+value+"||||";
									else if(tag.equalsIgnoreCase(htag3))
										value = "||"+value+"|||";
									else if(tag.equalsIgnoreCase(htag4))
										value = "|||"+value+"||";
									else if(tag.equalsIgnoreCase(htag5))
										value = "||||"+value+"|";
									else if(tag.equalsIgnoreCase(htag6))
										value = "|||||"+value;
								}
								JsonForm.storeData(formType, valueType, key, value);
							}
						}else{
							// Plain fields store the text as it is, then some keys are copied into
							// other forms so those forms show the same value.
							JsonForm.storeData(formType, valueType, key, value);
							
							// On rbs atp forms, the sign1 to sign3 value2 and remark entries and
							// the place and date value1 entries are copied into the installation,
							// siu_tcu and enclosure forms. Other value types are not copied.
							if(formModel.equalsIgnoreCase("rbs")){
								if(formType.equalsIgnoreCase("atp")){
									if(key.equalsIgnoreCase("sign1")){
										if(valueType.equalsIgnoreCase("value2")){
											JsonForm.storeData("installation", "value2", "sign1", value);
											JsonForm.storeData("siu_tcu", "value2", "sign1", value);
											JsonForm.storeData("enclosure", "value2", "sign1", value);
										}else if(valueType.equalsIgnoreCase("remark")){
											JsonForm.storeData("installation", "remark", "sign1", value);
											JsonForm.storeData("siu_tcu", "remark", "sign1", value);
											JsonForm.storeData("enclosure", "remark", "sign1", value);
										}
									}else if(key.equalsIgnoreCase("sign2")){
										if(valueType.equalsIgnoreCase("value2")){
											JsonForm.storeData("installation", "value2", "sign2", value);
											JsonForm.storeData("siu_tcu", "value2", "sign2", value);
											JsonForm.storeData("enclosure", "value2", "sign2", value);
										}else if(valueType.equalsIgnoreCase("remark")){
											JsonForm.storeData("installation", "remark", "sign2", value);
											JsonForm.storeData("siu_tcu", "remark", "sign2", value);
											JsonForm.storeData("enclosure", "remark", "sign2", value);
										}
									}else if(key.equalsIgnoreCase("sign3")){
										if(valueType.equalsIgnoreCase("value2")){
											JsonForm.storeData("installation", "value2", "sign3", value);
											JsonForm.storeData("siu_tcu", "value2", "sign3", value);
											JsonForm.storeData("enclosure", "value2", "sign3", value);
										}else if(valueType.equalsIgnoreCase("remark")){
											JsonForm.storeData("installation", "remark", "sign3", value);
											JsonForm.storeData("siu_tcu", "remark", "sign3", value);
											JsonForm.storeData("enclosure", "remark", "sign3", value);
										}
									}else if(key.equalsIgnoreCase("place")){
										if(valueType.equalsIgnoreCase("value1")){
											JsonForm.storeData("installation", "value1", "place", value);
											JsonForm.storeData("siu_tcu", "value1", "place", value);
											JsonForm.storeData("enclosure", "value1", "place", value);
										}
									}else if(key.equalsIgnoreCase("date")){
										if(valueType.equalsIgnoreCase("value1")){
											JsonForm.storeData("installation", "value1", "date", value);
											JsonForm.storeData("siu_tcu", "value1", "date", value);
											JsonForm.storeData("enclosure", "value1", "date", value);
										}
									}
								}else if(formType.equalsIgnoreCase("config")){
									// Config keys 10.1.1 to 10.1.3 feed installation keys 2.1.1 to
									// 2.1.3. The copy always goes into value1, whatever this
									// field's valueType is.
									if(key.equalsIgnoreCase("10.1.1")){
										JsonForm.storeData("installation", "value1", "2.1.1", value);
									}else if(key.equalsIgnoreCase("10.1.2")){
										JsonForm.storeData("installation", "value1", "2.1.2", value);
									}else if(key.equalsIgnoreCase("10.1.3")){
										JsonForm.storeData("installation", "value1", "2.1.3", value);
									}
								}
							}else if(formType.equalsIgnoreCase("atp")){
								// Only for the mini-upgrade ITC type does atp 1.11 also fill
								// value1 of atp 1.17.
								if(itcType == CommonCons.ITC_MINI_UPGRADE){
									if(key.equalsIgnoreCase("1.11")){
										JsonForm.storeData("atp", "value1", "1.17", value);
									}
								}
								
								// Steps: decrypt the counterpart file into a temp file, parse it,
								// update its signature entries, write the temp file, and then
								// encrypt it back over the counterpart path.
								if(key.equalsIgnoreCase("sign1")){
									// Copy the signature into the counterpart (ne/fe) encrypted data file, when that file could be read
									long assignId = session.getSessionLong("assignment_id", -1);
									// The folder and file names are both built from
									// '<assignment>-<activity>', with -1 for a missing id.
									long actId = session.getSessionLong("activity_id", -1);
									String assign_act = assignId + "-" + actId;
									// The plaintext temp file lives in the app's private data
									// directory, and all three signature branches use the same
									// name.
									File tempFile = new File(context.getApplicationInfo().dataDir + File.separator + "tempSign.json");
									
									// An fe session edits the ne file; any other trm type edits
									// the fe file.
									String trmType = session.getSessionString("trm_type");
									File counterpartFile;
									if(trmType.equalsIgnoreCase("fe")){
										counterpartFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + assign_act + File.separator + assign_act + "-" + "ne" + ".json.enc");
									}else{
										counterpartFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + assign_act + File.separator + assign_act + "-" + "fe" + ".json.enc");
									}
									JSONObject sign1obj;
									// Starting from an empty object is what makes the length check
									// below skip the write-back after any open, decrypt or parse
									// failure.
									JSONObject tempJson = new JSONObject();
									
									try {
										FileInputStream fis = new FileInputStream(counterpartFile);
										FileOutputStream fos = new FileOutputStream(tempFile);

										// Decrypts with the session password. The plaintext goes
										// through the temp file because the helper works on
										// streams.
										DESEncryption.encryptOrDecrypt(session.getSessionString("password"), Cipher.DECRYPT_MODE, fis, fos);
										FileInputStream fisInputTemp = new FileInputStream(tempFile);
										ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
										byte[] buffer = new byte[1024];
										int n;
										while((n = fisInputTemp.read(buffer))!=-1){
											fileContent.write(buffer, 0, n);
										}
										fisInputTemp.close();
										tempJson = new JSONObject(fileContent.toString());										
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}finally{
										// The plaintext temp file is removed as soon as it has
										// been read, whether or not parsing succeeded.
										if(tempFile.exists())
											tempFile.delete();
									}
									
									// Only sections that already exist in the counterpart are
									// updated. A section without sign1 gets a new entry built from
									// the template, with empty strings and the template's status,
									// before the value is set.
									if(tempJson.has("atp")){
										JSONObject atpObj = tempJson.getJSONObject("atp"); 
										if(atpObj.has("sign1")){
											sign1obj = atpObj.getJSONObject("sign1");
											if(valueType.equalsIgnoreCase("value2")){
												sign1obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign1obj.put("remark", value);
											}
											atpObj.put("sign1", sign1obj);
										}else{
											sign1obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
											if(valueType.equalsIgnoreCase("value2")){
												sign1obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign1obj.put("remark", value);
											}
											atpObj.put("sign1", sign1obj);
										}
										tempJson.put("atp", atpObj);
									}
									// The installation section gets the same update as the atp
									// section.
									if(tempJson.has("installation")){
										JSONObject installObj = tempJson.getJSONObject("installation"); 
										if(installObj.has("sign1")){
											sign1obj = installObj.getJSONObject("sign1");
											if(valueType.equalsIgnoreCase("value2")){
												sign1obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign1obj.put("remark", value);
											}
											installObj.put("sign1", sign1obj);
										}else{
											sign1obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
											if(valueType.equalsIgnoreCase("value2")){
												sign1obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign1obj.put("remark", value);
											}
											installObj.put("sign1", sign1obj);
										}
										tempJson.put("installation", installObj);
									}

									// Nothing is rewritten when the counterpart could not be read
									// or has no content.
									if(tempJson.length() > 0){
									OutputStreamWriter opSW;
									try {
										// The updated JSON is written as plaintext to the temp
										// file, which then serves as the input for encryption.
										FileOutputStream fopTemp = new FileOutputStream(tempFile);
										opSW = new OutputStreamWriter(fopTemp);
										opSW.write(tempJson.toString());
										opSW.flush();
										opSW.close();
										fopTemp.flush();
										fopTemp.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}									
									
									try{										
										// The old counterpart is deleted before the encrypting
										// stream opens on the same path. If encryption throws, the
										// exception is printed and the finally block still removes
										// the temp file.
										if(counterpartFile.exists()){
											counterpartFile.delete();
										}
										FileInputStream fip = new FileInputStream(tempFile);
										FileOutputStream fop = new FileOutputStream(counterpartFile);

										DESEncryption.encryptOrDecrypt(session.getSessionString("password"), Cipher.ENCRYPT_MODE, fip, fop);
									}catch(FileNotFoundException e) {
										e.printStackTrace();
									}catch(Exception e){
										e.printStackTrace();
									}finally{
										if(tempFile.exists()){
											tempFile.delete();
										}
									}
									}
								}else if(key.equalsIgnoreCase("sign2")){
									// Copy the signature into the counterpart (ne/fe) encrypted data file, when that file could be read
									long assignId = session.getSessionLong("assignment_id", -1);
									// Same counterpart round trip as the sign1 branch, applied to
									// the sign2 entries.
									long actId = session.getSessionLong("activity_id", -1);
									String assign_act = assignId + "-" + actId;
									File tempFile = new File(context.getApplicationInfo().dataDir + File.separator + "tempSign.json");
									
									String trmType = session.getSessionString("trm_type");
									File counterpartFile;
									if(trmType.equalsIgnoreCase("fe")){
										counterpartFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + assign_act + File.separator + assign_act + "-" + "ne" + ".json.enc");
									}else{
										counterpartFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + assign_act + File.separator + assign_act + "-" + "fe" + ".json.enc");
									}
									JSONObject sign2obj;
									JSONObject tempJson = new JSONObject();
									
									try {
										FileInputStream fis = new FileInputStream(counterpartFile);
										FileOutputStream fos = new FileOutputStream(tempFile);

										DESEncryption.encryptOrDecrypt(session.getSessionString("password"), Cipher.DECRYPT_MODE, fis, fos);
										
										FileInputStream fisInputTemp = new FileInputStream(tempFile);
										ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
										byte[] buffer = new byte[1024];
										int n;
										while((n = fisInputTemp.read(buffer))!=-1){
											fileContent.write(buffer, 0, n);
										}
										fisInputTemp.close();
										tempJson = new JSONObject(fileContent.toString());										
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}finally{
										if(tempFile.exists())
											tempFile.delete();
									}

									if(tempJson.has("atp")){
										JSONObject atpObj = tempJson.getJSONObject("atp"); 
										if(atpObj.has("sign2")){
											sign2obj = atpObj.getJSONObject("sign2");
											if(valueType.equalsIgnoreCase("value2")){
												sign2obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign2obj.put("remark", value);
											}
											atpObj.put("sign2", sign2obj);
										}else{
											sign2obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
											if(valueType.equalsIgnoreCase("value2")){
												sign2obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign2obj.put("remark", value);
											}
											atpObj.put("sign2", sign2obj);
										}
										tempJson.put("atp", atpObj);
									}
									if(tempJson.has("installation")){
										JSONObject installObj = tempJson.getJSONObject("installation"); 
										if(installObj.has("sign2")){
											sign2obj = installObj.getJSONObject("sign2");
											if(valueType.equalsIgnoreCase("value2")){
												sign2obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign2obj.put("remark", value);
											}
											installObj.put("sign2", sign2obj);
										}else{
											sign2obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
											if(valueType.equalsIgnoreCase("value2")){
												sign2obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign2obj.put("remark", value);
											}
											installObj.put("sign2", sign2obj);
										}
										tempJson.put("installation", installObj);
									}

									if(tempJson.length() > 0){
									OutputStreamWriter opSW;
									try {
										FileOutputStream fopTemp = new FileOutputStream(tempFile);
										opSW = new OutputStreamWriter(fopTemp);
										opSW.write(tempJson.toString());
										opSW.flush();
										opSW.close();
										fopTemp.flush();
										fopTemp.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}									
									
									try{										
										if(counterpartFile.exists()){
											counterpartFile.delete();
										}
										FileInputStream fip = new FileInputStream(tempFile);
										FileOutputStream fop = new FileOutputStream(counterpartFile);

										DESEncryption.encryptOrDecrypt(session.getSessionString("password"), Cipher.ENCRYPT_MODE, fip, fop);
									}catch(FileNotFoundException e) {
										e.printStackTrace();
									}catch(Exception e){
										e.printStackTrace();
									}finally{
										if(tempFile.exists()){
											tempFile.delete();
										}
									}
									}
								}else if(key.equalsIgnoreCase("sign3")){
									// Copy the signature into the counterpart (ne/fe) encrypted data file, when that file could be read
									long assignId = session.getSessionLong("assignment_id", -1);
									// Same counterpart round trip again, applied to the sign3
									// entries.
									long actId = session.getSessionLong("activity_id", -1);
									String assign_act = assignId + "-" + actId;
									File tempFile = new File(context.getApplicationInfo().dataDir + File.separator + "tempSign.json");
									
									String trmType = session.getSessionString("trm_type");
									File counterpartFile;
									if(trmType.equalsIgnoreCase("fe")){
										counterpartFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + assign_act + File.separator + assign_act + "-" + "ne" + ".json.enc");
									}else{
										counterpartFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + assign_act + File.separator + assign_act + "-" + "fe" + ".json.enc");
									}
									JSONObject sign3obj;
									JSONObject tempJson = new JSONObject();
									
									try {
										FileInputStream fis = new FileInputStream(counterpartFile);
										FileOutputStream fos = new FileOutputStream(tempFile);

										DESEncryption.encryptOrDecrypt(session.getSessionString("password"), Cipher.DECRYPT_MODE, fis, fos);
										
										FileInputStream fisInputTemp = new FileInputStream(tempFile);
										ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
										byte[] buffer = new byte[1024];
										int n;
										while((n = fisInputTemp.read(buffer))!=-1){
											fileContent.write(buffer, 0, n);
										}
										fisInputTemp.close();
										tempJson = new JSONObject(fileContent.toString());										
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}finally{
										if(tempFile.exists())
											tempFile.delete();
									}
									
									if(tempJson.has("atp")){
										JSONObject atpObj = tempJson.getJSONObject("atp"); 
										if(atpObj.has("sign3")){
											sign3obj = atpObj.getJSONObject("sign3");
											if(valueType.equalsIgnoreCase("value2")){
												sign3obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign3obj.put("remark", value);
											}
											atpObj.put("sign3", sign3obj);
										}else{
											sign3obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
											if(valueType.equalsIgnoreCase("value2")){
												sign3obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign3obj.put("remark", value);
											}
											atpObj.put("sign3", sign3obj);
										}
										tempJson.put("atp", atpObj);
									}
									if(tempJson.has("installation")){
										JSONObject installObj = tempJson.getJSONObject("installation"); 
										if(installObj.has("sign3")){
											sign3obj = installObj.getJSONObject("sign3");
											if(valueType.equalsIgnoreCase("value2")){
												sign3obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign3obj.put("remark", value);
											}
											installObj.put("sign3", sign3obj);
										}else{
											sign3obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
											if(valueType.equalsIgnoreCase("value2")){
												sign3obj.put("value2", value);
											}else if(valueType.equalsIgnoreCase("remark")){
												sign3obj.put("remark", value);
											}
											installObj.put("sign3", sign3obj);
										}
										tempJson.put("installation", installObj);
									}

									if(tempJson.length() > 0){
									OutputStreamWriter opSW;
									try {
										FileOutputStream fopTemp = new FileOutputStream(tempFile);
										opSW = new OutputStreamWriter(fopTemp);
										opSW.write(tempJson.toString());
										opSW.flush();
										opSW.close();
										fopTemp.flush();
										fopTemp.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}									
									
									try{										
										if(counterpartFile.exists()){
											counterpartFile.delete();
										}
										FileInputStream fip = new FileInputStream(tempFile);
										FileOutputStream fop = new FileOutputStream(counterpartFile);

										DESEncryption.encryptOrDecrypt(session.getSessionString("password"), Cipher.ENCRYPT_MODE, fip, fop);
									}catch(FileNotFoundException e) {
										e.printStackTrace();
									}catch(Exception e){
										e.printStackTrace();
									}finally{
										if(tempFile.exists()){
											tempFile.delete();
										}
									}
									}
								}
							}
						}
					}catch (JSONException e) {
						// A JSON error stops the rest of this change's storing and copying; the
						// text in the field is not affected.
						e.printStackTrace();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
				}
			};
		}
		// Attached only after the first setText calls, so later edits, including setText from
		// updateData, reach the watcher.
		this.addTextChangedListener(textWatcher);
		
		try{
			if(newTag!=null){
				String tagPending = getResources().getString(R.string.pending_item);
				if(newTag.equalsIgnoreCase(tagPending)){							
					String tag = (String) getHint();
					String htag = getResources().getString(R.string.date);
					if(tag.equalsIgnoreCase(htag)){
						// The date slot of a pending item opens the picker on focus or click. This
						// replaces the focus listener set earlier, so onFocusChange no longer
						// stores this field.
						this.setOnFocusChangeListener(focusListener);
						this.setOnClickListener(clickListener);
					}
				}
			}
			String tag = (String) getHint();
			String htag = getResources().getString(R.string.date);
			// Any field whose hint equals the date string gets the picker, with or without newtag;
			// the null check covers fields that have no hint.
			if(tag!=null && tag.equalsIgnoreCase(htag)){
				this.setOnFocusChangeListener(focusListener);
				this.setOnClickListener(clickListener);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The form-specific enabled rules run after the status check and can override it in either
		// direction.
		if(formModel.equalsIgnoreCase("rbs")){
			// Enclosure fields follow the status of enclosure key 0.1. Status 0 disables them, and
			// anything else enables them, including -1 when the lookup throws.
			if(formType.equalsIgnoreCase("enclosure")){
				int formStatus = -1;
				try {
					formStatus = JsonForm.getStatus("enclosure", "status", "0.1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(formStatus == 0)
					this.setEnabled(false);
				else
					this.setEnabled(true);
			}else if(formType.equalsIgnoreCase("installation")){
				// The remark of installation key 3.a.1.1 is also picked through the date dialog.
				if(key.equalsIgnoreCase("3.a.1.1") && valueType.equalsIgnoreCase("remark")){
					this.setOnFocusChangeListener(focusListener);
					this.setOnClickListener(clickListener);
				}
				
				// Installation keys 0.1 and 0.3 are always disabled here.
				if(key.equalsIgnoreCase("0.1")){
					this.setEnabled(false);
				}	
				
				if(key.equalsIgnoreCase("0.3")){
					this.setEnabled(false);
				}
				
				// The five 3.a.1.x connector keys are enabled or disabled together from the status
				// of 3.a.1.1. A failed lookup leaves -1, which counts as enabled.
				int formStatus = -1;
				try {
					formStatus = JsonForm.getStatus("installation", "status", "3.a.1.1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String[] installSubConnectorArr = { "3.a.1.1",
						"3.a.1.2",
						"3.a.1.3",
						"3.a.1.4",
						"3.a.1.5"};
				List<String> list = Arrays.asList(installSubConnectorArr);
				if(list.contains(key)){
					if(formStatus == 0)
						this.setEnabled(false);
					else
						this.setEnabled(true);
				}
			}
		}else if(formModel.equalsIgnoreCase("trm")){
			if(formType.equals("config")){
				// On trm forms, these listed keys are editable only once the check-in value is
				// non-zero; all other keys keep their status-based state.
				if(isCheckin==0){
					if(key.equalsIgnoreCase("2.2.3.2")
							|| key.equalsIgnoreCase("2.2.3.1")
							|| key.equalsIgnoreCase("2.2.4.1")
							|| key.equalsIgnoreCase("2.2.4.2")
							|| key.equalsIgnoreCase("3.9")){
						this.setEnabled(false);
					}
				}else{
					if(key.equalsIgnoreCase("2.2.3.2")
							|| key.equalsIgnoreCase("2.2.3.1")
							|| key.equalsIgnoreCase("2.2.4.1")
							|| key.equalsIgnoreCase("2.2.4.2")
							|| key.equalsIgnoreCase("3.9")){
						this.setEnabled(true);
					}
				}
			}else if(formType.equalsIgnoreCase("atp")){
				// Same check-in gate, applied to the listed atp keys.
				if(isCheckin==0){
					if(key.equalsIgnoreCase("2.1")
							|| key.equalsIgnoreCase("2.2")
							|| key.equalsIgnoreCase("5.1.b")
							|| key.equalsIgnoreCase("5.1.c")
							|| key.equalsIgnoreCase("6.2.a")
							|| key.equalsIgnoreCase("6.2.b")
							|| key.equalsIgnoreCase("6.2.d")
							|| key.equalsIgnoreCase("6.3")
							|| key.equalsIgnoreCase("6.4")
							|| key.equalsIgnoreCase("7.1.b")
							|| key.equalsIgnoreCase("7.1.d")
							|| key.equalsIgnoreCase("7.2.b")
							|| key.equalsIgnoreCase("7.2.c")
							|| key.equalsIgnoreCase("7.2.d")
							|| key.equalsIgnoreCase("7.3.b")
							|| key.equalsIgnoreCase("7.3.c")
							|| key.equalsIgnoreCase("7.4.b")
							|| key.equalsIgnoreCase("7.4.c")){
						this.setEnabled(false);
					}
				}else{
					if(key.equalsIgnoreCase("2.1")
							|| key.equalsIgnoreCase("2.2")
							|| key.equalsIgnoreCase("5.1.b")
							|| key.equalsIgnoreCase("5.1.c")
							|| key.equalsIgnoreCase("6.2.a")
							|| key.equalsIgnoreCase("6.2.b")
							|| key.equalsIgnoreCase("6.2.d")
							|| key.equalsIgnoreCase("6.3")
							|| key.equalsIgnoreCase("6.4")
							|| key.equalsIgnoreCase("7.1.b")
							|| key.equalsIgnoreCase("7.1.d")
							|| key.equalsIgnoreCase("7.2.b")
							|| key.equalsIgnoreCase("7.2.c")
							|| key.equalsIgnoreCase("7.2.d")
							|| key.equalsIgnoreCase("7.3.b")
							|| key.equalsIgnoreCase("7.3.c")
							|| key.equalsIgnoreCase("7.4.b")
							|| key.equalsIgnoreCase("7.4.c")){
						this.setEnabled(true);
					}
				}
			}
		}
		
		try{
			// Other-value fields stay visible only while value1 of the same key reads 'other'.
			// Otherwise value2 is cleared in storage and the view is hidden. Any error here leaves
			// visibility as it was.
			if(isOtherValue){
				String valueOtherTemp = JsonForm.getValue(formType, "value1", key);
				if(valueOtherTemp.equalsIgnoreCase("other")){
					this.setVisibility(VISIBLE);
				}else{
					JsonForm.storeData(formType, "value2", key, "");
					this.setVisibility(GONE);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Maps a three-letter English month abbreviation, ignoring case, to Calendar's zero-based
	 * month; for example, 'Mar' gives 2. Any other text falls back to the current month.
	 */
	private static int getIntMonth(String month){
		int response = Calendar.getInstance().get(Calendar.MONTH); 
				
		if(month.equalsIgnoreCase("jan"))
			response = 0;
		else if(month.equalsIgnoreCase("feb"))
			response = 1;
		else if(month.equalsIgnoreCase("mar"))
			response = 2;
		else if(month.equalsIgnoreCase("apr"))
			response = 3;
		else if(month.equalsIgnoreCase("may"))
			response = 4;
		else if(month.equalsIgnoreCase("jun"))
			response = 5;
		else if(month.equalsIgnoreCase("jul"))
			response = 6;
		else if(month.equalsIgnoreCase("aug"))
			response = 7;
		else if(month.equalsIgnoreCase("sep"))
			response = 8;
		else if(month.equalsIgnoreCase("oct"))
			response = 9;
		else if(month.equalsIgnoreCase("nov"))
			response = 10;
		else if(month.equalsIgnoreCase("dec"))
			response = 11;	
		
		return response;
	}
	
	/**
	 * Inverse of getIntMonth for 0 to 11; for example, 2 gives 'Mar'. Any other number gives an
	 * empty string.
	 */
	private static String getStringMonth(int month){
		String response = "";
		
		switch(month){
		case 0:
			response = "Jan";
			break;
		case 1:
			response = "Feb";
			break;
		case 2:
			response = "Mar";
			break;
		case 3:
			response = "Apr";
			break;
		case 4:
			response = "May";
			break;
		case 5:
			response = "Jun";
			break;
		case 6:
			response = "Jul";
			break;
		case 7:
			response = "Aug";
			break;
		case 8:
			response = "Sep";
			break;
		case 9:
			response = "Oct";
			break;
		case 10:
			response = "Nov";
			break;
		case 11:
			response = "Dec";
			break;
		}
		return response;
	}
	
	/**
	 * Shows a DatePicker preset from the stored date and stores the chosen day as day-Mon-year.
	 * When the stored value is composite, the date is spliced into its second slot.
	 */
	private void DateDialog() {
		final DatePicker datePicked;
		Button pick;		
		
		getRootView();
		View view = View.inflate(getContext(), R.layout.date_picker, null);				
		datePicked = (DatePicker) view.findViewById(R.id.signup_date_picker);
		pick = (Button) view.findViewById(R.id.pick_date_button);
		
		final Calendar calendar = Calendar.getInstance();
		String value = "";
		try {
			value = JsonForm.getValue(formType, valueType, key);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// With no stored value, the picker starts at today.
		if(value.equals("")){
		  int year = calendar.get(Calendar.YEAR);
		  int month = calendar.get(Calendar.MONTH);
		  int day = calendar.get(Calendar.DAY_OF_MONTH);
		  datePicked.init(year, month, day, null);
		} else {	
			try{
				// For a composite value only the second slot holds the date; an empty slot falls
				// through to today's date below.
				if(value.contains("|")){
					int first = value.indexOf("|");
					int second = value.indexOf("|", first+1);
					if(second==first+1)
						value = "";
					else
						value = value.substring(first+1, second);
				}
				if(value.equals("")){
					int year = calendar.get(Calendar.YEAR);
				  	int month = calendar.get(Calendar.MONTH);
				  	int day = calendar.get(Calendar.DAY_OF_MONTH);
				  	datePicked.init(year, month, day, null);
				}else{
					// Expects 'day-Mon-year': date[0] is the day, date[1] the month abbreviation
					// and date[2] the year. Text that does not split into three parts, or whose
					// numbers don't parse, throws; the error is printed and the picker keeps its
					// default.
					String date[] = value.split("-");
					int year = Integer.parseInt(date[2]);
					int month = getIntMonth(date[1]);
					int day = Integer.parseInt(date[0]);
					datePicked.init(year, month, day, null);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The dialog is shown before the button handler is attached, and the handler dismisses it
		// first.
		final AlertDialog ad = new AlertDialog.Builder(getContext())
			.setView(view)
			.setInverseBackgroundForced(true)
			.show();

		  pick.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	ad.dismiss();
		    	// The day is zero-padded to two digits; for example, 7 becomes '07'.
		    	String day = Integer.toString(datePicked.getDayOfMonth());
		    	String month = Integer.toString(datePicked.getMonth() + 1);
		    	String year = Integer.toString(datePicked.getYear());
		    	
		    	if(day.length()==1){
		    		day = "0" + day;
		    	}
		    	
		    	// The month is stored as an abbreviation, so day 7 in month index 2 gives
		    	// '07-Mar-' followed by the year, which getIntMonth can read back.
		    	month = getStringMonth(datePicked.getMonth());
		    	
		    	String tempDate = day + "-" + month + "-" + year;
		    	try{
		    		String oldValue = JsonForm.getValue(formType, valueType, key);		    		
					// Only a date-hinted field replaces the date slot. With old 'ab||cd|ef', the
					// new value is 'ab|' + date + '|cd|ef'. Otherwise the plain date is stored.
					if(oldValue.contains("|")){
						String tag = (String) getHint();
						String htag = getResources().getString(R.string.date);
						int first = oldValue.indexOf("|");
						int second = oldValue.indexOf("|", first+1);
						String tempFirst;
						String tempLast;
						if(tag.equalsIgnoreCase(htag)){
							tempFirst = oldValue.substring(0, first+1);
							if(second==first+1)
								tempLast = oldValue.substring(second, oldValue.length());
							else
								tempLast = oldValue.substring(second, oldValue.length());
							tempDate = tempFirst+tempDate+tempLast;
						}
					}
		    		JsonForm.storeData(formType, valueType, key, tempDate);
		    		// This view's own text is not set here. After the store, each child of the
		    		// ViewPager, when one exists in this window, is passed to
		    		// JsonForm.checkAllChild.
		    		ViewPager pager = (ViewPager) getRootView().findViewById(R.id.pager);
		    		if(pager!=null){
		    			int vc = pager.getChildCount();
		    			for(int i=0;i<vc;i++){
		    				View view = pager.getChildAt(i);
		    				JsonForm.checkAllChild(view);
		    			}
		    		}
		    	}catch(JSONException e){
		    		e.printStackTrace();
		    	}
		    }
		});
	}
	
	/**
	 * Date fields open the dialog when they gain focus; losing focus does nothing.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				EditTeks.this.DateDialog();
			}
		}		
	};
	
	/**
	 * A click reopens the dialog even when the field already has focus, which the focus listener
	 * alone would not do.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EditTeks.this.DateDialog();
		}
	};
	
	/**
	 * Pulls the stored value into the field using the given coordinates rather than the fields;
	 * invalidate passes the view's own values.
	 */
	public void updateData(String formType, String valueType, String key, boolean isCaption, boolean isOtherValue) {
		if(isOtherValue){
			try{
				String valueOtherTemp = JsonForm.getValue(formType, "value1", key);
				if(valueOtherTemp.equalsIgnoreCase("other")){
					this.setVisibility(VISIBLE);
				}else{
					JsonForm.storeData(formType, "value2", key, "");
					this.setVisibility(GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		try{
			String value = "";
			value = JsonForm.getValue(formType, valueType, key);
			
			// Caption fields are disabled while the value is na, n/a or nn. 'na' is matched
			// case-sensitively and the other two ignore case.
			if(isCaption){
				if(value.equals("na") || value.equalsIgnoreCase("n/a") || value.equalsIgnoreCase("nn")){
					this.setEnabled(false);
				}else{
					this.setEnabled(true);
				}
			}
			
			// "###<index>" refers to an entry of the available values
			if(value.startsWith("###")){
				// The stored index is replaced by its text and saved back; for example, '###2'
				// becomes availableValues[2]. The suffix must be a number within the array's
				// range.
				int pos = Integer.valueOf(value.substring(3));
				value = availableValues[pos].toString();
				JsonForm.storeData(formType, valueType, key, value);
				setText(value);
			}else if(newTag!=null){
				String tagPending = getResources().getString(R.string.pending_item);
				String tagUnit = getResources().getString(R.string.plugin_unit);
				if(newTag.equalsIgnoreCase(tagPending)){							
					String tag = (String) getHint();
					String htag1 = getResources().getString(R.string.item);
					String htag2 = getResources().getString(R.string.date);
					String htag3 = getResources().getString(R.string.person);
					String htag4 = getResources().getString(R.string.contact);
					if(value.contains("|")){
						int first = value.indexOf("|");
						int second = value.indexOf("|", first+1);
						int third = value.lastIndexOf("|");
						if(tag.equalsIgnoreCase(htag1)){
							if(first==0)
								value = "";
							else
								value = value.substring(0, first);
						}else if(tag.equalsIgnoreCase(htag2)){
							if(second==first+1)
								value = "";
							else
								value = value.substring(first+1, second);
						}else if(tag.equalsIgnoreCase(htag3)){
							if(third==second+1)
								value = "";
							else
								value = value.substring(second+1, third);
						}else if(tag.equalsIgnoreCase(htag4)){
							if(value.length()==third+1)
								value = "";
							else
								value = value.substring(third+1);
						}
					}
					// The text is set only when it differs, because setText fires the TextWatcher,
					// which stores the value again.
					if(!value.equalsIgnoreCase(getText().toString()))
						setText(value);
				}else if(newTag.equalsIgnoreCase(tagUnit)){
					String tag = (String) getHint();
					String htag1 = getResources().getString(R.string.unit);
					String htag2 = getResources().getString(R.string.type);
					String htag3 = getResources().getString(R.string.product_no);
					String htag4 = getResources().getString(R.string.serial_no);
					String htag5 = getResources().getString(R.string.hw_rev);
					String htag6 = getResources().getString(R.string.sw_rev);
					if(value.contains("|")){
						int first = value.indexOf("|");
						int second = value.indexOf("|", first+1);
						int third = value.indexOf("|", second+1);
						int fourth = value.indexOf("|", third+1);
						int fifth = value.lastIndexOf("|");
						if(tag.equalsIgnoreCase(htag1)){
							if(first==0)
								value = "";
							else
								value = value.substring(0, first);
						}else if(tag.equalsIgnoreCase(htag2)){
							if(second==first+1)
								value = "";
							else
								value = value.substring(first+1, second);
						}else if(tag.equalsIgnoreCase(htag3)){
							if(third==second+1)
								value = "";
							else
								value = value.substring(second+1, third);
						}else if(tag.equalsIgnoreCase(htag4)){
							if(fourth==third+1)
								value = "";
							else
								value = value.substring(third+1, fourth);
						}else if(tag.equalsIgnoreCase(htag5)){
							if(fifth==fourth+1)
								value = "";
							else
								value = value.substring(fourth+1, fifth);
						}else if(tag.equalsIgnoreCase(htag6)){
							if(value.length()==fifth+1)
								value = "";
							else
								value = value.substring(fifth+1);
						}
					}
					if(!value.equalsIgnoreCase(getText().toString()))
						setText(value);
				}
			}else if(!value.equalsIgnoreCase(getText().toString()))
				setText(value);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Enclosure fields recheck the status of key 0.1 on every refresh, so a change to it made
		// elsewhere takes effect at the next invalidate.
		if(formType.equalsIgnoreCase("enclosure")){
			int status = -1;
			try {
				status = JsonForm.getStatus("enclosure", "status", "0.1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0)
				this.setEnabled(false);
			else
				this.setEnabled(true);
		}
	}
	
	@Override
	public void invalidate() {
		// Skipped while focused, so a refresh does not overwrite what the user is typing. formType
		// is null before the attributes are read, and with the one-argument constructor.
		if (!this.isFocused() && this.formType != null) {
			updateData(this.formType, this.valueType, this.key, this.isCaption, this.isOtherValue);
		}
		super.invalidate();
	}

	/**
	 * Runs on both gaining and losing focus for non-date fields, rebuilding the composite from the
	 * current text and saving it. Plain fields are saved by the TextWatcher instead, so this does
	 * nothing for them.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Same slot splicing as the TextWatcher, applied to the stored value as it is at the
		// moment of the focus change.
		String value = getText().toString();
		try{						
			if(newTag!=null){
				String tagPending = getResources().getString(R.string.pending_item);
				String tagUnit = getResources().getString(R.string.plugin_unit);
				if(newTag.equalsIgnoreCase(tagPending)){							
					String tag = (String) getHint();
					String htag1 = getResources().getString(R.string.item);
					String htag2 = getResources().getString(R.string.date);
					String htag3 = getResources().getString(R.string.person);
					String htag4 = getResources().getString(R.string.contact);
					String oldValue = JsonForm.getValue(formType, valueType, key);
					if(oldValue.contains("|")){
						int first = oldValue.indexOf("|");
						int second = oldValue.indexOf("|", first+1);
						int third = oldValue.lastIndexOf("|");
						String tempFirst;
						String tempLast;
						if(tag.equalsIgnoreCase(htag1)){
							tempFirst = "";
							if(first==0)
								tempLast = oldValue.substring(first);
							else
								tempLast = oldValue.substring(first);
							value = value+tempLast;
						}else if(tag.equalsIgnoreCase(htag2)){
							tempFirst = oldValue.substring(0, first+1);
							if(second==first+1)
								tempLast = oldValue.substring(second, oldValue.length());
							else
								tempLast = oldValue.substring(second, oldValue.length());
							value = tempFirst+value+tempLast;
						}else if(tag.equalsIgnoreCase(htag3)){
							tempFirst = oldValue.substring(0, second+1);
							if(third==second+1)
								tempLast = oldValue.substring(third, oldValue.length());
							else
								tempLast = oldValue.substring(third, oldValue.length());
							value = tempFirst+value+tempLast;
						}else if(tag.equalsIgnoreCase(htag4)){
							tempLast = "";
							if(oldValue.length()==third+1)
								tempFirst = oldValue.substring(0, third+1);
							else
								tempFirst = oldValue.substring(0, third+1);
							value = tempFirst+value+tempLast;
						}
					}else{
						if(tag.equalsIgnoreCase(htag1))
							value = value+"|||";
						else if(tag.equalsIgnoreCase(htag2))
							value = "|"+value+"||";
						else if(tag.equalsIgnoreCase(htag3))
							value = "||"+value+"|";
						else if(tag.equalsIgnoreCase(htag4))
							value = "|||"+value;
					}
					JsonForm.storeData(formType, valueType, key, value);
				}else if(newTag.equalsIgnoreCase(tagUnit)){
					String tag = (String) getHint();
					String htag1 = getResources().getString(R.string.unit);
					String htag2 = getResources().getString(R.string.type);
					String htag3 = getResources().getString(R.string.product_no);
					String htag4 = getResources().getString(R.string.serial_no);
					String htag5 = getResources().getString(R.string.hw_rev);
					String htag6 = getResources().getString(R.string.sw_rev);
					String oldValue = JsonForm.getValue(formType, valueType, key);
					if(oldValue.contains("|")){
						int first = oldValue.indexOf("|");
						int second = oldValue.indexOf("|", first+1);
						int third = oldValue.indexOf("|",second+1);
						int fourth = oldValue.indexOf("|", third+1);
						int fifth = oldValue.lastIndexOf("|");
						String tempFirst;
						String tempLast;
						if(tag.equalsIgnoreCase(htag1)){
							tempFirst = "";
							if(first==0)
								tempLast = oldValue.substring(first);
							else
								tempLast = oldValue.substring(first);
							value = value+tempLast;
						}else if(tag.equalsIgnoreCase(htag2)){
							tempFirst = oldValue.substring(0, first+1);
							if(second==first+1)
								tempLast = oldValue.substring(second, oldValue.length());
							else
								tempLast = oldValue.substring(second, oldValue.length());
							value = tempFirst+value+tempLast;
						}else if(tag.equalsIgnoreCase(htag3)){
							tempFirst = oldValue.substring(0, second+1);
							if(third==second+1)
								tempLast = oldValue.substring(third, oldValue.length());
							else
								tempLast = oldValue.substring(third, oldValue.length());
							value = tempFirst+value+tempLast;
						}else if(tag.equalsIgnoreCase(htag4)){
							tempFirst = oldValue.substring(0, third+1);
							if(fourth==third+1)
								tempLast = oldValue.substring(fourth, oldValue.length());
							else
								tempLast = oldValue.substring(fourth, oldValue.length());
							value = tempFirst+value+tempLast;
						}else if(tag.equalsIgnoreCase(htag5)){
							tempFirst = oldValue.substring(0, fourth+1);
							if(fifth==fourth+1)
								tempLast = oldValue.substring(fifth, oldValue.length());
							else
								tempLast = oldValue.substring(fifth, oldValue.length());
							value = tempFirst+value+tempLast;
						}else if(tag.equalsIgnoreCase(htag6)){
							tempLast = "";
							if(oldValue.length()==fifth+1)
								tempFirst = oldValue.substring(0, fifth+1);
							else
								tempFirst = oldValue.substring(0, fifth+1);
							value = tempFirst+value+tempLast;
						}
					}else{
						if(tag.equalsIgnoreCase(htag1))
							value = value+"|||||";
						else if(tag.equalsIgnoreCase(htag2))
							value = "|"+value+"||||";
						else if(tag.equalsIgnoreCase(htag3))
							value = "||"+value+"|||";
						else if(tag.equalsIgnoreCase(htag4))
							value = "|||"+value+"||";
						else if(tag.equalsIgnoreCase(htag5))
							value = "||||"+value+"|";
						else if(tag.equalsIgnoreCase(htag6))
							value = "|||||"+value;
					}
					JsonForm.storeData(formType, valueType, key, value);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public String getNewtag() {
		return newTag;
	}

	public void setNewtag(String newTag) {
		this.newTag = newTag;
	}
	
	public boolean isCaption(){
		return this.isCaption;
	}
	
	public void setIsCaption(boolean isCaption){
		this.isCaption = isCaption;
	}
	
	public boolean isOtherValue(){
		return this.isOtherValue;
	}
	
	public void setOtherValue(boolean isOtherValue){
		this.isOtherValue = isOtherValue;
	}
}
