/*
 * Stores player rows, keyed by ids the caller supplies, in the player table. It uses the database
 * handle taken from DBManager when the object is built. insert writes one row, delete removes rows
 * by _id, and select decides which column to match from the size of its argument.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class PlayerTable {
	public static final String TABLENAME="player";
	public static final String NAME="name";
	public static final String IMAGE="image";
	public static final String POSTION="postion";
	public static final String ID="_id";
	public static final String PID="pid";
	public static final String CODE="code";
	/**
	 * _id is a plain integer with no primary key, so inserting the same id twice leaves two rows,
	 * and delete then removes both.
	 */
	public static final String sql="create table player(_id integer, name text,image text,code text,postion text,pid integer)";
	private Context context;
	private SQLiteDatabase mDb;
	public PlayerTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	public void insert(int id,String name,String code,String image,
			String postion,Integer pid) {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(NAME, name);
		cv.put(CODE, code);
		cv.put(IMAGE, image);
		cv.put(POSTION, postion);
		cv.put(PID, pid);
		mDb.insert(TABLENAME, null, cv);
	}

	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
	
	public Cursor select(int pid) {
		Cursor mCursor;
		// Values above 1000 are matched against pid and others against _id: select(1001) returns
		// rows with pid 1001, while select(1000) returns rows with _id 1000.
		if(pid>1000){
			mCursor = mDb.query(TABLENAME, null, PID+"="+pid, null, null, null, null);
		}else{
			mCursor = mDb.query(TABLENAME, null, ID+"="+pid, null, null, null, null);
		}
		return mCursor;
	}
}
