/*
 * Wraps the resourcesVersion table with insert, delete and select calls that run on the database
 * handle taken from DBManager's shared instance. The caller supplies every column, including _id,
 * and reads results back as a Cursor.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class ResourcesVersionTable {
	private final Context context = MyApplication.mAppapplicationContext;
	private SQLiteDatabase mDb;

	public static final String TABLENAME = "resourcesVersion";
	public static final String ID = "_id";
	public static final String VERSION = "version";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String AGE = "age";
	public static final String GENDER = "gender";

	public static String sql = "create table " + "resourcesVersion" + "("
			+ "_id" + " integer primary key," + "version" + " integer,"
			+ "type" + " integer," + "name" + " text," + "age" + " integer,"
			+ "gender" + " integer)";

	/**
	 * The handle is fetched once here, so the singleton must already hold an open database before
	 * this constructor runs.
	 */
	public ResourcesVersionTable(Context context) {
		this.mDb = DBManager.getInstance().mDb;
	}

	public void insert(int id, int version, int type, String name, int age,
			int gender) {

		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(VERSION, version);
		cv.put(TYPE, type);
		cv.put(NAME, name);
		cv.put(AGE, age);
		cv.put(GENDER, gender);
		// _id is a plain integer primary key, so inserting an id that already exists makes SQLite
		// reject the row.
		mDb.insert(TABLENAME, null, cv);

	}

	public void delete(int id) {
		String where = ID + "=?";
		String[] wherevalue = { id + "" };
		mDb.delete(TABLENAME, where, wherevalue);
	}

	public Cursor select(int gid) {
		Cursor re = null;
		// An id of 0 selects every row; any other value filters on _id, e.g. select(5) runs the
		// selection _id=5.
		if (gid == 0)
			re = mDb.query(TABLENAME, null, null, null, null, null, null);
		else
			re = mDb.query(TABLENAME, null, ID + "=" + gid, null, null, null,
					null);
		return re;
	}

}
