/*
 * Keeps a log of items in the play table, stamping each row with the time it was written. The
 * constructor takes the database handle held by DBManager, and every method then works on that
 * handle. insert and update fill a ContentValues and stamp the date column, delete removes one row
 * by _id, and select returns a Cursor over all rows or over those for one pid. The caller owns
 * each returned Cursor and must close it.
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

public class PlayTable {
	public static String TABLENAME = "play";
	public static String ID = "_id";
	public static String PID = "pid";
	public static String TYPE = "type";
	public static String NAME = "name";
	public static String LOGO = "logo";
	public static String DATE = "date";
	/**
	 * Matches the play statement in QinpeiDB's onCreate, which is the one run when the file is
	 * created, so a change here alone does not alter the table.
	 */
	public static final String sql = "create table play(_id integer primary key autoincrement,pid text,type text,name text,logo text,date text)";
	private Context context;
	private SQLiteDatabase mDb;
	public PlayTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	public void insert(String pid,String type,String name,String path) {
		ContentValues cv = new ContentValues();
		cv.put(PID, pid);
		cv.put(TYPE, type);
		cv.put(NAME, name);
		cv.put(LOGO, path);
		// The pattern gives fixed-width, zero-padded fields in the device's default time zone, so
		// sorting the date column as strings follows time order.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date();
		String dateStr = mFormat.format(date.getTime());//当前系统时间
		cv.put(DATE, dateStr);
		mDb.insert(TABLENAME, null, cv);
	}

	public void update(int id,String pid,String type,String name,String path) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		ContentValues cv = new ContentValues();

		// _id is written back with the same value it is matched on, so the row keeps its key.
		cv.put(ID, id);
		cv.put(PID, pid);
		cv.put(TYPE, type);
		cv.put(NAME, name);
		cv.put(LOGO, path);
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date();
		String dateStr = mFormat.format(date.getTime());//当前系统时间
		cv.put(DATE, dateStr);
		mDb.update(TABLENAME, cv, whereClause, wherevalue);
	}

	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
	
	public Cursor select(String pid) {
		Cursor mCursor;
		// A pid of "0" means all rows; any other value is bound as an argument and compared to the
		// text pid column. A null pid throws NullPointerException here.
		if(pid.equals("0")){
			mCursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}else{
			mCursor = mDb.query(TABLENAME, null, PID+"=?", new String[] { pid }, null, null, null);
		}
		
		
		return mCursor;
	}
}
