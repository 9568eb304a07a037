/*
 * Stores collected items in the collect table. Each row keeps a type id, type name and type logo,
 * an item name and logo, a pid, and a timestamp written at insert or update time. _id comes from
 * the autoincrement, so rows are updated by _id, deleted by name, and listed in full or per pid.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CollectTable {
	public static final String TABLENAME="collect";
	public static final String ID="_id";
	public static final String TYPE_ID="type_id";
	public static final String TYPE_NAME="type_name";
	public static final String TYPE_LOGO="type_logo";
	public static final String NAME="name";
	public static final String LOGO="logo";
	public static final String DATE="date";
	public static final String PID="pid";

	public static final String sql = "create table " + TABLENAME
			+ "(" + ID
			+ " integer primary key autoincrement," + TYPE_ID
			+ " text," + TYPE_NAME + " text," + TYPE_LOGO + " text,"
			+ NAME + " text," + LOGO + " text," + DATE+ " text," +PID+ " text)";



	private final Context context;
	private SQLiteDatabase mDb;

	public CollectTable(Context context) {
		this.context=MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	public void insert(String type_id, String type_name, String type_logo, String name, String logo,String pid){
        ContentValues cv = new ContentValues();
        cv.put(TYPE_ID, type_id);
		cv.put(TYPE_NAME, type_name);
		cv.put(TYPE_LOGO, type_logo);
		cv.put(NAME, name);
		cv.put(LOGO, logo);
		// The date column holds the current time formatted as year-month-day hour:minute:second
		// with a 24-hour clock, so five past nine in the morning is 09:05:00. The default locale
		// and time zone are used.
		cv.put(DATE,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date().getTime()));
		cv.put(PID, pid);
		mDb.insert(TABLENAME, null, cv);
	}
	/**
	 * Rewrites the row with the given _id. type_name, type_logo, name, logo and pid take the new
	 * values and date is reset to the current time, while type_id keeps its stored value.
	 */
	public void update(Integer _id, String type_id, String type_name, String type_logo, String name, String logo,String date,String pid){
	    String where = ID + "=?";
	    String[] wherevalue = { _id+""};  

	    ContentValues cv = new ContentValues();

	    cv.put(ID, _id);
        cv.put(TYPE_NAME, type_name);
	    cv.put(TYPE_LOGO, type_logo);
	    cv.put(NAME, name);
	    cv.put(LOGO, logo);
		cv.put(DATE,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date().getTime()));
		cv.put(PID, pid);
	    mDb.update(TABLENAME, cv, where, wherevalue);
	}
	/**
	 * Removes every row whose name equals the argument, so all duplicates of a name go at once.
	 */
	public void delete(String name){
		String where =NAME+"=?";
		String[] wherevalue = {String.valueOf(name)};  
		mDb.delete(TABLENAME, where, wherevalue); 
	}
	public Cursor select(){
		Cursor mCursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		return mCursor;
	}
	public Cursor select(String pid){
		// pid is bound as a query argument. String.valueOf turns a null pid into the text "null",
		// which then matches only rows that store that text.
		Cursor mCursor = mDb.query(TABLENAME, null, PID+"=?", new String[]{String.valueOf(pid)}, null, null, null);
		return mCursor;
	}
}
