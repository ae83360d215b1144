/*
 * Shared static constants for the geotagging app: the server endpoint, request and status codes,
 * status keys with their display labels, JSON field names, default item JSON, network timeouts,
 * notification settings and install-mode codes. Everything is final except json, which is the one
 * mutable static field; it starts as null and is seen by every class that reads it.
 */
package com.dranerel.ericssongeotagging;

import org.json.JSONObject;

public class CommonCons {
	public static final String URL_HTTP_POST = "https://geotagging.example/geotagging/api";

	public static final int PREVIEW = 101;
	public static final int PHOTO = 102;


	/**
	 * Codes are not one dense range: CAMERA_PIC_REQUEST and PENDING_CODE both equal 1, and the
	 * status codes run 1 to 6 and then jump to 8 for rejected, so code that indexes by status must
	 * not assume contiguous values.
	 */
	public static final int CAMERA_PIC_REQUEST = 1;
	public static final int ASSIGN_CODE = 2;
	public static final int CHECKIN_CODE = 3;
	public static final int SUBMITTED_CODE = 4;
	public static final int REJECTED_CODE = 8;
	public static final int VERIFIED_CODE = 5;
	public static final int PENDING_CODE = 1;
	public static final int PARTIAL_SUBMITTED_CODE = 6;
	
	/**
	 * Each status has a lowercase key (pending, submitted, verified, rejected, partial) and a
	 * separate label that users see.
	 */
	public static final String TEXT_PENDING = "My Pending";
	public static final String PENDING = "pending";
	public static final String SUBMITTED = "submitted";
	public static final String TEXT_SUBMITTED = "Submitted";
	public static final String VERIFIED = "verified";
	public static final String TEXT_VERIFIED = "Verified";
	public static final String REJECTED = "rejected";
	public static final String TEXT_REJECTED = "Rejected";
	public static final String PARTIAL_SUBMITTED = "partial";
	public static final String TEXT_PARTIAL_SUBMITTED = "Partial Submitted";


	// location check-in
	public static final int CHECKIN_DISTANCE = 50;
	/**
	 * These strings carry HTML font markup, so they only show in colour when rendered through an
	 * HTML parser such as Html.fromHtml; set as plain text, the tags appear literally.
	 */
	public static final String LOCATION_INVALID = 
			"<font color='#ff0000'>Loc. not valid</font>";
	public static final String LOCATION_VALID =
			"<font color='#00ff00'>Loc. valid</font>";
	public static final String LOCATION_NOT_CHECKIN =
			"<font color='#ffff00'>Not checked in</font>";

	// tag 
	public static final String TAG = "tag";
	public static final String LOG_TAG = "Geotagging";

	//storage
	public static final String GEOTAGGING_STORAGE = "geotagging/";

	// key
	public static final String ATP = "atp";
	public static final String ENCLOSURE = "enclosure";
	public static final String INSTALLATION = "installation";
	public static final String OTHER = "other";
	public static final String CAPTURE = "capture";
	public static final String VALUE_TYPE = "value_type";
	public static final String VALUE1 = "value1";
	public static final String VALUE2 = "value2";
	public static final String REMARK = "remark";
	public static final String STATUS = "status";
	public static final String CONFIG = "config";

	public static final String IMAGE_ID = "img_id";
	public static final String IMAGE_SRC = "img_src";
	
	// config
	public static final String TRM_TYPE = "trm_type";
	public static final String SIU_TCU = "siu_tcu";
	public static final String FORM_TYPE = "form_type";

	//value
	public static final String RBS_MODEL = "rbs";
	public static final String TRM_MODEL = "trm";
	public static final String TRM_NE = "ne";
	public static final String TRM_FE = "fe";
	public static final String MLCN = "mlcn";
	public static final String MLTN = "mltn";
	public static final String TECH = "technology";
	/**
	 * Technology IDs are longs 0, 1 and 2, not ints like the other codes.
	 */
	public static final long TECH_GSM_ID = 0;
	public static final long TECH_WCDMA_ID = 1;
	public static final long TECH_LTE_ID = 2;

	public static final int MAX_SIZE_THUMBNAIL = 200;
	/**
	 * Short markers paired with their display texts: na goes with N/A, nn with Not Needed.
	 */
	public static final String NA_PICTURE = "na";
	public static final String NOT_NEEDED = "nn";
	public static final String NA_VALUE = "N/A";
	public static final String NOT_NEEDED_VALUE = "Not Needed";

	//form type mode
	public static final int RBS_FORM_TYPE = 0;
	public static final int TRM_FORM_TYPE = 1;

	/**
	 * Mutable and shared across the whole process; it stays null until some caller assigns it.
	 */
	public static JSONObject json;
	/**
	 * Default item body using the VALUE1, VALUE2, STATUS and REMARK keys; its status 3 equals
	 * CHECKIN_CODE.
	 */
	public static final String DEFAULT_JSON = 
			"{\"value1\":\"\",\"value2\":\"\",\"status\":3,\"remark\":\"\"}";

	//network timeout
	public static final int HTTP_SOCKET_TIME_OUT = 60000;
	public static final int HTTP_CONNECTION_TIME_OUT = 30000;
	
	//message
	public static final String MESSAGE = "Connection problem. Please try again";

	//C2DM
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String DISPLAY_MESSAGE_ACTION = 
			"com.dranerel.ericssongeotagging.DISPLAY_MESSAGE";
	public static final int NOTIF_ID = 234932; 
	
	/**
	 * 10240 is 10 × 1024.
	 */
	public static final int UPLOAD_MULTIPART_BUFFER_SIZE = 10240;
	
	/**
	 * ITC_NOTHING at -1 sits below the 0 to 2 range used by the other ITC codes.
	 */
	public static final int ITC_NOTHING = -1;
	public static final int ITC_NEW = 0;
	public static final int ITC_UPGRADE = 1;
	public static final int ITC_MINI_UPGRADE = 2;

	
}
