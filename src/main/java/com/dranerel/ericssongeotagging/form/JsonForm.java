/*
 * Keeps one site-survey form as a single static JSON document and moves it between the bundled
 * template, encrypted drafts on external storage, completeness checks, a zip archive and an upload
 * queue. initDefaultJsonForm must run first: it loads the encrypted draft, else a plain draft,
 * else the rbs.json asset, and prefills site fields from the assignment record, so every later
 * call reads and writes that same __jsonForm. Edits arrive through storeData, either directly or
 * from form widgets that checkAllChild asks to push their values. saveToDraft encrypts the
 * document with the session password, isFormComplete walks per-section tables of required keys and
 * records the first gap, zip bundles the draft with its photos and signatures, and submit queues
 * that archive for upload. Session values such as assignment_id, activity_id, form_type, trm_type
 * and password choose every path and branch.
 */
package com.dranerel.ericssongeotagging.form;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.Session;
import com.dranerel.ericssongeotagging.adapter.Assignment;
import com.dranerel.ericssongeotagging.adapter.DropDown;
import com.dranerel.ericssongeotagging.adapter.EditTeks;
import com.dranerel.ericssongeotagging.adapter.Gambar;
import com.dranerel.ericssongeotagging.adapter.TombolBarcode;
import com.dranerel.ericssongeotagging.adapter.TombolCamera;
import com.dranerel.ericssongeotagging.adapter.TombolRadio;
import com.dranerel.ericssongeotagging.callback.ConnectionQueueCallback;
import com.dranerel.ericssongeotagging.connection.UploadMultipartConnectionQueue;
import com.dranerel.ericssongeotagging.connection.UploadMultipartInfo;
import com.dranerel.ericssongeotagging.connection.UploadProgressBarActivity;
import com.dranerel.ericssongeotagging.db.CheckinData;
import com.dranerel.ericssongeotagging.db.TransactionDB;
import com.dranerel.ericssongeotagging.security.DESEncryption;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so only one form is open per process at a time; any load method replaces
 * the document that every other method here reads and writes.
 */
public class JsonForm {
	
	/**
	 * The loaded form: top-level section objects such as config, atp, installation, capture,
	 * enclosure and siu_tcu, each mapping a field key like "1.2.1" or "img.7.i.3" to an entry
	 * object with value1, value2, status and remark, plus the scalars Assignment_ID, Activity_ID,
	 * Form_ID, username and type. It stays null until initDefaultJsonForm or getDefaultJsonForm
	 * assigns it, so one of those must run before any other method of this class.
	 */
	private static JSONObject __jsonForm = null;
	/**
	 * Flag held only for the accessor pair at the end of the class; no method in this class reads
	 * it.
	 */
	private static boolean __preCapture;
	
	/**
	 * Writes the in-memory form to its encrypted draft. It stamps Activity_ID, username and a
	 * numeric type code, writes the JSON text to temp.json in the app's private data directory,
	 * encrypts that file with the session password into the draft folder and deletes the plain
	 * copy. With assignment 12 and activity 34 the folder is geotagging/12-34 under external
	 * storage and the file is 12-34.json.enc for rbs, or 12-34-fe.json.enc or 12-34-ne.json.enc
	 * for trm. Failures are printed, not thrown, so the caller gets no signal whether the draft
	 * was written.
	 */
	public static void saveToDraft(Context cx) {
		
		Session s = new Session(cx);
		
		long assignment_id = s.getSessionLong("assignment_id", -1);
		long activity_id = s.getSessionLong("activity_id", -1);
		// Missing session ids fall back to -1, giving a folder and file stem of "-1--1";
		// initDefaultJsonForm, zip, submit and isFormComplete build the same stem, so all of them
		// must agree on it.
		String savedFilename = assignment_id + "-" + activity_id;
		
		// mkdirs creates both geotagging and the per-assignment folder in one call; its result is
		// not checked, so a failure only shows up when the draft is opened for writing below.
		File savedFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename);
		if (!savedFolder.exists()) {
			savedFolder.mkdirs();
		}
		
		String formType = s.getSessionString("form_type");
		
		// The itc type from the database is mapped to the form's type field: ITC_NEW gives 0,
		// ITC_UPGRADE gives 1 and ITC_MINI_UPGRADE gives 2. Any other value writes nothing, so a
		// type left by the template or by an earlier save stays in place.
		int type = TransactionDB.getItcType(assignment_id, activity_id);
		
