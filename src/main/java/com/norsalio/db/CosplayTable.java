/*
 * Wraps the cosplay table of titled entries with image, intro, timing, fit-age, fit-gender and zip
 * path columns. Each instance borrows the database handle from DBManager's singleton. Insert takes
 * an explicit _id, and select either lists all rows or fetches one, depending on the id passed.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class CosplayTable {
	public static final String TABLENAME = "cosplay";
	public static final String ID="_id";
	public static final String TITLE = "title";
	public static final String IMAGE = "image";
	public static final String INTRO = "intro";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String TOTALTIME="totaltime";
	public static final String ZIPPATH="zippath";
	
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,title text,image text,intro text,totaltime integer,fitage integer,fitgender integer,zippath text"+")";
	
	public CosplayTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	/**
	 * The parameter toltaltime lands in the totaltime column; a repeated _id breaks the primary
	 * key, and SQLiteDatabase.insert then adds nothing.
	 */
	public void insert(int _id,String title,String image,String intro,int toltaltime,int fitage,int fitgender,String zippath)
	{
		ContentValues values = new ContentValues();
		
		values.put(ID, _id);
		values.put(TITLE, title);
		values.put(IMAGE, image);
		values.put(INTRO, intro);
		values.put(TOTALTIME, toltaltime);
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
		// An _id of 0 means all rows, since autoincrement ids start at 1; any other value, say 12,
		// gives the clause _id=12 and at most one row.
		if(_id==0) cursor=mDb.query(TABLENAME, null, null, null, null, null, null);
		else cursor=mDb.query(TABLENAME, null, ID+"="+_id, null, null, null, null);
		
		return cursor;
	}
	
}
