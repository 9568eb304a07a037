/*
 * Every call opens the same private file by name, and each put is its own edit, written with
 * commit before the call returns.
 */
package com.norsalio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. Absent keys read as null, -1 or false; a null
 * string removes its key.
 */
public class PreferencesUtils {
	public static final String PREFERENCE_NAME = "qinpei";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the save succeeded, so a false result
		// means the value was not stored.
		return prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return prefs(context).getInt(key, -1);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}
}
