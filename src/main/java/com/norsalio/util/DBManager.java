package com.norsalio.util;

import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.QinpeiDB;

/**
 * Hands out the one writable qinpei.db handle that every table class uses. The database is
 * opened on the first call through QinpeiDB's shared helper, which also creates the schema.
 */
public class DBManager {
	private static DBManager instance;
	public SQLiteDatabase mDb;

	private DBManager() {
	}

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			instance = new DBManager();
		}
		// getWritableDatabase returns the open handle, or reopens it if it was closed.
		instance.mDb = QinpeiDB.getHelper(MyApplication.applicationContext)
				.getWritableDatabase();
		return instance;
	}
}
