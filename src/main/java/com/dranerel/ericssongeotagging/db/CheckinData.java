/*
 * Stores one check-in record per section, "ne" or "fe", in a small JSON file on external storage,
 * kept in a folder named from the session's assignment and activity ids. Each method rebuilds the
 * same file path from the Session, so writers and readers meet only through that file. setCheckin
 * reads the file (or starts from a default document), updates one section and rewrites the whole
 * file. getCheckinData and getLatLon reread and reparse the file on every call and return a single
 * field, falling back to 0. The first-level code picks the section and the second-level code picks
 * the field.
 */
package com.dranerel.ericssongeotagging.db;

import android.os.Environment;

import com.dranerel.ericssongeotagging.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinData {
	/**
	 * Name of the JSON file inside each per-assignment folder; every method builds its path from
	 * this value.
	 */
	public static String checkinFileName = "nikcehc.json";
	/**
	 * Starting document for a new file: both sections present with zeroed fields and isCheckin 0,
	 * so the section that is not being written still has every key.
	 */
	private static String defaultJson = "{\"ne\":{\"valid\":0,\"lat\":0.0,\"lon\":0.0,\"isCheckin\":0,\"time\":\"00-00-0000 00:00:00\",\"distance\":0},\"fe\":{\"valid\":0,\"lat\":0.0,\"lon\":0.0,\"isCheckin\":0,\"time\":\"00-00-0000 00:00:00\",\"distance\":0}}";	//default json in string
	/**
	 * First-level codes: select the "ne" or "fe" section of the JSON.
	 */
	public static int NE_CODE = 1;
	public static int FE_CODE = 2;
	/**
	 * Second-level codes: VALIDITY_CODE and CHECKIN_CODE are read by getCheckinData, LAT_CODE and
	 * LON_CODE by getLatLon.
	 */
	public static int VALIDITY_CODE = 9;
	public static int CHECKIN_CODE = 10;
	public static int LAT_CODE = 11;
	public static int LON_CODE = 12;
	
	/**
	 * Writes one section and marks it checked in, returning true whenever it finishes; any I/O or
	 * JSON parsing problem is thrown to the caller rather than reported through the return value.
	 */
	public static boolean setCheckin(Session session, int code, double lat, double lon, int valid, String time, double distance) throws IOException, JSONException {
		long assignmentId=session.getSessionLong("assignment_id", -1);
		long activityId = session.getSessionLong("activity_id", -1);
		// Folder key, e.g. assignment 42 and activity 7 give "geotagging/42-7"; -1 is the fallback
		// value passed to getSessionLong for each id.
		String additionalFolder = assignmentId + "-" + activityId;

		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+additionalFolder);
		// Only setCheckin creates the folder, so the getters return 0 until a first check-in has
		// been written.
		if(!folder.exists()) {
			folder.mkdirs();
		}
		//initiate the file, read the file
		File fileCheckin = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+additionalFolder+File.separator+checkinFileName);
		if(fileCheckin.exists()) {
			//read json
			FileInputStream fis = new FileInputStream(fileCheckin);
		    StringBuffer strContent = new StringBuffer("");
		    byte[] contents = new byte[1024];
		    int n;
		    // Reads the whole file in 1024-byte chunks into one string before parsing.
		    while((n = fis.read(contents)) != -1) {
		    	String str = new String(contents, 0, n);
		    	strContent.append(str);
		    }
		    fis.close();
		    String content = new String(strContent);
		    //parse the json
		    JSONObject jsonData = new JSONObject(content);
		    // Codes other than NE_CODE and FE_CODE change no section, but the file is still
		    // rewritten with its current content.
		    if(code == NE_CODE) {
		    	//search for "ne" in json
		    	if(jsonData.has("ne")) {
		    		JSONObject ne = jsonData.getJSONObject("ne");
					ne.put("valid", valid);
					ne.put("lat", lat);
					ne.put("lon", lon);
					// isCheckin is set to 1 on every call, whatever valid holds.
					ne.put("isCheckin", 1);
					ne.put("time", time);
					ne.put("distance", distance);
					jsonData.put("ne", ne);
		    	}
		    	else {
		    		JSONObject neData = new JSONObject();
		    		neData.put("valid", valid);
		    		neData.put("lat", lat);
					neData.put("lon", lon);
					neData.put("isCheckin", 1);
					neData.put("time", time);
					neData.put("distance", distance);
					jsonData.put("ne", neData);
		    	}
		    }
		    else if(code == FE_CODE) {
		    	//search for the "fe" in json
		    	if(jsonData.has("fe")) {
		    		JSONObject fe = jsonData.getJSONObject("fe");
					fe.put("valid", valid);
					fe.put("lat", lat);
					fe.put("lon", lon);
					fe.put("isCheckin", 1);
					fe.put("time", time);
					fe.put("distance", distance);
					jsonData.put("fe", fe);
		    	}
		    	else {
		    		JSONObject feData = new JSONObject();
		    		feData.put("valid", valid);
		    		feData.put("lat", lat);
		    		feData.put("lon", lon);
		    		feData.put("isCheckin", 1);
		    		feData.put("time", time);
		    		feData.put("distance", distance);
		    		jsonData.put("fe", feData);
		    	}
		    }
		    //write back to the file
		    FileOutputStream fos = new FileOutputStream(fileCheckin);
		    OutputStreamWriter osw = new OutputStreamWriter(fos);
		    osw.write(jsonData.toString());
		    osw.flush();
		    osw.close();
		    fos.flush();
		    fos.close();
		    return true;
		}
		else {
			//create a new file
			fileCheckin.createNewFile();
			JSONObject jsonData = new JSONObject(defaultJson);
			if(code == NE_CODE) {
				if(jsonData.has("ne")) {
					JSONObject ne = jsonData.getJSONObject("ne");
					ne.put("valid", valid);
					ne.put("lat", lat);
					ne.put("lon", lon);
					ne.put("isCheckin", 1);
					ne.put("time", time);
					ne.put("distance", distance);
					jsonData.put("ne", ne);
				}
				else {
					JSONObject neData = new JSONObject();
		    		neData.put("valid", valid);
		    		neData.put("lat", lat);
					neData.put("lon", lon);
					neData.put("isCheckin", 1);
					neData.put("time", time);
					neData.put("distance", distance);
					jsonData.put("ne", neData);
				}
			}
			else if(code == FE_CODE) {
				if(jsonData.has("fe")) {
					JSONObject fe = jsonData.getJSONObject("fe");
					fe.put("valid", valid);
					fe.put("lat", lat);
					fe.put("lon", lon);
					fe.put("isCheckin", 1);
					fe.put("time", time);
					fe.put("distance", distance);
					jsonData.put("fe", fe);
				}
				else {
					JSONObject feData = new JSONObject();
		    		feData.put("valid", valid);
		    		feData.put("lat", lat);
					feData.put("lon", lon);
					feData.put("isCheckin", 1);
					feData.put("time", time);
					feData.put("distance", distance);
					jsonData.put("fe", feData);
				}
			}
			//write back to the file
		    FileOutputStream fos = new FileOutputStream(fileCheckin);
		    OutputStreamWriter osw = new OutputStreamWriter(fos);
		    osw.write(jsonData.toString());
		    osw.flush();
		    osw.close();
		    fos.flush();
		    fos.close();
			return true;
		}
	}
	/**
	 * Returns the "valid" or "isCheckin" integer of the chosen section. It returns 0 when the file
	 * is missing, the codes do not match or the key is absent, so a stored 0 cannot be told apart
	 * from "not found".
	 */
	public static int getCheckinData(Session session, int code, int secondCode) throws IOException, JSONException {
		long assignmentId=session.getSessionLong("assignment_id", -1);
		long activityId = session.getSessionLong("activity_id", -1);
		String additionalFolder = assignmentId + "-" + activityId;
		//initiate the file, read the file
		File fileCheckin = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+additionalFolder+File.separator+checkinFileName);
		if(fileCheckin.exists()) {
			//read json
			FileInputStream fis = new FileInputStream(fileCheckin);
		    StringBuffer strContent = new StringBuffer("");
		    byte[] contents = new byte[1024];
		    int n;
		    while((n = fis.read(contents)) != -1) {
		    	String str = new String(contents, 0, n);
		    	strContent.append(str);
		    }
		    fis.close();
		    String content = new String(strContent);
		    //parse the json
		    JSONObject jsonData = new JSONObject(content);
		    if(code == NE_CODE) {
		    	//search for "ne" in json
		    	if(jsonData.has("ne")) {
		    		JSONObject ne = jsonData.getJSONObject("ne");
					//get validity
		    		if(secondCode == VALIDITY_CODE) {
		    			if(ne.has("valid")) {
		    				int valid = ne.getInt("valid");
		    				return valid;
		    			}
		    		}
		    		else if(secondCode == CHECKIN_CODE) {
		    			if(ne.has("isCheckin")) {
		    				int isCheckin = ne.getInt("isCheckin");
		    				return isCheckin;
		    			}
		    		}
		    	}
		    }
		    else if(code == FE_CODE) {
		    	//search for the "fe" in json
		    	if(jsonData.has("fe")) {
		    		JSONObject fe = jsonData.getJSONObject("fe");
					//get validity
		    		if(secondCode == VALIDITY_CODE) {
		    			if(fe.has("valid")) {
		    				int valid = fe.getInt("valid");
		    				return valid;
		    			}
		    		}
		    		else if(secondCode == CHECKIN_CODE) {
		    			if(fe.has("isCheckin")) {
		    				int isCheckin = fe.getInt("isCheckin");
		    				return isCheckin;
		    			}
		    		}
		    	}
		    }
		}
		// Shared fallback for every path that did not find a value.
		return 0;
	}
	/**
	 * Same lookup as getCheckinData but for the double "lat" or "lon" fields, chosen with LAT_CODE
	 * or LON_CODE. It returns 0.0 for a missing file, section or key, which is also the coordinate
	 * defaultJson stores.
	 */
	public static double getLatLon(Session session, int code, int secondCode) throws IOException, JSONException {
		long assignmentId=session.getSessionLong("assignment_id", -1);
		long activityId = session.getSessionLong("activity_id", -1);
		String additionalFolder = assignmentId + "-" + activityId;
		//initiate the file, read the file
		File fileCheckin = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "geotagging/"+additionalFolder+File.separator+checkinFileName);
		if(fileCheckin.exists()) {
			//read json
			FileInputStream fis = new FileInputStream(fileCheckin);
		    StringBuffer strContent = new StringBuffer("");
		    byte[] contents = new byte[1024];
		    int n;
		    while((n = fis.read(contents)) != -1) {
		    	String str = new String(contents, 0, n);
		    	strContent.append(str);
		    }
		    fis.close();
		    String content = new String(strContent);
		    //parse the json
		    JSONObject jsonData = new JSONObject(content);
		    if(code == NE_CODE) {
		    	//search for "ne" in json
		    	if(jsonData.has("ne")) {
		    		JSONObject ne = jsonData.getJSONObject("ne");
					//get LON and LAT
		    		if(secondCode == LAT_CODE) {
		    			if(ne.has("lat")) {
		    				double lat = ne.getDouble("lat");
		    				return lat;
		    			}
		    		}
		    		else if(secondCode == LON_CODE) {
		    			if(ne.has("lon")) {
		    				double lon = ne.getDouble("lon");
		    				return lon;
		    			}
		    		}
		    	}
		    }
		    else if(code == FE_CODE) {
		    	//search for the "fe" in json
		    	if(jsonData.has("fe")) {
		    		JSONObject fe = jsonData.getJSONObject("fe");
					//get LON and LAT
		    		if(secondCode == LAT_CODE) {
		    			if(fe.has("lat")) {
		    				double lat = fe.getDouble("lat");
		    				return lat;
		    			}
		    		}
		    		else if(secondCode == LON_CODE) {
		    			if(fe.has("lon")) {
		    				double lon = fe.getDouble("lon");
		    				return lon;
		    			}
		    		}
		    	}
		    }
		}
		return 0;
	}
}
