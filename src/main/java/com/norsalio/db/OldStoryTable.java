/*
 * Wraps the oldstory table of stories with title, duration, image, sound, fit-age, fit-gender and
 * zip path. Each instance takes the database handle from DBManager's singleton. Insert writes a
 * caller-given _id, delete removes by _id, and select returns all stories or one.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class OldStoryTable {
	public static final String TABLENAME = "oldstory";
	public static final String ID="_id";
	public static final String TITLE = "title";
	public static final String TOTALTIME = "totaltime";
	public static final String IMAGE = "image";
	public static final String SOUND = "sound";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";
	
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,title text,totaltime int,image text,sound text,fitage integer,fitgender integer,zippath text"+")";
	
	public OldStoryTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	/**
	 * The parameter order differs from the column order: totle_time comes second and lands in
	 * totaltime, so callers must pass the duration before the title.
	 */
	public void insert(int _id,int totle_time,String title,String image,String sound,int fitage,int fitgender,String zippath)
	{
		ContentValues values = new ContentValues();
		values.put(ID, _id);
		values.put(TOTALTIME, totle_time);
		values.put(TITLE, title);
		values.put(IMAGE, image);
		values.put(SOUND, sound);
		values.put(FITAGE, fitage);
		values.put(FITGENDER, fitgender);
		values.put(ZIPPATH, zippath);
		mDb.insert(TABLENAME, null, values);
	}
	
	public void delete(int _id)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		mDb.delete(TABLENAME, where, wherevalue);
	}
	
	
	public Cursor select(int _id)
	{
		Cursor cursor;
		// An id of 0 selects every story; any other id, e.g. 9, builds _id=9 and returns at most
		// one row.
		if(_id==0) cursor=mDb.query(TABLENAME, null, null, null, null, null, null);
		else cursor=mDb.query(TABLENAME, null, ID+"="+_id, null, null, null, null);
		
		return cursor;
	}
	
}
