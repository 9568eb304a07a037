/*
 * Keeps rows of name, postion and state text in the color table, each stamped with the current
 * time when inserted or updated. Rows get their _id from the autoincrement, are updated or deleted
 * by _id, and are read either all at once or by postion.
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

public class ColorTable {
	public static final String TABLENAME="color";
	public static final String ID="_id";
	public static final String NAME="name";
	public static final String DATE="date";
	public static final String POSTION="postion";
	public static final String STATE="state";
	public static final String sql = "create table " + TABLENAME + "(" + ID
			+ " integer primary key autoincrement," + NAME + " text,"
			+ DATE + " text," + POSTION + " text," + STATE + " text)";
	private final Context context;
	private SQLiteDatabase mDb;

	public ColorTable(Context context) {
		this.context=MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	public void insert(String name, String postion,String state){
		ContentValues cv = new ContentValues();
		cv.put(NAME, name);
		cv.put(POSTION, postion);
		cv.put(DATE,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date().getTime()));
		cv.put(STATE, state);
		mDb.insert(TABLENAME, null, cv);
	}
	/**
	 * Changes postion and state for the given _id and resets date to now, leaving name unchanged.
	 * If no row matches, nothing is written.
	 */
	public void update(Integer _id,String postion,String state){
	    String where = ID + "=?";
	    String[] wherevalue = { _id+""};
	    ContentValues cv = new ContentValues();
	    cv.put(ID, _id);
	    cv.put(POSTION, postion);
		cv.put(STATE, state);
		cv.put(DATE,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date().getTime()));
		mDb.update(TABLENAME, cv, where, wherevalue);
	}
	public void delete(int id){
		String where =ID+"=?";
		String[] wherevalue = {id+""};  
		mDb.delete(TABLENAME, where, wherevalue); 
	}
	public Cursor select(){
		Cursor mCursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		return mCursor;
	}
	/**
	 * Filters on postion, not _id, and can return several rows.
	 */
	public Cursor select(String postion){
		// The value is bound rather than concatenated, and a null postion becomes the text "null"
		// through String.valueOf.
		Cursor mCursor = mDb.query(TABLENAME, null, "postion=?", new String[]{String.valueOf(postion)}, null, null, null);
		return mCursor;
	}
}
