/*
 * Stores and reads assignments in one SQLite table named assignment, through a single static
 * connection that every method shares. A caller first constructs the class to record the Context,
 * then calls open to get a writable database from DBHandler, and only then uses the static
 * methods. close releases the helper, and a later open rebuilds the connection. Callers identify
 * rows by the pair assignment_id and activity_id, while index_primary is used only by
 * addAssignment to choose between update and insert. Every query, update and delete runs inside
 * its own transaction, and the check-in columns exist twice, plain and with an _fe suffix, each
 * with matching getters and setters.
 */
package com.dranerel.ericssongeotagging.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.adapter.Assignment;

import java.util.ArrayList;
import java.util.List;

public class TransactionDB {
	/**
	 * Static, so the constructor's argument is shared by every static call. getConnection uses it
	 * whenever it builds a new DBHandler, so construction must come before open.
	 */
	private static Context context;

	public TransactionDB(Context context) {
		TransactionDB.context = context;
	}

	/**
	 * The shared connection. Every query method uses it directly without checking, so until open
	 * has run it is null and those calls throw NullPointerException.
	 */
	private static SQLiteDatabase db = null;
	private static DBHandler dbHelper;

	/**
	 * Also used to reconnect after close, because getConnection rebuilds the connection when the
	 * stored one is no longer open.
	 */
	public static void open() {
		db = getConnection();
	}

	/**
	 * Returns the existing database while it is still open. When it is null or has been closed,
	 * for example after close, a fresh DBHandler is built from the stored context and its writable
	 * database replaces both fields.
	 */
	private static SQLiteDatabase getConnection() {
		if (db == null) {
			dbHelper = new DBHandler(context);
			db = dbHelper.getWritableDatabase();
		}
		if (db.isOpen()) {
			return db;
		} else {
			dbHelper = new DBHandler(context);
			db = dbHelper.getWritableDatabase();
			return db;
		}
	}

	/**
	 * Closes through the helper, which closes the database it handed out. The db field keeps the
	 * old reference, so the next open sees isOpen() false and reconnects.
	 */
	public static void close() {
		if (dbHelper == null) {
			dbHelper = new DBHandler(context);
		}
		if (dbHelper != null) {

			dbHelper.close();
		}
	}

