/*
 * Keeps wikinovel entries in the wikinovel table through DBManager's shared handle, each with a
 * title, tips, a target age and gender, and a zip path. The caller supplies the _id on insert and
 * later deletes or selects by it.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class WikinovelTable {

	private final Context context = MyApplication.mAppapplicationContext;
	private SQLiteDatabase mDb;

	public static final String TABLENAME = "wikinovel";
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String TIPS = "tips";
	public static final String FITAGE = "fitage";
	public static final String FITGENDER = "fitgender";
	public static final String ZIPPATH = "zippath";
 
	public static final String sql = "create table " + "wikinovel" + "("
			+ "_id" + " integer primary key autoincrement,"
			+ "title" + " text,"
			+ "tips" + " text,"
			+ "fitage" + " int,"
			+ "fitgender" + " int,"
			+ "zippath" + " text)";

	public WikinovelTable(Context context) {
		this.mDb = DBManager.getInstance().mDb;
	}

	/**
	 * fitage and fitgender are boxed, so a null stores SQL NULL; an _id already in the table makes
	 * the insert fail.
	 */
	public void insert(int id,String title,String tips, Integer fitage,Integer fitgender,
			String zippath){
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(TITLE, title);
		cv.put(TIPS, tips);
		cv.put(FITAGE, fitage);
		cv.put(FITGENDER, fitgender);
		cv.put(ZIPPATH, zippath);
		mDb.insert(TABLENAME, null, cv);
	}

	public void delete(int id) {
		String where = ID + "=?";
		String[] wherevalue = { id + "" };
		mDb.delete(TABLENAME, where, wherevalue);
	}

	public Cursor select(int pid) {
		// A pid of 0 returns every entry; any other value filters on _id, e.g. select(3) uses
		// _id=3.
		Cursor re = null;
		if (pid == 0)
			re = mDb.query(TABLENAME, null, null, null, null, null, null);
		else
			re = mDb.query(TABLENAME, null, ID + "=" + pid, null, null, null,
					null);
		return re;
	}

}
