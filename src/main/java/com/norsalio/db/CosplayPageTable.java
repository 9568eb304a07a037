/*
 * Keeps page rows in the Cosplaypage table, each with a caller-given _id, its cpid, a page number,
 * title, image and total time. Pages are added and removed by _id and read back grouped by cpid.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class CosplayPageTable {
	public static final String TABLENAME = "Cosplaypage";
	public static final String ID = "_id";
	public static final String CPID = "cpid";
	public static final String PAGE = "page";
	public static final String TITLE = "title";
	public static final String IMAGE = "image";
	/**
	 * The column itself is named totletime, so SQL and cursor lookups must go through this
	 * constant.
	 */
	public static final String TOTALTIME = "totletime";

	public static final String sql = "create table " + TABLENAME + "(" + ID
			+ " integer primary key autoincrement," + CPID
			+ " integer," + PAGE + " integer," + TITLE+ " text," +IMAGE+ " text," +TOTALTIME + " integer)";


	private final Context context;
	private SQLiteDatabase mDb;

	public CosplayPageTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}

	public void insert(int id, int cpid, int page, String title, String image, int totaltime) {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(CPID, cpid);
		cv.put(PAGE, page);
		cv.put(TITLE, title);
		cv.put(IMAGE, image);
		cv.put(TOTALTIME, totaltime);
		mDb.insert(TABLENAME, null, cv);
	}

	public void delete(int id) {
		String where = ID + "=?";
		String[] wherevalue = {id + ""};
		mDb.delete(TABLENAME, where, wherevalue);
	}

	/**
	 * Filters on cpid, not _id: select(3) returns every page whose cpid is 3.
	 */
	public Cursor select(int pid) {
		Cursor mCursor;
		mCursor = mDb.query(TABLENAME, null, CPID + "=" + pid, null, null, null, null);

		return mCursor;
	}
}
