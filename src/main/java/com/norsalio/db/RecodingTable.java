/*
 * Reads and writes entries in the recoding table through the database handle DBManager holds when
 * the object is built. insert stores an entry under a _id the caller chooses, delete removes one
 * by _id, and select returns one entry or, for 0, all of them.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class RecodingTable {
	public static final String TABLENAME="recoding";
	public static final String ID="_id";
	public static final String TITLE="title";
	public static final String TOTALTIME="totaltime";
	public static final String CONTENT="content";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";
	public static final String IMAGE="image";
	public static final String sql="create table recoding(_id integer primary key autoincrement,title text,totaltime integer,content text,image text,fitage integer,fitgender integer,zippath text)";
	private Context context;
	private SQLiteDatabase mDb;
	public RecodingTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	/**
	 * The arguments come in a different order from the columns (image before totaltime), so
	 * callers must follow this signature, not the create statement. A duplicate id makes the
	 * insert return -1 and keeps the existing row.
	 */
	public void insert(int id,String title,String image,int totaltime,String content,int fitage,int fitgender,String zippath){
		ContentValues cv=new ContentValues();
		cv.put(ID, id);
		cv.put(TITLE, title);
		cv.put(TOTALTIME, totaltime);
		cv.put(CONTENT, content);
		cv.put(IMAGE, image);
		cv.put(FITAGE, fitage);
		cv.put(FITGENDER, fitgender);
		cv.put(ZIPPATH, zippath);
		mDb.insert(TABLENAME, null, cv);
	}
	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
	public Cursor select(int id) {
		Cursor cursor;
		// select(0) returns every row; select(7) returns the row with _id 7, if there is one.
		if(id==0){
			cursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}
		else{
			cursor = mDb.query(TABLENAME, null, ID+"="+id, null, null, null, null);
		}
		return cursor;
	}
}