	/**
	 * Upserts one assignment keyed by its assignment_id and activity_id. The values built first
	 * are written in both branches. Coordinates and region_id are stored as text by string
	 * concatenation, e.g. a latitude of -6.2 becomes "-6.2", which the readers later parse back.
	 */
	public static void addAssignment(Assignment assigment) {
		ContentValues values = new ContentValues();
		values.put("title", assigment.getTitle());
		values.put("lat", assigment.getLat1() + "");
		values.put("lon", assigment.getLong1() + "");
		values.put("lat2", assigment.getLat2() + "");
		values.put("lon2", assigment.getLong2() + "");
		values.put("site_id", assigment.getSite_id());
		values.put("site_name", assigment.getSite_name());
		values.put("region_id", assigment.getRegion_id() + "");
		values.put("region_name", assigment.getRegion_name());
		values.put("id_process", assigment.getIdProcess());
		values.put("process", assigment.getProcess());
		values.put("subprocess", assigment.getSubprocess());
		values.put("options", assigment.getOptions());
		values.put("status", assigment.getStatus());
		values.put("site_address", assigment.getSiteAddress());
		values.put("po_number", assigment.getPoNumber());

		values.put("site_id_fe", assigment.getSite_id_fe());
		values.put("site_name_fe", assigment.getSite_name_fe());
		values.put("site_address_fe", assigment.getSiteAddressFE());

		values.put("form_type", assigment.getForm_type());
		values.put("remark", assigment.getRemark());

		// an existing row is updated, otherwise a new one is inserted
		int primary = -1;
		try {
			primary = getIndexPrimary(assigment.getAssignment_id(),
					assigment.getActivity_id());
		} catch (Exception ex) {

		}

		db.beginTransaction();
		try {
			// getIndexPrimary returns the index_primary of the first matching row, or 0 when none
			// matches. -1 remains when getIndexPrimary threw. AUTOINCREMENT keys start at 1, so both
			// values mean no row exists and a new one is inserted.
			if (primary == -1 || primary == 0) {
				// Only a new row gets its key pair, zeroed check-in columns and itc_type set to
				// CommonCons.ITC_NOTHING. The update branch leaves these columns out, so adding an
				// assignment that already exists keeps its recorded check-ins and itc_type.
				values.put("assignment_id", assigment.getAssignment_id());
				values.put("activity_id", assigment.getActivity_id());
				values.put("itc_type", CommonCons.ITC_NOTHING);
				values.put("checkin", 0);
				values.put("checkin_lat", 0);
				values.put("checkin_lon", 0);
				values.put("checkin_valid", 0);
				values.put("checkin_fe", 0);
				values.put("checkin_lat_fe", 0);
				values.put("checkin_lon_fe", 0);
				values.put("checkin_valid_fe", 0);
				// insertOrThrow throws on failure. The catch prints the exception and skips
				// setTransactionSuccessful, so endTransaction rolls back and the caller sees no
				// error.
				db.insertOrThrow("assignment", null, values);
			} else {
				db.update("assignment", values, "index_primary = "
						+ primary, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Empties the table by dropping it and recreating it with the schema below, each step in its
	 * own transaction. DROP TABLE has no IF EXISTS, so a missing table makes execSQL throw, the
	 * finally block ends that transaction, and the CREATE step is never reached.
	 */
	public static void deleteAllAssignment() {
		db.beginTransaction();
		try {
			String query = "DROP TABLE assignment";
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		db.beginTransaction();
		try {
			// This column order fixes the positions read through SELECT *: 0 and 1 are the key
			// pair, 16 checkin, 17 to 19 the check-in coordinates and validity, 20 site_address,
			// 22 itc_type, 26 to 29 the _fe check-in columns, 30 form_type, 31 remark and 32
			// index_primary.
			String CREATE_ASSIGNMENTS_TABLE = "CREATE TABLE IF NOT EXISTS assignment(assignment_id INTEGER,activity_id INTEGER,title VARCHAR(255),lat VARCHAR(50),lon VARCHAR(50),lat2 VARCHAR(50),lon2 VARCHAR(50),site_id VARCHAR(50),site_name VARCHAR(255),region_id VARCHAR(50),region_name VARCHAR(100),id_process INTEGER,process VARCHAR(255),subprocess VARCHAR(255),options VARCHAR(255),status INTEGER,checkin INTEGER,checkin_lat REAL,checkin_lon REAL,checkin_valid INTEGER,site_address VARCHAR(255),po_number VARCHAR(50),itc_type INTEGER,site_id_fe VARCHAR(50),site_name_fe VARCHAR(255),site_address_fe VARCHAR(255),checkin_fe INTEGER,checkin_lat_fe REAL,checkin_lon_fe REAL,checkin_valid_fe INTEGER,form_type INTEGER,remark TEXT,index_primary INTEGER PRIMARY KEY AUTOINCREMENT)";
			db.execSQL(CREATE_ASSIGNMENTS_TABLE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes every row with this key pair, so any duplicates go together. When nothing matches,
	 * the statement succeeds without changing anything.
	 */
	public static void deleteAssignment(long assignment_id, long activity_id) {
		db.beginTransaction();
		try {
			String query = "DELETE FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Builds one Assignment per row by column position and returns an empty list when the table
	 * has no rows. Columns 17 to 19 and 26 to 29 (check-in coordinates and validity, plain and
	 * _fe) are not copied; the dedicated getters below read them.
	 */
	public static List<Assignment> getAssignments() {
		db.beginTransaction();
		List<Assignment> results = null;
		try {
			String query = "Select * FROM assignment";
			Cursor c = db.rawQuery(query, null);
			results = new ArrayList<Assignment>();

			if (c.moveToFirst()) {
				do {
					Assignment ass = new Assignment();
					ass.setAssignment_id(c.getLong(0));
					ass.setActivity_id(c.getLong(1));
					ass.setTitle(c.getString(2));
					// Coordinates and region_id were stored as text by addAssignment, so they are
					// parsed back here. A stored null or non-numeric string makes parseDouble or
					// parseInt throw, and the exception leaves through the finally block with no
					// list returned.
					ass.setLat1(Double.parseDouble(c.getString(3)));
					ass.setLong1(Double.parseDouble(c.getString(4)));
					ass.setLat2(Double.parseDouble(c.getString(5)));
					ass.setLong2(Double.parseDouble(c.getString(6)));
					ass.setSite_id(c.getString(7));
					ass.setSite_name(c.getString(8));
					ass.setRegion_id(Integer.parseInt(c.getString(9)));
					ass.setRegion_name(c.getString(10));
					ass.setIdProcess(c.getLong(11));
					ass.setProcess(c.getString(12));
					ass.setSubprocess(c.getString(13));
					ass.setOptions(c.getString(14));
					ass.setStatus(c.getInt(15));
					ass.setCheckIn(c.getInt(16));
					ass.setSiteAddress(c.getString(20));
					ass.setPoNumber(c.getString(21));
					ass.setItcType(c.getInt(22));
					ass.setSite_id_fe(c.getString(23));
					ass.setSite_name_fe(c.getString(24));
					ass.setSiteAddressFE(c.getString(25));
					ass.setForm_type(c.getInt(30));
					ass.setRemark(c.getString(31));
					results.add(ass);
				} while (c.moveToNext());
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return results;
	}

	/**
	 * Each entry joins the key pair with a hyphen, e.g. assignment_id 12 and activity_id 3 give
	 * "12-3". There is one entry per row, duplicates included.
	 */
	public static List<String> getAssignmentIds() {
		db.beginTransaction();
		List<String> results = null;
		try {
			String query = "SELECT * FROM assignment";
			Cursor c = db.rawQuery(query, null);
			results = new ArrayList<String>();

			if (c.moveToFirst()) {
				do {
					results.add(c.getLong(0) + "-" + c.getLong(1));
				} while (c.moveToNext());
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return results;
	}

	/**
	 * Returns the index_primary of the first matching row, or 0 when none matches.
	 */
	public static int getIndexPrimary(long assignment_id, long activity_id) {
		// Runs and ends its own transaction, so when addAssignment calls it, this finishes before
		// addAssignment begins its write transaction. If several rows share the pair, whichever
		// row the cursor returns first decides the result.
		db.beginTransaction();
		int result = 0;

		try {
			String query = "SELECT index_primary FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Returns a new Assignment whether or not a row matches, never null. With no match, it holds
	 * only what the no-argument constructor sets. The column mapping is the same as in
	 * getAssignments.
	 */
	public static Assignment getAssignment(long assignment_id, long activity_id) {
		db.beginTransaction();
		Assignment result = null;

		try {
			String query = "SELECT * FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);
			result = new Assignment();
			if (c.moveToFirst()) {
				result.setAssignment_id(c.getLong(0));
				result.setActivity_id(c.getLong(1));
				result.setTitle(c.getString(2));
				result.setLat1(Double.parseDouble(c.getString(3)));
				result.setLong1(Double.parseDouble(c.getString(4)));
				result.setLat2(Double.parseDouble(c.getString(5)));
				result.setLong2(Double.parseDouble(c.getString(6)));
				result.setSite_id(c.getString(7));
				result.setSite_name(c.getString(8));
				result.setRegion_id(Integer.parseInt(c.getString(9)));
				result.setRegion_name(c.getString(10));
				result.setIdProcess(c.getLong(11));
				result.setProcess(c.getString(12));
				result.setSubprocess(c.getString(13));
				result.setOptions(c.getString(14));
				result.setStatus(c.getInt(15));
				result.setCheckIn(c.getInt(16));
				result.setSiteAddress(c.getString(20));
				result.setPoNumber(c.getString(21));
				result.setItcType(c.getInt(22));
				result.setSite_id_fe(c.getString(23));
				result.setSite_name_fe(c.getString(24));
				result.setSiteAddressFE(c.getString(25));
				result.setForm_type(c.getInt(30));
				result.setRemark(c.getString(31));
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Returns 0 both when no row matches and for a row not yet checked in, because addAssignment
	 * inserts checkin as 0. getCheckInFE and the two validation getters below follow the same
	 * pattern on their own columns.
	 */
	public static int getCheckIn(long assignment_id, long activity_id) {
		db.beginTransaction();
		int result = 0;
		try {
			String query = "SELECT checkin FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	public static int getCheckInFE(long assignment_id, long activity_id) {
		db.beginTransaction();
		int result = 0;
		try {
			String query = "SELECT checkin_fe FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	public static int getCheckInValidation(long assignment_id, long activity_id) {
		db.beginTransaction();
		int result = 0;
		try {
			String query = "SELECT checkin_valid FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	public static int getCheckInValidationFE(long assignment_id,
			long activity_id) {
		db.beginTransaction();
		int result = 0;
		try {
			String query = "SELECT checkin_valid_fe FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Marks the plain check-in as done by setting checkin to 1 together with position and
	 * validity, for every row with the key pair. The doubles enter the SQL text through Java
	 * string conversion, e.g. latitude -6.2 gives checkin_lat=-6.2.
	 */
	public static void setCheckIn(long assignment_id, double latitude,
			double longitude, int valid, long activity_id) {
		db.beginTransaction();
		try {
			String query = "UPDATE assignment SET checkin=1, checkin_lat="
					+ latitude + ", checkin_lon=" + longitude
					+ ", checkin_valid=" + valid + " WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same update as the coordinate overload of setCheckIn, applied to the _fe columns. The plain
	 * check-in columns are untouched.
	 */
	public static void setCheckInFE(long assignment_id, double latitude,
			double longitude, int valid, long activity_id) {
		db.beginTransaction();
		try {
			String query = "UPDATE assignment SET checkin_fe=1, checkin_lat_fe="
					+ latitude + ", checkin_lon_fe=" + longitude
					+ ", checkin_valid_fe=" + valid + " WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes only the checkin flag, so resetting it to 0 keeps the previously stored coordinates
	 * and validity.
	 */
	public static void setCheckIn(long assignment_id, int checkIn,
			long activity_id) {
		db.beginTransaction();
		try {
			String query = "UPDATE assignment SET checkin=" + checkIn
					+ " WHERE assignment_id=" + assignment_id
					+ " AND activity_id=" + activity_id;
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Counterpart for checkin_fe. The _fe coordinates and validity keep their values.
	 */
	public static void setCheckInFE(long assignment_id, int checkIn,
			long activity_id) {
		db.beginTransaction();
		try {
			String query = "UPDATE assignment SET checkin_fe=" + checkIn
					+ " WHERE assignment_id=" + assignment_id
					+ " AND activity_id=" + activity_id;
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Overwrites itc_type for matching rows. addAssignment's update branch never writes this
	 * column, so only this method and the insert default set it.
	 */
	public static void setItcType(long assignment_id, int itcType,
			long activity_id) {
		db.beginTransaction();
		try {
			String query = "UPDATE assignment SET itc_type=" + itcType
					+ " WHERE assignment_id=" + assignment_id
					+ " AND activity_id=" + activity_id;
			db.execSQL(query);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns 0.0 when no row matches, which is also the value an insert stores before any
	 * check-in. A 0.0 result therefore does not show that a check-in happened. The other three
	 * coordinate getters behave the same way.
	 */
	public static double getCheckInLat(long assignment_id, long activity_id) {
		db.beginTransaction();
		double result = 0.0;

		try {
			String query = "SELECT checkin_lat FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getDouble(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public static double getCheckInLatFE(long assignment_id, long activity_id) {
		db.beginTransaction();
		double result = 0.0;

		try {
			String query = "SELECT checkin_lat_fe FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getDouble(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public static double getCheckInLon(long assignment_id, long activity_id) {
		db.beginTransaction();
		double result = 0.0;

		try {
			String query = "SELECT checkin_lon FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getDouble(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	public static double getCheckInLonFE(long assignment_id, long activity_id) {
		db.beginTransaction();
		double result = 0.0;

		try {
			String query = "SELECT checkin_lon_fe FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getDouble(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Here, and in getIdProcess, -1 means no matching row, unlike the 0 default of the check-in
	 * getters.
	 */
	public static int getStatus(long assignment_id, long activity_id) {
		db.beginTransaction();
		int result = -1;
		try {
			String query = "SELECT status FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	public static int getIdProcess(long assignment_id, long activity_id) {
		db.beginTransaction();
		int result = -1;
		try {

			String query = "SELECT id_process FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Returns 0 when no row matches. A stored row holds CommonCons.ITC_NOTHING until setItcType
	 * changes it.
	 */
	public static int getItcType(long assignment_id, long activity_id) {
		int result = 0;
		db.beginTransaction();
		try {
			String query = "SELECT itc_type FROM assignment WHERE assignment_id="
					+ assignment_id + " AND activity_id=" + activity_id;
			Cursor c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				result = c.getInt(0);
			}

			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

}
