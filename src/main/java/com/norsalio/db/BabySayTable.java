/*
 * Holds the babysay table schema and wraps insert, delete and query on it, using the shared
 * database from DBManager. Rows are written with _id values supplied by the caller rather than by
 * the autoincrement.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class BabySayTable {
	public static final String TABLENAME="babysay";
	public static final String ID="_id";
	public static final String TITLE="title";
	public static final String IMAGE="image";
	public static final String SOUND="sound";
	public static final String TIPS="tips";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";

	public static final String sql = "create table " + TABLENAME+ "("
			+ ID+ " integer primary key autoincrement," + TITLE+ " text," + IMAGE+ " text," + SOUND+ " text,"
			+ TIPS + " text,"+FITAGE+" integer, "+FITGENDER+" integer," +ZIPPATH+" text)";

	private final Context context;
	private SQLiteDatabase mdb;

	/**
	 * The context argument is ignored. The application context and the database handle are read
	 * once here, so DBManager's database must be open before construction.
	 */
	public BabySayTable(Context context) {
		this.context=MyApplication.mAppapplicationContext;
		mdb=DBManager.getInstance().mDb;
	}
	public void insert(int id,String title,String image,String sound,String thips,int fitage,int fitgender,String zippath){
		ContentValues cv = new ContentValues();
		cv.put(ID,id);
		cv.put(TITLE, title);
		cv.put(IMAGE, image);
		cv.put(SOUND, sound);
		cv.put(TIPS, thips);
		cv.put(FITAGE, fitage);
		cv.put(FITGENDER, fitgender);
		cv.put(ZIPPATH, zippath);
		// SQLiteDatabase.insert reports failure, such as a duplicate _id, by returning -1 instead
		// of throwing, and that result is discarded here.
		mdb.insert(TABLENAME, null, cv);
	}
	public void delete(int id){
		String where =ID+"=?";
		String[] wherevalue = {id+""};
		mdb.delete(TABLENAME, where, wherevalue);
	}
	public Cursor select(int pid){
		Cursor mCursor;
		// pid 0 returns every row. Any other value returns the row with that _id, so select(12)
		// queries _id=12.
		if(pid==0){
			mCursor= mdb.query(TABLENAME, null, null, null, null, null, null);
		}else{
			mCursor = mdb.query(TABLENAME, null, ID+"="+pid, null, null, null, null);
		}
		return mCursor;
	}
}