		try {
			__jsonForm.put("Activity_ID", activity_id);
			__jsonForm.put("username", s.getSessionString("username", ""));
			if (type == CommonCons.ITC_UPGRADE) {
				__jsonForm.put("type", 1);
			} else if (type == CommonCons.ITC_NEW) {
				__jsonForm.put("type", 0);
			} else if (type == CommonCons.ITC_MINI_UPGRADE) {
				__jsonForm.put("type", 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The plain-text staging file sits in the app's private data directory and shares the name
		// temp.json with __readJsonDraft, so a save and a draft read must not run at the same
		// time.
		File tempFile = new File(cx.getApplicationInfo().dataDir + File.separator + "temp.json");
		try {
			// Deleting and recreating the file makes the write below start from an empty file;
			// errors here are swallowed, and the FileOutputStream below creates the file anyway
			// when the directory exists.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile.createNewFile();
		} catch (Exception ex) {
			
		}
		FileOutputStream fOut;
		OutputStreamWriter myOutWriter;
		try {
			if (tempFile != null) {
				fOut = new FileOutputStream(tempFile);
				myOutWriter = new OutputStreamWriter(fOut);
				// toString yields compact single-line JSON; the writer uses the platform default
				// charset, the same one __readJsonDraft uses when it turns the decrypted bytes
				// back into text.
				myOutWriter.write(__jsonForm.toString());
				myOutWriter.flush();
				myOutWriter.close();
				fOut.flush();
				fOut.close();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		File finalFile = null;
		
		// The draft name follows the form type: rbs keeps one draft per assignment and activity,
		// trm keeps one per side (fe or ne), so both sides of a link have separate drafts in the
		// same folder. Any other combination leaves finalFile null and no encrypted draft is
		// written.
		if (formType.equalsIgnoreCase("rbs")) {
			finalFile = new File(savedFolder, savedFilename+".json.enc");
		} else if (formType.equalsIgnoreCase("trm")) {
			String trm_type = s.getSessionString("trm_type");
			if (trm_type.equalsIgnoreCase("fe")) {
				finalFile = new File(savedFolder, savedFilename + "-" + "fe" + ".json.enc");
			} else if (trm_type.equalsIgnoreCase("ne")) {
				finalFile = new File(savedFolder, savedFilename + "-" + "ne" + ".json.enc");
			}
		}
		
		if (finalFile != null) {
			try {
				InputStream in = new FileInputStream(tempFile);
				OutputStream out = new FileOutputStream(finalFile);
			    // The session password is the DES key input for every draft; __readJsonDraft, zip
			    // and isFormComplete decrypt with the same session value, so a draft written under
			    // one password cannot be read back after the session password changes.
			    String password = s.getSessionString("password");
			    DESEncryption.encryptOrDecrypt(password, Cipher.ENCRYPT_MODE, in, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The plain copy is removed on success and on failure alike, so unencrypted form
				// text stays on disk only while this block runs.
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		
	}
	
	/**
	 * Returns the live shared document, not a copy; anything the caller changes goes straight into
	 * the form that saveToDraft and zip will write.
	 */
	public static JSONObject getJsonForm() {
		return __jsonForm;
	}
	
	/**
	 * Reads one string field of one entry. A missing section, or an existing entry without the
	 * requested field, throws JSONException; a missing entry returns "". For example
	 * getValue("atp", "value1", "sign2") is "" until a sign2 entry exists, which zip relies on to
	 * skip unsigned slots.
	 */
	public static String getValue(String paramKey, String paramValueType, String form) throws JSONException {
		JSONObject retval;
		String value = "";
		retval = __jsonForm.getJSONObject(paramKey);
		if (retval.has(form)) {
			JSONObject parse = retval.getJSONObject(form);
			value = parse.getString(paramValueType);
		}
		return value;
	}
	
	/**
	 * Integer counterpart of getValue: it returns -1 when the entry does not exist, so callers can
	 * tell an absent entry from a stored status of 0, as __getRBSInstallationTag does. A missing
	 * section still throws JSONException.
	 */
	public static int getStatus(String paramKey, String paramValueType, String formKey) throws JSONException {
		JSONObject retval;
		int value = -1;
		retval = __jsonForm.getJSONObject(paramKey);
		if (retval.has(formKey)) {
			JSONObject parse = retval.getJSONObject(formKey);
			value = parse.getInt(paramValueType);
		}
		return value;
	}
	
	/**
	 * Loads the form for the session's assignment and activity, trying three sources in order: the
	 * encrypted draft, a plain .json draft with the same name, and the bundled template through
	 * getDefaultJsonForm. For trm the fe and ne sides resolve to different files, so changing
	 * trm_type in the session changes which side gets loaded.
	 */
	public static void initDefaultJsonForm(Context cx, int form_id) throws IOException, JSONException {
		Session s = new Session(cx);
		
		long assignment_id = s.getSessionLong("assignment_id", -1);
		long activity_id = s.getSessionLong("activity_id", -1);
		String savedFilename = assignment_id + "-" + activity_id;
		
		String formType = s.getSessionString("form_type");
		
		File jsonDraft = null;
		if (formType.equalsIgnoreCase("rbs")) {
			// Encrypted rbs draft path: external storage, geotagging/<stem>/<stem>.json.enc; the
			// trm variants insert -fe or -ne before the extension, matching the names saveToDraft
			// writes.
			jsonDraft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + savedFilename + ".json.enc");
		} else if (formType.equalsIgnoreCase("trm")) {
			String trm_type = s.getSessionString("trm_type");
			if (trm_type.equalsIgnoreCase("fe")) {
				jsonDraft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename+ File.separator + savedFilename + "-" + "fe" + ".json.enc");
			} else if (trm_type.equalsIgnoreCase("ne")) {
				jsonDraft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename+ File.separator + savedFilename + "-" + "ne" + ".json.enc");
			}
		}
		// An encrypted draft wins even when a plain draft of the same name also exists; the .json
		// names are only tried when it is absent.
		if (jsonDraft.exists()) {
			__readJsonDraft(cx, jsonDraft, assignment_id, true, form_id);
		} else {
			if (formType.equalsIgnoreCase("rbs")) {
				// Plain drafts use the same names without the .enc suffix; saveToDraft never
				// writes them, so they only come from outside this class.
				jsonDraft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + savedFilename + ".json");
			} else if (formType.equalsIgnoreCase("trm")) {
				String trm_type = s.getSessionString("trm_type");
				if (trm_type.equalsIgnoreCase("fe")) {
					jsonDraft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename+ File.separator + savedFilename + "-" + "fe" + ".json");
				} else if (trm_type.equalsIgnoreCase("ne")) {
					jsonDraft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + savedFilename + "-" + "ne" + ".json");
				}
			}
			if (jsonDraft.exists()) {
				__readJsonDraft(cx, jsonDraft, assignment_id, false, form_id);
			} else {
				// Neither draft exists, so a fresh form is built from the template and prefilled
				// from the assignment record.
				getDefaultJsonForm(cx, assignment_id, form_id);
			}
		}
		
	}
	
	/**
	 * Reads a draft into __jsonForm. Encrypted drafts are decrypted into temp.json first and read
	 * from there; plain drafts are read directly. An empty result falls back to the default form;
	 * otherwise the text is parsed and the site address and coordinates of the current assignment
	 * record are written over the saved ones, so database changes reach forms saved earlier.
	 */
	private static void __readJsonDraft(Context cx, File draft, long assignment_id, boolean encrypted, int form_id) throws IOException, JSONException {
		Session s = new Session(cx);
		File tempFile = new File(cx.getApplicationInfo().dataDir + File.separator + "temp.json");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		tempFile.createNewFile();
		
		String json = "";
		
		if (!encrypted) {
			// Plain drafts are read straight from disk; no temp file is involved in this branch.
			FileInputStream fIn = new FileInputStream(draft);
			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
			
			// Reads in 1 KiB chunks until read returns -1 and keeps the whole file in memory;
			// toString then decodes it with the platform default charset.
			byte[] buffer = new byte[1024];
			int n;
			while ((n = fIn.read(buffer)) != -1) {
				fileContent.write(buffer, 0, n);
			}
			
			fIn.close();
			
			json = fileContent.toString();
		} else {
			
			try {
				// Decryption streams the draft into temp.json with the session password, and
				// temp.json is then read back the same way as a plain draft.
				InputStream in = new FileInputStream(draft);
				OutputStream out = new FileOutputStream(tempFile);
			    String password = s.getSessionString("password");
			    DESEncryption.encryptOrDecrypt(password, Cipher.DECRYPT_MODE, in, out);
			    
			    FileInputStream fIn = new FileInputStream(tempFile);
				ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
				
				byte[] buffer = new byte[1024];
				int n;
				while ((n = fIn.read(buffer)) != -1) {
					fileContent.write(buffer, 0, n);
				}
				
				fIn.close();	
				json = fileContent.toString();
			} catch (FileNotFoundException e) {
				// A missing draft is rethrown unchanged, so callers still see
				// FileNotFoundException rather than a wrapped IOException.
				throw e;
			} catch (Exception e) {
				// A draft that cannot be decrypted is not replaced by the default form.
				throw new IOException(e);
			} finally {
				// The decrypted plain text is deleted whether or not reading succeeded.
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
			
		}
		
		// A draft file that exists but holds no bytes, or decrypts to nothing, is treated as no
		// draft and the form is rebuilt from the template.
		if (json.length() == 0) {
			getDefaultJsonForm(cx, assignment_id, form_id);
		} else {
			__jsonForm = new JSONObject(json);
			
			// Only the site header fields are refreshed from the database; every value the user
			// entered elsewhere is kept exactly as saved.
			Assignment assignment = TransactionDB.getAssignment(assignment_id, s.getSessionLong("activity_id", -1));
			String formType = s.getSessionString("form_type");
			if (formType.equalsIgnoreCase("rbs")) {
				// For rbs these are the same config, enclosure, atp and installation keys that
				// __setDefaultValueJsonForm fills, except atp 0.5, so the date recorded when the
				// form was first created is kept.
				storeData("config", "value1", "1.1", assignment.getSiteAddress());
				storeData("config", "value1", "1.2.1", String.valueOf(assignment.getLat1()));
				storeData("config", "value1", "1.2.2", String.valueOf(assignment.getLong1()));
				
				storeData("enclosure", "value1", "0.1", assignment.getSite_name());
				storeData("enclosure", "value1", "0.2", assignment.getSite_id());
				storeData("enclosure", "value1", "0.3", assignment.getSiteAddress());
				
				storeData("atp", "value1", "0.1", assignment.getSite_name());
				storeData("atp", "value1", "0.2", assignment.getSite_id());
				storeData("atp", "value1", "0.3", assignment.getSiteAddress());
				
				storeData("installation", "value1", "0.1", assignment.getSite_name());
				storeData("installation", "value1", "0.3", assignment.getSite_id());
				storeData("installation", "value1", "0.4", assignment.getSiteAddress());
			} else if (formType.equalsIgnoreCase("trm")) {
				String trm_type = s.getSessionString("trm_type");
				// Here trm_type must equal ne or fe exactly; the ne side takes the first address
				// and the first coordinate pair.
				if (trm_type.equals("ne")) {
					storeData("config", "value1", "1.1", assignment.getSiteAddress());
					storeData("config", "value1", "1.2.1", String.valueOf(assignment.getLat1()));
					storeData("config", "value1", "1.2.2", String.valueOf(assignment.getLong1()));
				} else if (trm_type.equals("fe")) {
					// The fe side takes the FE address and the second coordinate pair, mirroring
					// the first pair used for ne.
					storeData("config", "value1", "1.1", assignment.getSiteAddressFE());
					storeData("config", "value1", "1.2.1", String.valueOf(assignment.getLat2()));
					storeData("config", "value1", "1.2.2", String.valueOf(assignment.getLong2()));
				}	
			}
		}
		
	}
	
	/**
	 * Builds a fresh form from the bundled rbs.json asset, whatever the form type, stamps
	 * Assignment_ID, Activity_ID and Form_ID, then prefills it. rbs delegates to
	 * __setDefaultValueJsonForm; trm writes fixed config and atp defaults, capture statuses and,
	 * depending on side and itc type, site names, coordinates and the current date. Because
	 * storeData looks sections up with getJSONObject, the asset must already contain every section
	 * written here, or JSONException is thrown.
	 */
	public static void getDefaultJsonForm(Context cx, long assignment_id, int form_id) throws IOException, JSONException {
		Session s = new Session(cx);
		InputStream is = cx.getAssets().open("rbs.json");
		int size;
		String strJson = "";
		// Reads in 10 KiB chunks, decoding each chunk and appending it to the string until read
		// returns -1.
		byte[] buffer = new byte[10240];
		while ((size = is.read(buffer)) != -1) {
			strJson += new String(buffer, 0, size);
		}
		is.close();
		// Assigning here discards any previously loaded form, including edits not yet saved.
		__jsonForm = new JSONObject(strJson);
		__jsonForm.put("Assignment_ID", assignment_id);
		__jsonForm.put("Activity_ID", s.getSessionLong("activity_id", -1));
		__jsonForm.put("Form_ID", form_id);
		String formType = s.getSessionString("form_type");
		if (formType.equalsIgnoreCase("rbs")) {
			__setDefaultValueJsonForm(cx, assignment_id);	
		} else if (formType.equalsIgnoreCase("trm")) {
			String trm_type = s.getSessionString("trm_type");
			Assignment assignment = TransactionDB.getAssignment(assignment_id, s.getSessionLong("activity_id", -1));
			
			//CONFIG TAB
			storeData("config", "value1", "1.3", "Microwave");
			// storeData creates each entry from its template when absent, so these keys exist even
			// if rbs.json lacks them, with status 3 and empty fields apart from the one written.
			storeData("config", "value1", "2.1", "8 pairs cable, 120 ohm");
			storeData("config", "value1", "2.2.3.2", "-");
			storeData("config", "value1", "2.2.4.2", "-");
			
			//ATP TAB
			storeData("atp", "value1", "4.1.a", "- 48.5 V");
			// Entry 4.1.a gets the same text in value1, value2 and remark; the TRM atp table
			// requires value1 and value2 on this row once its status is 1, so these defaults
			// already satisfy that part of the check.
			storeData("atp", "value2", "4.1.a", "- 48.5 V");
			storeData("atp", "remark", "4.1.a", "- 48.5 V");
			
			//CAPTURE TAB
			storeData("capture", "status", "img.1.1", 1);
			// Capture statuses img.1.1 to img.8.2, plus img.3.3, start at 1. The TRM capture
			// tables check only value1 on these keys, so a photo must still be recorded for each
			// of them.
			storeData("capture", "status", "img.1.2", 1);
			storeData("capture", "status", "img.2.1", 1);
			storeData("capture", "status", "img.2.2", 1);
			storeData("capture", "status", "img.3.1", 1);
			storeData("capture", "status", "img.3.2", 1);
			storeData("capture", "status", "img.3.3", 1);
			storeData("capture", "status", "img.4.1", 1);
			storeData("capture", "status", "img.4.2", 1);
			storeData("capture", "status", "img.5.1", 1);
			storeData("capture", "status", "img.5.2", 1);
			storeData("capture", "status", "img.6.1", 1);
			storeData("capture", "status", "img.6.2", 1);
			storeData("capture", "status", "img.7.1", 1);
			storeData("capture", "status", "img.7.2", 1);
			storeData("capture", "status", "img.8.1", 1);
			storeData("capture", "status", "img.8.2", 1);
			
			// Assignment and activity are read from the session here rather than from the
			// assignment_id parameter. Only ITC_NEW and ITC_MINI_UPGRADE get site fields; any
			// other type keeps just the constant defaults written above.
			int type = TransactionDB.getItcType(s.getSessionLong("assignment_id", -1), s.getSessionLong("activity_id", -1));
			// The current date is formatted day-month-year with hyphens in the device's default
			// time zone; the rbs prefill uses slashes instead.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String dateNow = sdf.format(new Date());
			if (trm_type.equals("ne")) {
				// On the ne side the local site fills the first fields and the fe site is the
				// remote one: atp 0.1.1 gets "siteId, siteName" of this site and 0.2.1 those of
				// the fe site. The fe branch below swaps the roles.
				if (type == CommonCons.ITC_NEW) {
					storeData("config", "value1", "1.1", assignment.getSiteAddress());
					storeData("config", "value1", "1.2.1", String.valueOf(assignment.getLat1()));
					storeData("config", "value1", "1.2.2", String.valueOf(assignment.getLong1()));
					storeData("config", "value1", "2.2.1", assignment.getSite_id_fe()+", "+assignment.getSite_name_fe());
					
					storeData("atp", "value1", "0.1.1", assignment.getSite_id()+", "+assignment.getSite_name());
					storeData("atp", "value1", "0.1.2", assignment.getSite_name());
					storeData("atp", "value1", "0.2.1", assignment.getSite_id_fe()+", "+assignment.getSite_name_fe());
					storeData("atp", "value1", "0.2.2", assignment.getSite_name_fe());
					storeData("atp", "value1", "8.1", String.valueOf(assignment.getSite_id()));
					storeData("atp", "value1", "8.2", assignment.getSite_name());
					storeData("installation", "value1", "0.1", assignment.getTitle());
					storeData("installation", "value1", "0.2", assignment.getSite_id()+"-"+assignment.getSite_name());
					storeData("installation", "value1", "0.3", assignment.getRegion_name());
					
					
				} else if (type == CommonCons.ITC_MINI_UPGRADE) {
					// Mini upgrade joins id and name with " - ", so site id 7 and name X give "7 -
					// X", and writes today's date into 1.10.
					storeData("atp", "value1", "1.1", assignment.getSite_id()+" - "+assignment.getSite_name());
					storeData("atp", "value1", "1.2", assignment.getSite_id_fe()+" - "+assignment.getSite_name_fe());
					storeData("atp", "value1", "1.3", String.valueOf(assignment.getLat1()));
					storeData("atp", "value1", "1.4", String.valueOf(assignment.getLong1()));
					storeData("atp", "value1", "1.14", assignment.getSite_id()+" - "+assignment.getSite_name());
					storeData("atp", "value1", "1.10", dateNow);
					
				}
				
			} else if (trm_type.equals("fe")) {
				// Mirror of the ne branch with local and remote sites swapped and the second
				// coordinate pair used.
				if (type == CommonCons.ITC_NEW) {
					storeData("config", "value1", "1.1", assignment.getSiteAddressFE());
					storeData("config", "value1", "1.2.1", String.valueOf(assignment.getLat2()));
					storeData("config", "value1", "1.2.2", String.valueOf(assignment.getLong2()));
					storeData("config", "value1", "2.2.1", assignment.getSite_id()+", "+assignment.getSite_name());
					
					storeData("atp", "value1", "0.1.1", assignment.getSite_id_fe()+", "+assignment.getSite_name_fe());
					storeData("atp", "value1", "0.2.1", assignment.getSite_id()+", "+assignment.getSite_name());
					storeData("atp", "value1", "0.1.2", assignment.getSite_name_fe());
					storeData("atp", "value1", "0.2.2", assignment.getSite_name());
					
					storeData("atp", "value1", "8.1", assignment.getSite_id_fe());
					storeData("atp", "value1", "8.2", assignment.getSite_name_fe());

					storeData("installation", "value1", "0.1", assignment.getTitle());
					storeData("installation", "value1", "0.2", assignment.getSite_id_fe()+"-"+assignment.getSite_name_fe());
					storeData("installation", "value1", "0.3", assignment.getRegion_name());
				} else if (type == CommonCons.ITC_MINI_UPGRADE) {
					storeData("atp", "value1", "1.1", assignment.getSite_id_fe()+" - "+assignment.getSite_name_fe());
					storeData("atp", "value1", "1.2", assignment.getSite_id()+" - "+assignment.getSite_name());
					storeData("atp", "value1", "1.3", String.valueOf(assignment.getLat2()));
					storeData("atp", "value1", "1.4", String.valueOf(assignment.getLong2()));
					storeData("atp", "value1", "1.14", assignment.getSite_id_fe()+" - "+assignment.getSite_name_fe());
					storeData("atp", "value1", "1.10", dateNow);
				}
			}
			
		}
	}

	
	/**
	 * Prefills a new rbs form: site name, id, address and coordinates into config, enclosure, atp
	 * and installation, today's date into atp 0.5, and a default status for capture slots. The
	 * capture defaults depend on whether the session technology is LTE. Status 2 entries with
	 * value1 nn and value2 Not Needed pass the status rows of __isSubFormComplete without photos,
	 * while status 1 entries on a status row need both values filled.
	 */
	private static void __setDefaultValueJsonForm(Context cx, long assignment_id) throws JSONException {
		Session s = new Session(cx);
		Assignment assignment = TransactionDB.getAssignment(assignment_id, s.getSessionLong("activity_id", -1));
		
		//CONFIG TAB
		storeData("config", "value1", "1.1", assignment.getSiteAddress());
		storeData("config", "value1", "1.2.1", String.valueOf(assignment.getLat1()));
		storeData("config", "value1", "1.2.2", String.valueOf(assignment.getLong1()));
		
		//ENCLOSURE TAB
		storeData("enclosure", "value1", "0.1", assignment.getSite_name());
		storeData("enclosure", "value1", "0.2", assignment.getSite_id());
		storeData("enclosure", "value1", "0.3", assignment.getSiteAddress());
		
		//ATP TAB
		storeData("atp", "value1", "0.1", assignment.getSite_name());
		storeData("atp", "value1", "0.2", assignment.getSite_id());
		storeData("atp", "value1", "0.3", assignment.getSiteAddress());
		// Date formatted day/month/year at the moment of creation; __readJsonDraft does not
		// overwrite it later.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String dateNow = dateFormat.format(date);	
		storeData("atp", "value1", "0.5", dateNow);
		
		//INSTALLATION TAB
		storeData("installation", "value1", "0.1", assignment.getSite_name());
		storeData("installation", "value1", "0.3", assignment.getSite_id());
		storeData("installation", "value1", "0.4", assignment.getSiteAddress());
		
		//CAPTURE TAB
		if (s.getSessionLong("technology", -1) != CommonCons.TECH_LTE_ID) {
			// Non-LTE branch: all 50 img.7.i slots are marked not needed and the photo groups
			// img.1 to img.25 start at status 1. The capture tables check img.7.i.1 to img.7.i.16
			// as status rows, so with these defaults those 16 slots pass without photos.
			String parent = "img.7.i.";
			for (int i = 1; i <= 50; i++) {
				storeData("capture", "status", parent+i, 2);
				storeData("capture", "value1", parent+i, "nn");
				storeData("capture", "value2", parent+i, "Not Needed");
			}
			parent = "img.1.";
			for (int i = 1; i <= 7; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.2.";
			for (int i = 1; i <= 7; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.3.";
			for (int i = 1; i <= 28; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			
			parent = "img.4.";
			for (int i = 1; i <= 4; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.5.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.6.";
			for (int i = 1; i <= 4; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.7.";
			for (int i = 1; i <= 4; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			
			parent = "img.8.i.";
			for (int i = 1; i <= 12; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			// This override must follow the img.8.i loop, which has just set slot 10 to status 1;
			// in the other order slot 10 would stay at status 1.
			storeData("capture", "status", "img.8.i.10", 2);
			storeData("capture", "value1", "img.8.i.10", "nn");
			storeData("capture", "value2", "img.8.i.10", "Not Needed");
			parent = "img.17.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.18.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.19.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.20.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.21.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.22.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.23.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.24.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.25.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
		} else {
			// LTE branch: img.7.i.1 to 6 become required (status 1, so both values must be
			// filled), 7 to 32 are marked not needed, groups img.1 to img.3 and slot img.4.1 start
			// at status 2, and img.8.i.10 and img.8.i.12 are not needed.
			String parent = "img.7.i.";
			for (int i = 1; i <= 6; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.7.i.";
			for (int i = 7; i <= 32; i++) {
				storeData("capture", "status", parent+i, 2);
				storeData("capture", "value1", parent+i, "nn");
				storeData("capture", "value2", parent+i, "Not Needed");
			}
			parent = "img.1.";
			for (int i = 1; i <= 7; i++) {
				storeData("capture", "status", parent+i, 2);
			}
			parent = "img.2.";
			for (int i = 1; i <= 7; i++) {
				storeData("capture", "status", parent+i, 2);
			}
			parent = "img.3.";
			for (int i = 1; i <= 28; i++) {
				storeData("capture", "status", parent+i, 2);
			}
			
			parent = "img.4.";
			for (int i = 1; i <= 4; i++) {
				// Slot img.4.1 gets status 2 and slots 2 to 4 get status 1.
				if (i == 1) {
					storeData("capture", "status", parent+i, 2);
				} else {
					storeData("capture", "status", parent+i, 1);
				}
			}
			parent = "img.5.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.6.";
			for (int i = 1; i <= 4; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.7.";
			for (int i = 1; i <= 4; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			
			parent = "img.8.i.";
			for (int i = 1; i <= 12; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			// Both overrides run after the img.8.i loop so that slots 10 and 12 end as not needed
			// instead of status 1.
			storeData("capture", "status", "img.8.i.10", 2);
			storeData("capture", "value1", "img.8.i.10", "nn");
			storeData("capture", "value2", "img.8.i.10", "Not Needed");
			storeData("capture", "status", "img.8.i.12", 2);
			storeData("capture", "value1", "img.8.i.12", "nn");
			storeData("capture", "value2", "img.8.i.12", "Not Needed");
			parent = "img.17.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.18.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.19.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.20.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.21.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.22.";
			for (int i = 1; i <= 2; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.23.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.24.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
			parent = "img.25.";
			for (int i = 1; i <= 3; i++) {
				storeData("capture", "status", parent+i, 1);
			}
		}
		
	}

	
	/**
	 * Writes one field of one entry: looks up the section (JSONException if it is absent), takes
	 * the entry or creates it from the template, sets the field and puts the entry back. For
	 * example storeData("atp", "value1", "9.9", "x") on a missing entry leaves
	 * {"value1":"x","value2":"","status":3,"remark":""}.
	 */
	public static void storeData(String paramKey, String paramValueType, String form, String value) throws JSONException {
		JSONObject parent = __jsonForm.getJSONObject(paramKey);
		JSONObject value_obj = null;
		if (parent.has(form)) {
			value_obj = parent.getJSONObject(form);
		} else {
			// Template for a new entry; status 3 is the value __isSubFormComplete treats as
			// unanswered on status rows, so a created entry counts as incomplete until its status
			// is set.
			value_obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
		}
		value_obj.put(paramValueType, value);
		// The put is needed for a newly created entry; for an existing one it stores the same
		// object back, since getJSONObject returned the live entry.
		parent.put(form, value_obj);
		__jsonForm.put(paramKey, parent);
	}
	
	/**
	 * Same as the String overload but stores an int, which is how status values are written so
	 * that getInt and getStatus read them back as numbers.
	 */
	public static void storeData(String paramKey, String paramValueType, String form, int value) throws JSONException {
		JSONObject parent = __jsonForm.getJSONObject(paramKey);
		JSONObject value_obj = null;
		if (parent.has(form)) {
			value_obj = parent.getJSONObject(form);
		} else {
			value_obj = new JSONObject("{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}");
		}
		value_obj.put(paramValueType, value);
		parent.put(form, value_obj);
		__jsonForm.put(paramKey, parent);
	}
	
	/**
	 * Walks a view tree depth first and asks every form widget it meets to push its state, passing
	 * the form type, value type and key that widget carries. The instanceof order matters: the
	 * five widget types are tested before ViewGroup, so a widget is updated but never descended
	 * into, while EditTeks is tested after ViewGroup and is therefore handled only when it is not
	 * a ViewGroup. Any other leaf view is ignored.
	 */
	public static void checkAllChild(View vg) {
		if (vg instanceof TombolBarcode) {
			TombolBarcode tb = (TombolBarcode)vg;
			tb.updateData(tb.getFormType(), tb.getValueType(), tb.getKey());
		} else if (vg instanceof TombolRadio) {
			TombolRadio tr = (TombolRadio)vg;
			tr.updateData(tr.getFormType(), tr.getValueType(), tr.getKey());
		} else if (vg instanceof TombolCamera) {
			TombolCamera tr = (TombolCamera)vg;
			tr.updateData(tr.getFormType(), tr.getValueType(), tr.getKey());
		} else if (vg instanceof Gambar) {
			Gambar tr = (Gambar)vg;
			tr.updateData(tr.getFormType(), tr.getValueType(), tr.getKey());
		} else if (vg instanceof DropDown) {
			DropDown tr = (DropDown)vg;
			tr.updateData(tr.getFormType(), tr.getValueType(), tr.getKey());
		} else if (vg instanceof ViewGroup) {
			int vc = ((ViewGroup)vg).getChildCount();
			for (int i = 0; i < vc; i++) {
				View v = ((ViewGroup)vg).getChildAt(i);
				checkAllChild(v);
			}
		} else if (vg instanceof EditTeks) {
			EditTeks tb = (EditTeks)vg;
			// EditTeks also passes its caption and other-value flags to updateData.
			tb.updateData(tb.getFormType(), tb.getValueType(), tb.getKey(), tb.isCaption(), tb.isOtherValue());
		}
	}
	
	/**
	 * Packages the current assignment into geotagging/<stem>/<stem>.zip. It saves the draft,
	 * writes an uploader file containing the username, and for rbs adds the uploader, the check-in
	 * file if present, a copy of the encrypted draft named form.json.enc, and every existing file
	 * named by capture entries, atp sign1 to sign3 and non-signature siu_tcu entries. For trm it
	 * adds both sides' drafts as ne.json.enc and fe.json.enc plus the files each side's decrypted
	 * draft refers to. filesList holds the entry names already written, because ZipOutputStream
	 * throws on a duplicate entry name.
	 */
	public static void zip(Context cx) throws IOException, JSONException {

		Session s = new Session(cx);
		
		long assignment_id = s.getSessionLong("assignment_id", -1);
		long activity_id = s.getSessionLong("activity_id", -1);
		String savedFilename = assignment_id + "-" + activity_id;

		// The username is stamped before saving so the draft inside the archive carries the
		// current user.
		__jsonForm.put("username", s.getSessionString("username", ""));
		
		// Saving first makes the on-disk draft match the in-memory form before it is copied into
		// the archive; for trm only the side currently loaded is saved, while the other side goes
		// in as it was last saved.
		saveToDraft(cx);
		
		String formType = s.getSessionString("form_type");
		
		//List of files to be zipped
		List<String> filesList = new ArrayList<String>();
		
		// CheckinData.checkinFileName names the check-in record in the same folder; it is archived
		// only if it exists.
		File checkinDataFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + CheckinData.checkinFileName);
		File uploaderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + "uploader");
		
		// The uploader file always holds just the username and is rewritten on every call;
		// FileOutputStream truncates any earlier content.
		if (!uploaderFile.exists()) {
			uploaderFile.createNewFile();
		}
		
		FileOutputStream fOut;
		OutputStreamWriter myOutWriter;
		try {
			fOut = new FileOutputStream(uploaderFile);
			myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.write(s.getSessionString("username", ""));
			myOutWriter.flush();
			myOutWriter.close();
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (formType.equalsIgnoreCase("rbs")) {
			
			saveToDraft(cx);
			
			File jsonEncFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + savedFilename+".json.enc");
			File jsonZipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + "form.json.enc");
			
			// The draft is copied under the fixed entry name form.json.enc, so the entry name
			// inside the archive does not depend on the ids; the copy is deleted once it has been
			// streamed.
			__copy(jsonEncFile, jsonZipFile);
			
			File zip = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + savedFilename+".zip");
			
			// The archive is rebuilt from scratch on every call rather than appended to.
			if (zip.exists()) {
				zip.delete();
			}
			zip.createNewFile();
			
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			
			byte[] data = new byte[1024];
			int count;
			
			// filesList is still empty here, so the uploader always becomes the first entry;
			// recording its name keeps the later duplicate checks complete.
			if (!filesList.contains(uploaderFile.getName())) {
				filesList.add(uploaderFile.getName());
				FileInputStream fi = new FileInputStream(uploaderFile);
				
				ZipEntry entry = new ZipEntry(uploaderFile.getName());
				out.putNextEntry(entry);
				
				// Closing the buffered stream also closes the FileInputStream under it.
				BufferedInputStream origin = new BufferedInputStream(fi, 1024);
				
				while ((count = origin.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
				
				origin.close();
			}
			
			if (checkinDataFile.exists()) {	
				if (!filesList.contains(checkinDataFile.getName())) {
					filesList.add(checkinDataFile.getName());
					FileInputStream fi = new FileInputStream(checkinDataFile);
					
					ZipEntry entry = new ZipEntry(checkinDataFile.getName());
					out.putNextEntry(entry);
					
					BufferedInputStream origin = new BufferedInputStream(fi, 1024);
					
					while ((count = origin.read(data, 0, 1024)) != -1) {
						out.write(data, 0, count);
					}
					
					origin.close();
				}
			}
			


			if (!filesList.contains(jsonZipFile.getName())) {
				filesList.add(jsonZipFile.getName());
				FileInputStream fi = new FileInputStream(jsonZipFile);
				
				ZipEntry entry = new ZipEntry(jsonZipFile.getName());
				out.putNextEntry(entry);
				
				BufferedInputStream origin = new BufferedInputStream(fi, 1024);
				
				while ((count = origin.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
				
				origin.close();
			}
			
			jsonZipFile.delete();
			
			// Each capture entry's value1 is treated as a file name relative to the draft folder.
			// Slots without a photo drop out: an empty value1 resolves to the folder itself, which
			// isDirectory rejects, and a placeholder such as nn is only archived if a file of that
			// name exists.
			if (__jsonForm.has("capture")) {
				JSONObject capture = __jsonForm.getJSONObject("capture");
				Iterator<String> keys = capture.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject capture_key = capture.getJSONObject(key);
					String value1 = capture_key.getString("value1");
					// The entry name is file.getName(), the last path segment, so a value1 with
					// subfolders lands at the archive root, and of two files with the same final
					// name only the first is archived.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator +  value1);
					if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
						filesList.add(file.getName());
						ZipEntry entry = new ZipEntry(file.getName());
						out.putNextEntry(entry);
						FileInputStream fi = new FileInputStream(file);
						BufferedInputStream origin = new BufferedInputStream(fi, 1024);
						
						while ((count = origin.read(data, 0, 1024)) != -1) {
							out.write(data, 0, count);
						}
						origin.close();
						
					}
				}
			}
			
			// Signatures sign1 to sign3 are looked up through getValue; an absent entry gives ""
			// and is skipped, while an entry lacking value1 or a missing atp section throws
			// JSONException out of zip.
			for (int i = 1; i <= 3; i++) {
				String key = "sign" + i;
				String value1 = getValue("atp", "value1", key);
				if (value1.length() != 0) {
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
					if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
						filesList.add(file.getName());
						ZipEntry entry = new ZipEntry(file.getName());
						out.putNextEntry(entry);
						FileInputStream fi = new FileInputStream(file);
						BufferedInputStream origin = new BufferedInputStream(fi, 1024);
						
						while ((count = origin.read(data, 0, 1024)) != -1) {
							out.write(data, 0, count);
						}
						origin.close();
						
					}
				}
			}
			
			
			// Every siu_tcu entry except sign1 to sign3 is treated as a file reference; each value
			// in this section must be a JSON object with a value1 string, or getJSONObject or
			// getString throws.
			if (__jsonForm.has("siu_tcu")) {
				JSONObject siu_tcu = __jsonForm.getJSONObject("siu_tcu");
				Iterator<String> keys = siu_tcu.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (key.equalsIgnoreCase("sign1") || key.equalsIgnoreCase("sign2") || key.equalsIgnoreCase("sign3")) {
						continue;
					}
					JSONObject capture_key = siu_tcu.getJSONObject(key);
					String value1 = capture_key.getString("value1");
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
					if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
						filesList.add(file.getName());
						ZipEntry entry = new ZipEntry(file.getName());
						out.putNextEntry(entry);
						FileInputStream fi = new FileInputStream(file);
						BufferedInputStream origin = new BufferedInputStream(fi, 1024);
						
						while ((count = origin.read(data, 0, 1024)) != -1) {
							out.write(data, 0, count);
						}
						origin.close();
						
					}
				}
			}
			
			// Closing writes the zip's central directory; until then the file is not a readable
			// archive.
			out.close();
		} else if (formType.equalsIgnoreCase("trm")) {
					// trm archives both sides whichever one is loaded, the ne draft first and then
					// the fe draft.
					File jsonEncFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + savedFilename+"-"+"ne"+".json.enc");
					File jsonZipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + "ne"+".json.enc");
					// Each side's copy is recreated empty and filled only if that side's draft
					// exists; it is added to the archive only in that case and deleted afterwards
					// either way.
					if (jsonZipFile.exists()) {
						jsonZipFile.delete();
					}
					jsonZipFile.createNewFile();
					if (jsonEncFile.exists()) {
						__copy(jsonEncFile, jsonZipFile);
					}
					
					File jsonEncFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + savedFilename+"-"+"fe"+".json.enc");
					File jsonZipFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + "fe"+".json.enc");
					if (jsonZipFile2.exists()) {
						jsonZipFile2.delete();
					}
					jsonZipFile2.createNewFile();
					if (jsonEncFile2.exists()) {
						__copy(jsonEncFile2, jsonZipFile2);
					}
					
					File zip = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + savedFilename+".zip");
					
					if (zip.exists()) {
						zip.delete();
					}
					zip.createNewFile();
					
					ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
					
					byte[] data = new byte[1024];
					int count;
					
					if (!filesList.contains(uploaderFile.getName())) {
						filesList.add(uploaderFile.getName());
						FileInputStream fi = new FileInputStream(uploaderFile);
						
						ZipEntry entry = new ZipEntry(uploaderFile.getName());
						out.putNextEntry(entry);
						
						BufferedInputStream origin = new BufferedInputStream(fi, 1024);
						
						while ((count = origin.read(data, 0, 1024)) != -1) {
							out.write(data, 0, count);
						}
						
						origin.close();
					}
					
					if (checkinDataFile.exists()) {	
						if (!filesList.contains(checkinDataFile.getName())) {
							filesList.add(checkinDataFile.getName());
							FileInputStream fi = new FileInputStream(checkinDataFile);
							
							ZipEntry entry = new ZipEntry(checkinDataFile.getName());
							out.putNextEntry(entry);
							
							BufferedInputStream origin = new BufferedInputStream(fi, 1024);
							
							while ((count = origin.read(data, 0, 1024)) != -1) {
								out.write(data, 0, count);
							}
							
							origin.close();
						}
					}

					if (jsonEncFile.exists()) {
						if (!filesList.contains(jsonZipFile.getName())) {
							filesList.add(jsonZipFile.getName());
							FileInputStream fi = new FileInputStream(jsonZipFile);
							
							ZipEntry entry = new ZipEntry(jsonZipFile.getName());
							out.putNextEntry(entry);
							
							BufferedInputStream origin = new BufferedInputStream(fi, 1024);
							
							while ((count = origin.read(data, 0, 1024)) != -1) {
								out.write(data, 0, count);
							}
							
							origin.close();
						}
					}
					
					jsonZipFile.delete();
					
					if (jsonEncFile2.exists()) {
						if (!filesList.contains(jsonZipFile2.getName())) {
							filesList.add(jsonZipFile2.getName());
							FileInputStream fi = new FileInputStream(jsonZipFile2);
							
							ZipEntry entry = new ZipEntry(jsonZipFile2.getName());
							out.putNextEntry(entry);
							
							BufferedInputStream origin = new BufferedInputStream(fi, 1024);
							
							while ((count = origin.read(data, 0, 1024)) != -1) {
								out.write(data, 0, count);
							}
							
							origin.close();
						}
					}
					
					jsonZipFile2.delete();
					
					// Second pass over the two sides, i = 0 for ne and i = 1 for fe: each existing
					// draft is decrypted into a .temp file beside it, parsed, and scanned for file
					// references in capture, atp and installation. A side without a draft is
					// skipped.
					for (int i = 0; i < 2; i++) {
					
						File jsonDecFile;
						if (i == 0) {
							if (!jsonEncFile.exists()) {
								continue;
							}
							jsonDecFile = new File(jsonEncFile.getAbsolutePath() + ".temp");
						} else {
							if (!jsonEncFile2.exists()) {
								continue;
							}
							jsonDecFile = new File(jsonEncFile2.getAbsolutePath() + ".temp");
						}
	
						// Starts empty so that a failed decrypt or parse leaves a form with no
						// sections, and that side contributes no files instead of aborting the
						// archive.
						JSONObject tempJson = new JSONObject();
						
						try {
							InputStream in;
							if (i == 0) {
								in = new FileInputStream(jsonEncFile);
							} else {
								in = new FileInputStream(jsonEncFile2);
							}
							// Named out2 because out is the zip stream, which stays open across
							// both sides.
							OutputStream out2 = new FileOutputStream(jsonDecFile);
						    String password = s.getSessionString("password");
						    DESEncryption.encryptOrDecrypt(password, Cipher.DECRYPT_MODE, in, out2);
						    
						    FileInputStream fIn = new FileInputStream(jsonDecFile);
							ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
							
							byte[] buffer = new byte[1024];
							int n;
							while ((n = fIn.read(buffer)) != -1) {
								fileContent.write(buffer, 0, n);
							}
							
							fIn.close();
							
							tempJson = new JSONObject(fileContent.toString());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The decrypted copy is removed whether or not parsing succeeded.
							if (jsonDecFile.exists()) {
								jsonDecFile.delete();
							}
						}
						
						// Same capture rule as rbs, but each file copy has its own try, so an
						// unreadable photo is logged and the remaining ones are still archived;
						// JSON lookup errors sit outside that try and still propagate.
						if (tempJson.has("capture")) {
							JSONObject capture = tempJson.getJSONObject("capture");
							Iterator<String> keys = capture.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								JSONObject capture_key = capture.getJSONObject(key);
								String value1 = capture_key.getString("value1");
								File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
								if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
									filesList.add(file.getName());
									try {
										ZipEntry entry = new ZipEntry(file.getName());
										out.putNextEntry(entry);
										FileInputStream fi = new FileInputStream(file);
										BufferedInputStream origin = new BufferedInputStream(fi, 1024);
										
										while ((count = origin.read(data, 0, 1024)) != -1) {
											out.write(data, 0, count);
										}
										origin.close();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
						
						// atp file references: sign1 to sign3, img.2.1 to 4, img.3.1 to 4 and two
						// further named signature entries. Each lookup has its own try, so one
						// malformed entry is logged and skipped without losing the others; an
						// empty value1 means nothing was recorded for that slot.
						if (tempJson.has("atp")) {
							
							JSONObject atp = tempJson.getJSONObject("atp");
							
							for (int i1 = 1; i1 <= 3; i1++) {
								String key = "sign" + i1;
								try {
									if (atp.has(key)) {
										JSONObject sign = atp.getJSONObject(key);
										String value1 = sign.getString("value1");
										if (value1.length() != 0) {
											File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
											if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
												filesList.add(file.getName());
												ZipEntry entry = new ZipEntry(file.getName());
												out.putNextEntry(entry);
												FileInputStream fi = new FileInputStream(file);
												BufferedInputStream origin = new BufferedInputStream(fi, 1024);
												
												while ((count = origin.read(data, 0, 1024)) != -1) {
													out.write(data, 0, count);
												}
												origin.close();
												
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							
							// These atp img keys are separate entries from the capture section's
							// img keys of the same name; both sections are scanned.
							for (int i1 = 1; i1 <= 4; i1++) {
								String key = "img.2." + i1;
								try {
									if (atp.has(key)) {
										JSONObject sign = atp.getJSONObject(key);
										String value1 = sign.getString("value1");
										if (value1.length() != 0) {
											File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
											if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
												filesList.add(file.getName());
												ZipEntry entry = new ZipEntry(file.getName());
												out.putNextEntry(entry);
												FileInputStream fi = new FileInputStream(file);
												BufferedInputStream origin = new BufferedInputStream(fi, 1024);
												
												while ((count = origin.read(data, 0, 1024)) != -1) {
													out.write(data, 0, count);
												}
												origin.close();
												
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							
							for (int i1 = 1; i1 <= 4; i1++) {
								String key = "img.3." + i1;
								try {
									if (atp.has(key)) {
										JSONObject sign = atp.getJSONObject(key);
										String value1 = sign.getString("value1");
										if (value1.length() != 0) {
											File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
											if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
												filesList.add(file.getName());
												ZipEntry entry = new ZipEntry(file.getName());
												out.putNextEntry(entry);
												FileInputStream fi = new FileInputStream(file);
												BufferedInputStream origin = new BufferedInputStream(fi, 1024);
												
												while ((count = origin.read(data, 0, 1024)) != -1) {
													out.write(data, 0, count);
												}
												origin.close();
												
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							
							// Two further single signature entries follow, handled the same way as
							// sign1 to sign3.
							try {
								String key = "signTelkom";
								if (atp.has(key)) {
									JSONObject sign = atp.getJSONObject(key);
									String value1 = sign.getString("value1");
									if (value1.length() != 0) {
										File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
										if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
											filesList.add(file.getName());
											ZipEntry entry = new ZipEntry(file.getName());
											out.putNextEntry(entry);
											FileInputStream fi = new FileInputStream(file);
											BufferedInputStream origin = new BufferedInputStream(fi, 1024);
											
											while ((count = origin.read(data, 0, 1024)) != -1) {
												out.write(data, 0, count);
											}
											origin.close();
											
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							try {
								String key = "signEricsson";
								if (atp.has(key)) {
									JSONObject sign = atp.getJSONObject(key);
									String value1 = sign.getString("value1");
									if (value1.length() != 0) {
										File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
										if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
											filesList.add(file.getName());
											ZipEntry entry = new ZipEntry(file.getName());
											out.putNextEntry(entry);
											FileInputStream fi = new FileInputStream(file);
											BufferedInputStream origin = new BufferedInputStream(fi, 1024);
											
											while ((count = origin.read(data, 0, 1024)) != -1) {
												out.write(data, 0, count);
											}
											origin.close();
											
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						
						
						// installation contributes only its sign1 to sign3 files.
						if (tempJson.has("installation")) {
							
							JSONObject ins = tempJson.getJSONObject("installation");
							
							for (int i1 = 1; i1 <= 3; i1++) {
								String key = "sign" + i1;
								try {
									if (ins.has(key)) {
										JSONObject sign = ins.getJSONObject(key);
										String value1 = sign.getString("value1");
										if (value1.length() != 0) {
											File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + value1);
											if (file.exists() && !file.isDirectory() && !filesList.contains(file.getName())) {
												filesList.add(file.getName());
												ZipEntry entry = new ZipEntry(file.getName());
												out.putNextEntry(entry);
												FileInputStream fi = new FileInputStream(file);
												BufferedInputStream origin = new BufferedInputStream(fi, 1024);
												
												while ((count = origin.read(data, 0, 1024)) != -1) {
													out.write(data, 0, count);
												}
												origin.close();
												
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								
							}
							
							
						}
						
						
					}
					
					out.close();
		}
		
	}
	
	/**
	 * Queues the archive that zip built for upload; if no archive exists it does nothing, so zip
	 * must have run first. The path is built the same way zip builds it.
	 */
	public static void submit(Context cx) throws IOException, JSONException {
		Session s = null;
		s = new Session(cx);
		
		long activity_id = s.getSessionLong("activity_id", -1);
		long assignment_id = s.getSessionLong("assignment_id", -1);
		
		String savedFilename = assignment_id + "-" + activity_id;
		
		// The upload endpoint is a fixed string here, not read from the session.
		String url = "https://upload.example/geotagging/api/upload";
		String fileToUpload = "";
		
		File zipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+savedFilename + File.separator + savedFilename+".zip");
		if (zipFile.exists()) {
			fileToUpload = zipFile.getAbsolutePath();
			__upload(cx, s, url, fileToUpload);
		}
		
	}
	
	private static void __copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
	
	/**
	 * Hands one file to the shared upload queue and opens the progress screen. The name sent is
	 * the part after the last slash, so a path ending in /12-34/12-34.zip is sent as 12-34.zip.
	 * The callback registered here ignores both status and body.
	 */
	private static void __upload(Context cx, Session s, String url, String fileToUpload) {
		String current_album = "";
		
		int lastSlash = fileToUpload.lastIndexOf("/");
		String filename = "";
		
		if (lastSlash != -1) {
			filename = fileToUpload.substring(lastSlash + 1);
		} else {
			filename = fileToUpload;
		}
		String fileNameUrl = "";
		
		// current_album is always empty here, so the first branch is taken and no folder prefix is
		// added to the name.
		if (current_album.equals("/") || current_album.length() == 0) {
			fileNameUrl = filename;
		} else {
			fileNameUrl = current_album + "/" + filename;
		}
		
		// The info carries the endpoint, the absolute local path to read and the name to send.
		UploadMultipartInfo info = new UploadMultipartInfo(url, fileToUpload, fileNameUrl);
		
		// The queue is a shared instance; setting its session and callback here replaces whatever
		// an earlier caller set.
		UploadMultipartConnectionQueue conn = UploadMultipartConnectionQueue.getInstance();
		
		conn.setSession(s);
		
		conn.setCallback(new ConnectionQueueCallback() {

			@Override
			public void processResponse(int status, byte[] response) {

			}
			
		});
		
		// Failures of upload are printed and do not stop the progress screen from opening.
		try {
			conn.upload(info);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(cx, UploadProgressBarActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, which cx may be.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cx.startActivity(i);
	}
	
	/**
	 * Checks one section against a table of required keys and stops at the first gap, recording it
	 * through IncompleteForm.setIncompleteForm with the given phase and side before returning
	 * false. If everything passes, it fills N/A defaults for config, atp or installation and
	 * returns true. Reads come from obj while the N/A writes go through storeData into __jsonForm,
	 * so obj must be a section of __jsonForm; isFormComplete swaps __jsonForm when checking the
	 * other TRM side for that reason.
	 */
	private static boolean __isSubFormComplete(Context cx, JSONObject obj, Hashtable<String, FormAttribute> tags, int phase, int trmNEFE) throws JSONException {
		Session s = new Session(cx);
		// Hashtable iterates in hash order, not insertion order, so when several keys are missing
		// the one reported is not necessarily the first in form order.
		Iterator<Map.Entry<String, FormAttribute>> iter = tags.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FormAttribute> pairs = iter.next();
			if (pairs != null) {
				String key = pairs.getKey();
				FormAttribute fa = pairs.getValue();
				JSONObject json;
				// A key ending in a dot expands to key+1 through key+length, e.g. "2.a." with
				// length 8 checks 2.a.1 to 2.a.8; any other key is checked unchanged on every pass
				// of this loop.
				for (int i = 1; i <= fa.getLength(); i++) {
					json = new JSONObject();
					String realKey = key;
					if (key.endsWith(".")) {
						realKey += i;
					}
					Log.i("RealKey", realKey);
					// A key absent from the section counts as unanswered.
					if (!obj.has(realKey)) {
						IncompleteForm.setIncompleteForm(s, realKey, phase, trmNEFE);
						return false;
					}
					json = obj.getJSONObject(realKey);
					// On status rows, 3 is unanswered and 1 requires the flagged values; any other
					// status, such as 2 or 0, passes with empty values.
					if (fa.isHasStatus()) {
						if (json.getInt("status") == 3) {
							IncompleteForm.setIncompleteForm(s, realKey, phase, trmNEFE);
							return false;
						} else if (json.getInt("status") == 1) {
							// Only the exact empty string fails; a value of spaces passes here,
							// although the N/A pass below trims before testing.
							if (fa.isHasValue1() && json.getString("value1").equals("")) {
								IncompleteForm.setIncompleteForm(s, realKey, phase, trmNEFE);
								return false;
							}
							if (fa.isHasValue2() && json.getString("value2").equals("")) {
								IncompleteForm.setIncompleteForm(s, realKey, phase, trmNEFE);
								return false;
							}
						}
					} else {
						// Rows without a status flag only require the flagged values to be
						// non-empty; the remark flag set in some tables is never checked.
						if (fa.isHasValue1() && json.getString("value1").equals("")) {
							IncompleteForm.setIncompleteForm(s, realKey, phase, trmNEFE);
							return false;
						}
						if (fa.isHasValue2() && json.getString("value2").equals("")) {
							IncompleteForm.setIncompleteForm(s, realKey, phase, trmNEFE);
							return false;
						}
					}
				}
				
			}
		}
		
		try {
			getStatus("enclosure", "status", "0.1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The process id from the database picks which technology rows the atp and installation
		// N/A tables contain.
		int processId = TransactionDB.getIdProcess(s.getSessionLong("assignment_id", 0), s.getSessionLong("activity_id", -1));
		
		// Only the config, ATP and installation phases get N/A defaults. RBS upgrade numbers its
		// phases from ATP (IncompleteForm), so its phase is one below the section's.
		int section = s.getSessionString("form_type").equalsIgnoreCase("rbs") && TransactionDB.getItcType(s.getSessionLong("assignment_id", 0), s.getSessionLong("activity_id", -1)) != CommonCons.ITC_NEW ? phase + 1 : phase;
		// Sections 0 to 2 are config, atp and installation; capture, siu_tcu and enclosure get no
		// N/A pass. The same config, atp and installation lists apply to trm forms, whose phases 0
		// to 2 are also those sections.
		if (section < 3) {
			Hashtable<String, FormAttribute> hash;
			String paramKey ="";
			if (section == 0) {
				hash = getConfigNA();
				paramKey = "config";
			} else if (section == 1) {
				hash = getATPNA(processId);
				paramKey = "atp";
			} else {
				hash = getInstallationNA(processId);
				paramKey = "installation";
			}
			
			
			Iterator<Map.Entry<String, FormAttribute>> iter2 = hash.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, FormAttribute> pairs = iter2.next();
				if (pairs != null) {
					String key = pairs.getKey();
					FormAttribute fa = pairs.getValue();
					JSONObject json;
					// Same key expansion as the required-key loop above.
					for (int i = 1; i <= fa.getLength(); i++) {
						json = new JSONObject();
						String realKey = key;
						if (key.endsWith(".")) {
							realKey += i;
						}
						// Only entries already present are changed; a listed key missing from the
						// section is not created. An entry with status 3 is set to 0, and a blank
						// value1 or value2 after trimming becomes N/A, so installation 2.1.2 with
						// status 3 and an empty value1 ends as status 0 with value1 N/A.
						if (obj.has(realKey)) {
							json = obj.getJSONObject(realKey);
							if (fa.isHasStatus()) {
								if (json.getInt("status") == 3) {
									storeData(paramKey, "status", realKey, 0);
								}
							}
							if (fa.isHasValue1()) {
								if (json.getString("value1").trim().length() == 0) {
									storeData(paramKey, "value1", realKey, "N/A");
								}
							}
							if (fa.isHasValue2()) {
								if (json.getString("value2").trim().length() == 0) {
									storeData(paramKey, "value2", realKey, "N/A");
								}
							}
						}
					}
					
				}
			}
			
		}
		
		Log.i("PhaseRealKey", "END");
		
		return true;
	}

	/**
	 * Technology-specific atp rows that only carry a status flag, so the N/A pass can only turn
	 * status 3 into 0 on them. GSM lists 8.1.x and 11.x.x, WCDMA 12.x.x and LTE 13.x.x; any other
	 * process id gives an empty table.
	 */
	private static Hashtable<String, FormAttribute> getATPNA(int processId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		String key;
		FormAttribute fa = new FormAttribute();
		if (processId == CommonCons.TECH_GSM_ID) {
			key = "8.1.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "8.1.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.1.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.1.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.2.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.2.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.3.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.3.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
		} else if (processId == CommonCons.TECH_WCDMA_ID) {
			key = "12.1.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.1.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.2.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.2.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.3.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.3.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.4.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.4.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
		} else if (processId == CommonCons.TECH_LTE_ID) {
			key = "13.1.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.1.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.2.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.2.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.3.2";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.3.3";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(1);
			response.put(key, fa);
		}
		return response;
	}

	/**
	 * Installation rows 2.1.2 to 2.5.3 with value1 and status, so both kinds of default apply; for
	 * every process id except GSM the table also covers 3.b.1.2.1 to 3.b.1.2.4.
	 */
	private static Hashtable<String, FormAttribute> getInstallationNA(int processId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		String key = "2.1.2";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.1.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.2.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.2.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.3.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.3.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.4.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.4.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.5.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.5.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		if (processId != CommonCons.TECH_GSM_ID) {
			key = "3.b.1.2.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasStatus(true);
			fa.setLength(4);
			response.put(key, fa);
		}
		
		return response;
	}

	/**
	 * Config rows with value1 only, so the N/A pass writes N/A into blank value1 fields and leaves
	 * statuses alone. The two dotted keys with length 3 cover 3.1.4.1.1 to 3.1.4.1.3 and 3.1.4.2.1
	 * to 3.1.4.2.3.
	 */
	private static Hashtable<String, FormAttribute> getConfigNA() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		String key = "3.1.4.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "3.1.6.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.7.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.1.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.2.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.3.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.2.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.2.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.1.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.3.b";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.2.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.1.b";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.2.b";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.b";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.6.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.4.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "3.1.6.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.7.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.1.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.2.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.3.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.1.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.3.c";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.2.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.1.c";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.2.c";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.c";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.6.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		return response;
	}
	
	/**
	 * Decides whether the loaded form may proceed and, on success, fills N/A defaults. The &&
	 * chains check sections in a fixed order and stop at the first incomplete one, so later
	 * sections are neither checked nor filled. rbs new forms check config, atp and installation,
	 * then siu_tcu, capture and enclosure on submit; rbs upgrades check atp and installation, then
	 * capture on submit; trm checks the loaded side and, on submit, the other side read from its
	 * encrypted draft.
	 */
	public static boolean isFormComplete(Context cx, boolean isSubmit, long techId) throws JSONException, IOException {
		Session s = new Session(cx);
		long assignment_id = s.getSessionLong("assignment_id", -1);
		long activity_id = s.getSessionLong("activity_id", -1);
		// The itc type splits rbs into new and upgrade checks and lets trm mini upgrades return
		// before any table is read.
		int itcType = TransactionDB.getItcType(assignment_id, activity_id);
		// Phases are numbered as IncompleteForm reads them. Capture and the phases after it are
		// checked only with isSubmit: the false callers are the ones that open capture.
		if (s.getSessionString("form_type").equalsIgnoreCase("rbs")) {
			// New sites use phases 0 to 5 in the order config, atp, installation, siu_tcu,
			// capture, enclosure; techId selects the technology rows of the atp, installation and
			// capture tables.
			if (itcType == CommonCons.ITC_NEW) {
				return __isSubFormComplete(cx, __jsonForm.getJSONObject("config"), __getRBSConfigTag(), 0, 0)
						&& __isSubFormComplete(cx, __jsonForm.getJSONObject("atp"), __getRBSATPTagNew(techId), 1, 0)
						&& __isSubFormComplete(cx, __jsonForm.getJSONObject("installation"), __getRBSInstallationTag(techId), 2, 0)
						&& (!isSubmit || __isSubFormComplete(cx, __jsonForm.getJSONObject("siu_tcu"), __getRBSSIUTCUTag(techId), 3, 0)
						&& __isSubFormComplete(cx, __jsonForm.getJSONObject("capture"), __getNewRBSCaptureTag(techId), 4, 0)
						&& __isSubFormComplete(cx, __jsonForm.getJSONObject("enclosure"), __getRBSEnclosureTag(techId), 5, 0));
			}
			// Upgrades use the shorter upgrade installation table and the capture table limited to
			// img.7.i.1 to img.7.i.16.
			return __isSubFormComplete(cx, __jsonForm.getJSONObject("atp"), __getRBSATPTagNew(techId), 0, 0)
					&& __isSubFormComplete(cx, __jsonForm.getJSONObject("installation"), __getRBSInstallationUpgradeTag(techId), 1, 0)
					&& (!isSubmit || __isSubFormComplete(cx, __jsonForm.getJSONObject("capture"), __getRBSCaptureUpgrade(), 2, 0));
		}
		if (itcType == CommonCons.ITC_MINI_UPGRADE) { // TRM mini upgrade has no table
			return true;
		}
		// Side 0 is ne and side 1 is fe; any trm_type other than fe counts as ne.
		int side = s.getSessionString("trm_type").equalsIgnoreCase("fe") ? 1 : 0;
		boolean complete = __isTRMSideComplete(cx, isSubmit, side);
		// Without submit, or when the loaded side already fails, the other side is not examined.
		if (!complete || !isSubmit) {
			return complete;
		}
		// The other side is read from its draft as zip reads it; an unreadable draft is an empty form.
		String savedFilename = assignment_id + "-" + activity_id;
		// For ne (side 0) the other draft is <stem>-fe.json.enc, and for fe it is
		// <stem>-ne.json.enc.
		File draft = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/" + savedFilename + File.separator + savedFilename + "-" + (side == 0 ? "fe" : "ne") + ".json.enc");
		// If that draft is missing or cannot be decrypted, this skeleton makes the other side fail
		// at its first required config key, recorded against that side, instead of throwing from
		// getJSONObject.
		JSONObject other = new JSONObject("{\"config\":{},\"atp\":{},\"installation\":{},\"capture\":{}}");
		try {
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			// Decryption goes straight to memory and is decoded as UTF-8, without the temp file
			// the other readers use.
			DESEncryption.encryptOrDecrypt(s.getSessionString("password"), Cipher.DECRYPT_MODE, new FileInputStream(draft), plain);
			other = new JSONObject(plain.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The swap is undone in finally, so the loaded side is restored even when the check
		// throws; N/A defaults written meanwhile go into the other side's in-memory copy, which
		// this method then drops.
		JSONObject own = __jsonForm;
		__jsonForm = other; // the tables and N/A defaults read and write __jsonForm
		try {
			return __isTRMSideComplete(cx, true, 1 - side);
		} finally {
			__jsonForm = own;
		}
	}
	
	/**
	 * Checks one TRM side in phase order config 0, atp 1, installation 2 and, on submit, capture
	 * 3, all tagged with side nefe; the two capture tables differ only in their side-suffixed
	 * keys.
	 */
	private static boolean __isTRMSideComplete(Context cx, boolean isSubmit, int nefe) throws JSONException {
		return __isSubFormComplete(cx, __jsonForm.getJSONObject("config"), __getTRMConfigTag(), 0, nefe)
				&& __isSubFormComplete(cx, __jsonForm.getJSONObject("atp"), __getTRMATPTag(), 1, nefe)
				&& __isSubFormComplete(cx, __jsonForm.getJSONObject("installation"), __getTRMInstallationTag(), 2, nefe)
				&& (!isSubmit || __isSubFormComplete(cx, __jsonForm.getJSONObject("capture"), nefe == 0 ? __getTRMNECaptureTag() : __getTRMFECaptureTag(), 3, nefe));
	}
	
	/**
	 * TRM config rows, all value1: 1.2.1 and 1.2.2, 3.1 to 3.13, 4.1 to 4.5 and 5.1 to 5.2, plus
	 * the single keys 1.1, 1.3, 2.1 and 2.3.
	 */
	private static Hashtable<String, FormAttribute> __getTRMConfigTag() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "1.1";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "1.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "1.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "2.1";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "2.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(13);
		response.put(key, fa);
		
		key = "4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(5);
		response.put(key, fa);
		
		key = "5.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		return response;
	}
	
	/**
	 * TRM installation: 0.1 to 0.7 need value1; the 1.a to 2.d groups are status rows, so for
	 * example 1.c.1 to 1.c.7 must each hold a status other than 3.
	 */
	private static Hashtable<String, FormAttribute> __getTRMInstallationTag() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "0.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(7);
		response.put(key, fa);
		
		key = "1.a.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(5);
		response.put(key, fa);
		
		key = "1.b.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(6);
		response.put(key, fa);
		
		key = "1.c.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(7);
		response.put(key, fa);
		
		key = "1.d.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(4);
		response.put(key, fa);
		
		key = "2.a.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(8);
		response.put(key, fa);
		
		key = "2.b.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "2.c.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(8);
		response.put(key, fa);
		
		key = "2.d.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(3);
		response.put(key, fa);
		
		return response;
	}
	
	/**
	 * Builds the TRM atp table. Its rows depend on atp 0.0 value1 in the currently loaded
	 * __jsonForm: "mlcn" in any letter case selects 7.5.b.2.3 and 7.8.a to 7.8.q; anything else,
	 * including "" when the entry is missing or the lookup throws, selects the 7.5.b groups, 4.8
	 * to 4.11 and 7.10.
	 */
	private static Hashtable<String, FormAttribute> __getTRMATPTag() {
		String tnOrCn = "";
		try {
			tnOrCn = getValue("atp", "value1", "0.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "0.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(5);
		response.put(key, fa);
		
		key = "0.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(5);
		response.put(key, fa);
		
		key = "0.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);
		
		key = "1.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "2.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "3.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(6);
		response.put(key, fa);
		
		key = "4.1.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "4.1.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "4.2";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "4.3";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "4.4";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "4.5";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "4.6";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "4.7";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		if(tnOrCn.equalsIgnoreCase("mlcn")){
			key = "7.5.b.2.3";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.a";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.b";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.c";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.d";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.e";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.f";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.g";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.h";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.i";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.j";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.k";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.l";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.m";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.n";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.o";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.p";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
			
			key = "7.8.q";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasValue1(true);
			response.put(key, fa);
		}else{
			// "7.5.b.0." expands to 7.5.b.0.1 to 7.5.b.0.9, while "7.5.b.0.0" has no trailing dot
			// and is checked as one key nine times.
			String key1 = "7.5.b.0.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(9);
			response.put(key1, fa);
			
			key1 = "7.5.b.0.0";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(9);
			response.put(key1, fa);
			
			key1 = "7.5.b.1.0";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(9);
			response.put(key1, fa);
			
			key1 = "7.5.b.1.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(9);
			response.put(key1, fa);
			
			key1 = "7.5.b.2.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(1);
			response.put(key1, fa);
			
			key1 = "7.5.b.2.5";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			response.put(key1, fa);
			
			key1 = "4.8";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			response.put(key1, fa);
			
			key1 = "4.9";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			response.put(key1, fa);
			
			key1 = "4.10";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			response.put(key1, fa);
			
			key1 = "4.11";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			response.put(key1, fa);
			
			key1 = "7.10";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			response.put(key1, fa);
			
		}

		// From here on the rows apply whatever atp 0.0 holds.
		key = "7.5.b.2.7";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "5.1.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "5.1.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "5.1.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "5.2.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.2.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.2.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.2.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.3.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.3.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.4";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.5";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "5.6";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "6.1.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "6.1.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "6.1.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "6.1.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "6.1.e";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "6.2.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "6.2.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "6.2.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "6.2.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "6.2.e";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "6.3";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "6.4";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "7.1.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.1.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.1.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.1.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.1.e";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.2.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.2.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.2.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.2.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.2.e";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		response.put(key, fa);
		
		key = "7.3.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.3.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.3.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.3.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.3.e";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.4.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.4.b";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.4.c";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.4.d";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "7.5.a";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "7.6";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "7.7";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		key = "7.9";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		response.put(key, fa);
		
		// 8.1 and 8.2 need value1.
		key = "8.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		return response;
	}
	
	/**
	 * RBS config table for new sites; every row checks value1 only. Dotted keys expand, e.g. "2."
	 * with length 10 covers 2.1 to 2.10 and "11." with length 14 covers 11.1 to 11.14, while pairs
	 * such as "3.3" and "3.3." require both the parent entry and its numbered children.
	 */
	private static Hashtable<String, FormAttribute> __getRBSConfigTag() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "1.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(10);
		response.put(key, fa);
		
		key = "3.1.a";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.1.a";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.2.a";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.3.a";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.4";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.4.0.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "3.1.6.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.7.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.1.8.1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		key = "3.1.8.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		key = "3.1.8.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);

		key = "3.2";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);

		key = "3.2.2.1";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "3.2.1";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.4";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.5";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.6";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "3.2.i.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "3.3";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "3.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		key = "4.1.1";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		key = "4.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);

		key = "5.1";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		key = "5.1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "6.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "7.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "8.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);

		key = "10.1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "10.6.1";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		response.put(key, fa);
		
		key = "11.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(14);
		response.put(key, fa);
		
		return response;
	}
	
	/**
	 * RBS atp table: 0.1 to 0.3 and 1.1 to 1.2 always, plus one technology's rows chosen by techId
	 * (GSM, WCDMA or LTE); any other id yields only the common rows. Rows with a status flag need
	 * a status other than 3, and their remark flag is not checked.
	 */
	private static Hashtable<String, FormAttribute> __getRBSATPTagNew(long techId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		String key = "0.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		if (techId == CommonCons.TECH_GSM_ID) {
			key = "2.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(6);
			response.put(key, fa);
			
			key = "5.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(4);
			response.put(key, fa);
			
			key = "8.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "8.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(3);
			response.put(key, fa);
			
			key = "11.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "11.3.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
		} else if (techId == CommonCons.TECH_WCDMA_ID) {
			key = "3.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(6);
			response.put(key, fa);
			
			key = "6.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(4);
			response.put(key, fa);
			
			key = "6.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(5);
			response.put(key, fa);
			
			key = "9.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(9);
			response.put(key, fa);
			
			key = "9.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(4);
			response.put(key, fa);
			
			key = "12.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.3.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "12.4.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
		} else if (techId == CommonCons.TECH_LTE_ID) {
			key = "4.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setLength(6);
			response.put(key, fa);
			
			key = "7.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setLength(8);
			response.put(key, fa);
			
			key = "10.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(3);
			response.put(key, fa);
			
			key = "10.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(4);
			response.put(key, fa);
			
			key = "13.1.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.2.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
			
			key = "13.3.";
			fa = new FormAttribute();
			fa.setHasStatus(true);
			fa.setHasRemark(true);
			fa.setLength(1);
			response.put(key, fa);
		}
		
		return response;

	}

	/**
	 * Installation table for rbs upgrades: 0.3, 1.1.1 to 1.1.2, 1.2.1 to 1.2.3 and the 2.1 to 2.5
	 * rows, the same start as __getRBSInstallationTag without its later groups.
	 */
	private static Hashtable<String, FormAttribute> __getRBSInstallationUpgradeTag(long techId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		
		String key = "0.3";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "1.1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "1.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);

		key = "2.1.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);

		key = "2.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.5.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);

		
		return response;
	}

	/**
	 * Installation table for new rbs sites: header rows, the 2.x status groups such as 2.7.1 to
	 * 2.7.10, a conditional 3.a.1 group, technology rows and the 4.4 group.
	 */
	private static Hashtable<String, FormAttribute> __getRBSInstallationTag(long techId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		
		String key = "0.3";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "1.1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "1.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);

		key = "2.1.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);

		key = "2.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "2.5.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);

		key = "2.6.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "2.7.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(10);
		response.put(key, fa);
		
		key = "2.8.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(7);
		response.put(key, fa);
		
		key = "2.9.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(9);
		response.put(key, fa);
		
		key = "2.10.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(7);
		response.put(key, fa);

		// 3.a.1.1 to 3.a.1.5 are required unless entry 3.a.1.1 holds status 0; a missing entry
		// returns -1 and a failed lookup leaves -1, so both keep the rows required.
		int status = -1;
		try {
			status = getStatus("installation", "status", "3.a.1.1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (status != 0) {
			key = "3.a.1.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasValue2(true);
			fa.setLength(5);
			response.put(key, fa);
		}

		// GSM requires the 3.a rows; WCDMA and LTE require the same 3.b rows, e.g. 3.b.1.1.1 to
		// 3.b.1.1.4 with status and value1.
		if(techId == CommonCons.TECH_GSM_ID){
			key = "3.a.0.1.1";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasValue2(true);
			fa.setLength(1);
			response.put(key, fa);

			key = "3.a.0.2.1";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasValue2(true);
			fa.setLength(1);
			response.put(key, fa);

			key = "3.a.2.1.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasStatus(true);
			fa.setLength(15);
			response.put(key, fa);

			key = "3.a.2.2.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasStatus(true);
			fa.setLength(15);
			response.put(key, fa);
		}else if (techId == CommonCons.TECH_WCDMA_ID) {
			key = "3.b.0.1.1";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasValue2(true);
			fa.setLength(1);
			response.put(key, fa);

			key = "3.b.1.1.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasStatus(true);
			fa.setLength(4);
			response.put(key, fa);
		}else if (techId == CommonCons.TECH_LTE_ID) {
			key = "3.b.0.1.1";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasValue2(true);
			fa.setLength(1);
			response.put(key, fa);

			key = "3.b.1.1.";
			fa = new FormAttribute();
			fa.setHasValue1(true);
			fa.setHasStatus(true);
			fa.setLength(4);
			response.put(key, fa);
		}

		// 4.4.0 needs value1; the dotted 4.4. group covers 4.4.1 to 4.4.13, each needing a status
		// other than 3 and, when it is 1, value1 and value2.
		key = "4.4.0";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);

		key = "4.4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		fa.setHasStatus(true);
		fa.setLength(13);
		response.put(key, fa);

		return response;
	}
	
	/**
	 * siu_tcu table, value1 only, e.g. a.1.1.1 to a.1.1.4 and d.1 to d.3; zip archives the files
	 * named by this section's entries except sign1 to sign3.
	 */
	private static Hashtable<String, FormAttribute> __getRBSSIUTCUTag(long techId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		
		String key = "a.1.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);

		key = "a.1.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);

		key = "a.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "a.3.1.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);

		key = "a.3.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);
		

		key = "b.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		

		key = "c.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		

		key = "d.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);


		
		return response;
	}
	
	/**
	 * Capture table for rbs upgrades: only img.7.i.1 to img.7.i.16, as status rows needing value1
	 * and value2 when status is 1. With the rbs defaults, non-LTE sites have all 16 at status 2
	 * and pass without photos, while LTE sites must fill slots 1 to 6.
	 */
	private static Hashtable<String, FormAttribute> __getRBSCaptureUpgrade() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();
		
		String key = "img.7.i.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		fa.setHasStatus(true);
		fa.setLength(16);
		response.put(key, fa);
		return response;
	}
	
	/**
	 * Capture table for new rbs sites: value1 photo references for img.1.1 to img.1.7 and further
	 * groups, e.g. img.3 checks 3.1 to 3.7 although the defaults set statuses for 28 slots, plus
	 * the img.7.i status rows shared with the upgrade table.
	 */
	private static Hashtable<String, FormAttribute> __getNewRBSCaptureTag(long techId) {

		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "img.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(7);
		response.put(key, fa);

		key = "img.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(7);
		response.put(key, fa);
		
		key = "img.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(7);
		response.put(key, fa);
		
		key = "img.4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);
		
		key = "img.5.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);

		key = "img.6.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);
		
		key = "img.7.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(4);
		response.put(key, fa);
		
		key = "img.7.i.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setHasValue2(true);
		fa.setHasStatus(true);
		fa.setLength(16);
		response.put(key, fa);
		
		key = "img.17.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.18.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "img.23.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);

		return response;
	}
	
	/**
	 * NE capture: img.1 to img.8 groups of two slots, three for img.3, and single keys img.9 to
	 * img.16 with the _ne suffix, each needing value1.
	 */
	private static Hashtable<String, FormAttribute> __getTRMNECaptureTag() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "img.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "img.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "img.4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.5.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "img.6.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.7.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.8.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.9.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.9.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.10.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.10.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.11.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.11.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.12.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.12.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.13.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.13.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.14.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.14.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.15.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.15.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.16.1_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.16.2_ne";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		return response;
	}
	
	/**
	 * FE capture: the same groups as the NE table, but the suffixed keys run img.9 to img.15 with
	 * _fe, so FE requires two fewer photos.
	 */
	private static Hashtable<String, FormAttribute> __getTRMFECaptureTag() {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "img.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "img.2.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.3.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);
		
		key = "img.4.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.5.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);

		key = "img.6.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.7.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.8.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(2);
		response.put(key, fa);
		
		key = "img.9.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.9.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.10.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.10.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.11.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.11.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.12.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.12.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.13.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.13.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.14.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.14.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.15.1_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "img.15.2_fe";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(1);
		response.put(key, fa);
		
		return response;
	}

	/**
	 * Enclosure table, checked last for new rbs sites on submit: 0.1 to 0.3 and 1.1.1 to 1.1.5
	 * need value1, the rest are status rows such as 2.1.1 to 2.1.20.
	 */
	private static Hashtable<String, FormAttribute> __getRBSEnclosureTag(long techId) {
		Hashtable<String, FormAttribute> response = new Hashtable<String, FormAttribute>();

		String key = "1.1.";
		FormAttribute fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(5);
		response.put(key, fa);

		key = "0.";
		fa = new FormAttribute();
		fa.setHasValue1(true);
		fa.setLength(3);
		response.put(key, fa);

		key = "2.1.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(20);
		response.put(key, fa);
		
		key = "2.2.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(4);
		response.put(key, fa);
		
		key = "2.3.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(8);
		response.put(key, fa);
		
		key = "3.1.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(9);
		response.put(key, fa);
		
		key = "3.2.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(7);
		response.put(key, fa);
		
		key = "3.3.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(5);
		response.put(key, fa);

		key = "4.1";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(1);
		response.put(key, fa);
		
		key = "5.";
		fa = new FormAttribute();
		fa.setHasStatus(true);
		fa.setLength(3);
		response.put(key, fa);

		return response;
	}
	
	/**
	 * Returns the flag last stored by setPreCapture, false if it was never set.
	 */
	public static boolean isPreCapture() {
		return __preCapture;
	}

	public static void setPreCapture(boolean __preCapture) {
		JsonForm.__preCapture = __preCapture;
	}
}
