/*
 * Keeps records in the record table, each tied to a pid, a type, a uid and an rid, through the
 * database handle DBManager holds when the object is built. insert adds a row with a _id that
 * SQLite assigns, and update rewrites most columns of one row by _id. Rows can be removed by _id
 * or by rid. The select methods filter by type and uid, by type alone, or by rid, and each returns
 * a Cursor the caller must close.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class RecordTable {
	public static final String TABLENAME = "record";
	public static final String ID = "_id";
	public static final String PID = "pid";
	public static final String NAME = "name";
	public static final String FILENAME = "filename";
	public static final String TIME = "time";
	public static final String DATE = "date";
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String RID = "rid";
	public static final String Size = "size";
	public static final String UID = "uid";
	public static final String IMAGE = "image";
	public static final String sql = "create table record(_id integer primary key autoincrement,pid text,name text,filename text,time text,date text,url text,type text,rid text,size integer,uid integer,image text)";

	private Context context;
	private SQLiteDatabase mDb;

	public RecordTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}

	public void insert(String pid, String name, String filename,
			String usetime, String date, String url, String type,int size,int uid,
			String image,String rid) {
		// Logs name and pid at error level on every insert.
		Log.e("name", name + "---" + pid);
		ContentValues cv = new ContentValues();
		cv.put(PID, pid);
		cv.put(NAME, name);
		cv.put(FILENAME, filename);
		cv.put(TIME, usetime);
		cv.put(DATE, date);
		cv.put(URL, url);
		cv.put(TYPE, type);
		cv.put(RID, rid);
		cv.put(Size, size);
		cv.put(UID, uid);
		cv.put(IMAGE, image);
		mDb.insert(TABLENAME, null, cv);
	}

	public void update(Integer _id, String pid, String name,
			String filename, String usetime, String date, String url, String type,String rid) {
		String[] wherevalue = { "" + _id };
		String whereClause = ID + "=?";
		ContentValues cv = new ContentValues();

		// update leaves size, uid and image untouched, so they keep the values insert gave them;
		// _id is written back with the value it is matched on.
		cv.put(ID, _id);
		cv.put(PID, pid);
		cv.put(NAME, name);
		cv.put(FILENAME, filename);
		cv.put(TIME, usetime);
		cv.put(DATE, date);
		cv.put(URL, url);
		cv.put(TYPE, type);
		cv.put(RID, rid);
		mDb.update(TABLENAME, cv, whereClause, wherevalue);
	}

	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}

	public Cursor select(String type,int uid) {
		Cursor mCursor;
		// type is bound as an argument, while uid goes into the SQL text. String.valueOf turns a
		// null type into the text "null", which matches only rows stored with that string.
		mCursor = mDb.query(TABLENAME, null, TYPE + "=? and "+UID+"="+uid, new String[] { String.valueOf(type) }, null, null, null);
		return mCursor;
	}

	public Cursor selecttype(String type) {
		Cursor mCursor;
		mCursor = mDb.query(TABLENAME, null, TYPE + "=?", new String[] { String.valueOf(type) }, null, null,
				null);

		return mCursor;
	}

	public Cursor selectrecord(String rid) {
		Cursor mCursor;
		// "0" selects every row; other values are compared to the text rid column. A null rid
		// throws NullPointerException here.
		if (rid.equals("0")) {
			mCursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		} else {
			mCursor = mDb.query(TABLENAME, null, RID + "=?", new String[] { rid }, null,
					null, null);
		}
		return mCursor;
	}

	public void deleterid(String rid) {
		// Removes every row with this rid, not just one; a null rid becomes the string "null".
		String[] wherevalue = { rid + "" };
		String whereClause = RID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
}
