/*
 * Creates and versions the app's SQLite database, which holds a single assignment table whose
 * column names are exposed as constants for use in queries. SQLiteOpenHelper calls onCreate the
 * first time the database is opened, and calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Upgrading drops the table and builds it again, so stored rows do not carry
 * over.
 */
package com.dranerel.ericssongeotagging.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which deletes
	 * every stored assignment row.
	 */
	private static final int DATABASE_VERSION = 15;
	private static final String DATABASE_NAME = "matpgeo.db";
	// Assignment table name
	public static final String TABLE_ASSIGNMENTS = "assignment";
	
	//columns of assignment table
	public static final String COLUMN_ASSIGNMENT_ID = "assignment_id";
	public static final String COLUMN_ACTIVITY_ID = "activity_id";
	public static final String COLUMN_TITLE = "title";
	/**
	 * The lat/lon pairs are declared VARCHAR, so they hold text, while the checkin_lat/lon columns
	 * are REAL.
	 */
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LON = "lon";
	public static final String COLUMN_LAT2 = "lat2";
	public static final String COLUMN_LON2 = "lon2";
	public static final String COLUMN_SITE_ID = "site_id";
	public static final String COLUMN_SITE_NAME = "site_name";
	public static final String COLUMN_REGION_ID = "region_id";
	public static final String COLUMN_REGION_NAME = "region_name";
	public static final String COLUMN_ID_PROCESS = "id_process";
	public static final String COLUMN_PROCESS = "process";
	public static final String COLUMN_SUBPROCESS = "subprocess";
	public static final String COLUMN_OPTIONS = "options";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CHECKIN = "checkin";
	public static final String COLUMN_CHECKIN_LAT = "checkin_lat";
	public static final String COLUMN_CHECKIN_LON = "checkin_lon";
	public static final String COLUMN_CHECKIN_VALID = "checkin_valid";
	public static final String COLUMN_SITE_ADDRESS = "site_address";
	public static final String COLUMN_PO_NUMBER = "po_number";
	public static final String COLUMN_ITC_TYPE = "itc_type";
	/**
	 * The _FE columns repeat the site and check-in columns for a second site within the same row.
	 */
	public static final String COLUMN_SITE_ID_FE = "site_id_fe";
	public static final String COLUMN_SITE_NAME_FE = "site_name_fe";
	public static final String COLUMN_SITE_ADDRESS_FE = "site_address_fe";
	public static final String COLUMN_CHECKIN_FE = "checkin_fe";
	public static final String COLUMN_CHECKIN_LAT_FE = "checkin_lat_fe";
	public static final String COLUMN_CHECKIN_LON_FE = "checkin_lon_fe";
	public static final String COLUMN_CHECKIN_VALID_FE = "checkin_valid_fe";
	public static final String COLUMN_FORM_TYPE = "form_type";
	public static final String COLUMN_REMARK = "remark";
	
	/**
	 * Autoincrement surrogate key; assignment_id has no unique constraint, so several rows may
	 * share one assignment.
	 */
	public static final String COLUMN_INDEX_PRIMARY = "index_primary";

	/**
	 * The database file is not opened here; that happens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Adding a column requires both a new constant here and a DATABASE_VERSION increase,
		// because onCreate runs only for a database that does not exist yet.
		String CREATE_ASSIGNMENTS_TABLE = "CREATE TABLE " + TABLE_ASSIGNMENTS + "("
								+ COLUMN_ASSIGNMENT_ID + " INTEGER,"
								+ COLUMN_ACTIVITY_ID + " INTEGER,"
								+ COLUMN_TITLE + " VARCHAR(255),"
								+ COLUMN_LAT + " VARCHAR(50),"
								+ COLUMN_LON + " VARCHAR(50),"
								+ COLUMN_LAT2 + " VARCHAR(50),"
								+ COLUMN_LON2 + " VARCHAR(50),"
								+ COLUMN_SITE_ID + " VARCHAR(50),"
								+ COLUMN_SITE_NAME + " VARCHAR(255),"
								+ COLUMN_REGION_ID + " VARCHAR(50),"
								+ COLUMN_REGION_NAME + " VARCHAR(100),"
								+ COLUMN_ID_PROCESS + " INTEGER,"
								+ COLUMN_PROCESS + " VARCHAR(255),"
								+ COLUMN_SUBPROCESS + " VARCHAR(255),"
								+ COLUMN_OPTIONS + " VARCHAR(255),"
								+ COLUMN_STATUS + " INTEGER,"
								+ COLUMN_CHECKIN + " INTEGER,"
								+ COLUMN_CHECKIN_LAT + " REAL,"
								+ COLUMN_CHECKIN_LON + " REAL,"
								+ COLUMN_CHECKIN_VALID + " INTEGER,"
								+ COLUMN_SITE_ADDRESS + " VARCHAR(255),"
								+ COLUMN_PO_NUMBER + " VARCHAR(50),"
								+ COLUMN_ITC_TYPE + " INTEGER,"
								+ COLUMN_SITE_ID_FE + " VARCHAR(50),"
								+ COLUMN_SITE_NAME_FE + " VARCHAR(255),"
								+ COLUMN_SITE_ADDRESS_FE + " VARCHAR(255),"
								+ COLUMN_CHECKIN_FE + " INTEGER,"
								+ COLUMN_CHECKIN_LAT_FE + " REAL,"
								+ COLUMN_CHECKIN_LON_FE + " REAL,"
								+ COLUMN_CHECKIN_VALID_FE + " INTEGER,"
								+ COLUMN_FORM_TYPE + " INTEGER,"
								+ COLUMN_REMARK	+ " TEXT,"
								+ COLUMN_INDEX_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT" + ")";
		db.execSQL(CREATE_ASSIGNMENTS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop runs for every version increase, and rebuilding through onCreate keeps the
		// schema in one place.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSIGNMENTS);
		// Create tables again
		onCreate(db);
	}
}
