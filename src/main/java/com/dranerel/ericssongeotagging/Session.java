/*
 * Typed helpers over one shared preferences file. Each create* method opens its own editor, writes
 * one key and commits before returning. Each getter reads straight from the file and falls back to
 * a default when the key is missing. removeSession drops a single key, and logout empties the
 * whole file.
 */
package com.dranerel.ericssongeotagging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login state and the values shared between screens (username, password, selected assignment,
 * form type and so on), kept in one private SharedPreferences file so they survive restarts.
 * Every write is committed at once, so a value written here can be read straight away by another
 * Session on the same file.
 */
public class Session {
	
	/**
	 * Name of the preferences file that holds the session.
	 */
	private static final String PREF_NAME = "ericssongeotagging_session";
	
	/**
	 * Flag written by LoginActivity after a successful login.
	 */
	private static final String KEY_IS_LOGIN = "is_login";
	
	/**
	 * Opened once in the constructor and used by every getter and editor below.
	 */
	private SharedPreferences __pref;
	
	public Session(Context context) {
		// MODE_PRIVATE limits the file to this app's own user id.
		__pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public void createSessionString(String key, String value) {
		SharedPreferences.Editor editor = __pref.edit();
		editor.putString(key, value);
		// commit writes to disk before returning, unlike apply. Its boolean result is not checked
		// here.
		editor.commit();
	}
	
	public void createSessionInt(String key, int value) {
		SharedPreferences.Editor editor = __pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void createSessionLong(String key, long value) {
		SharedPreferences.Editor editor = __pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void createSessionBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = __pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Returns "" when the key is not set.
	 */
	public String getSessionString(String key) {
		return __pref.getString(key, "");
	}
	
	public String getSessionString(String key, String defValue) {
		return __pref.getString(key, defValue);
	}
	
	public int getSessionInt(String key, int defValue) {
		// SharedPreferences throws ClassCastException, rather than returning defValue, when the
		// key holds another type, for example one written by createSessionLong.
		return __pref.getInt(key, defValue);
	}
	
	/**
	 * Callers often pass an int default such as -1 or 0; it widens to long.
	 */
	public long getSessionLong(String key, long defValue) {
		// The same type rule holds here: a key written with createSessionInt cannot be read back
		// as a long.
		return __pref.getLong(key, defValue);
	}
	
	/**
	 * Returns false when the key is not set.
	 */
	public boolean getSessionBoolean(String key) {
		return __pref.getBoolean(key, false);
	}
	
	public boolean getSessionBoolean(String key, boolean defValue) {
		return __pref.getBoolean(key, defValue);
	}
	
	public void removeSession(String key) {
		SharedPreferences.Editor editor = __pref.edit();
		// Removing an absent key changes nothing, and later reads return the caller's default.
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Clears every value, including the login flag, username, password and registration id.
	 */
	public void logout() {
		SharedPreferences.Editor editor = __pref.edit();
		// After this commit every getter returns its default, so is_login turns false.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * True once LoginActivity has stored the "is_login" flag and until logout.
	 */
	public boolean is_login() {
		// KEY_IS_LOGIN is the only key this class names itself; callers supply every other key.
		return __pref.getBoolean(KEY_IS_LOGIN, false);
	}
}
