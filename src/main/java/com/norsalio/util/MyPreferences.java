package com.norsalio.util;

import android.content.Context;

/**
 * Remembers per activity (by class name) that its guide overlay has been shown.
 */
public class MyPreferences {
	private static final String NAME = "guide";

	public static boolean activityIsGuided(Context context, String className) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(className, false);
	}

	public static void setIsGuided(Context context, String className) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(className, true).commit();
	}
}
