/*
 * Defines the chants table schema and offers insert, delete by _id and query, using the database
 * handle taken from DBManager. Each insert carries the caller's _id together with timing, file
 * size, media paths, fit age and gender, and a zip path.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class ChantsTable {
	public static final String TABLENAME="chants";
	public static final String ID="_id";
	public static final String TITLE="title";
	public static final String TOTALTIME="totaltime";
	public static final String FILESIZE="filesize";
	public static final String IMAGE="image";//全部儿歌海报
	public static final String LYRICS="lyrics";
	public static final String OSTSOUND="ostsound";
	public static final String MUTESOUND="mutesound";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";
	public static final String sql = "create table " + TABLENAME
			+ "(" + ID+ " integer primary key autoincrement," + TITLE
			+ " text," + TOTALTIME+ " integer," + FILESIZE+ " integer," +  IMAGE+ " text,"
			+ LYRICS + " text," + OSTSOUND+ " text," + MUTESOUND + " text,"+ FITAGE+ " integer,"+ FITGENDER+ " integer,"
			+ ZIPPATH+ " text)";
	private final Context context;
	private SQLiteDatabase mDb;

	/**
	 * The context parameter is unused; the application context and DBManager's current database
	 * are captured here.
	 */
	public ChantsTable(Context context) {
		this.context=MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	public void insert(int id,String title,int totaltime,int filesize,String image,String lyrics,String ostsound,String mutesound,int fitage,int fitgender,String zippath){
		ContentValues cv = new ContentValues();
		cv.put(ID,id);
		cv.put(TITLE, title);
		cv.put(TOTALTIME, totaltime);
		cv.put(FILESIZE, filesize);
		cv.put(IMAGE, image);
		cv.put(LYRICS, lyrics);
		cv.put(OSTSOUND, ostsound);
		cv.put(MUTESOUND, mutesound);
		cv.put(FITAGE, fitage);
		cv.put(FITGENDER, fitgender);
		cv.put(ZIPPATH, zippath);
		// A failed insert, for instance on an existing _id, makes SQLiteDatabase.insert return -1
		// without throwing, and the result is not checked.
		mDb.insert(TABLENAME, null, cv);
	}
	public void delete(int id){
		String where =ID+"=?";
		String[] wherevalue = {id+""};
		mDb.delete(TABLENAME, where, wherevalue); 
	}
	public Cursor select(int id){
		Cursor mCursor;
		// An id of 0 selects all rows. Otherwise the filter _id=<id> is built by concatenation, so
		// id 5 gives _id=5.
		if(id==0){
			mCursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}else{
			mCursor = mDb.query(TABLENAME, null, ID+"="+id, null, null, null, null);
		}
		
		return mCursor;
	}
}
