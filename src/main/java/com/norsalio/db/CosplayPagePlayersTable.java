/*
 * Stores rows linking a cppid and a pid at a postion in the cosplaypageplayers table, through
 * DBManager's shared database. It offers insert, delete by _id and a query over every row.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class CosplayPagePlayersTable {
	public static final String TABLENAME="cosplaypageplayers";
	public static final String ID="_id";
	public static final String CPPID="cppid";
	public static final String PID="pid";
	public static final String POSTION="postion";

	public static final String sql = "create table " + TABLENAME + "(" + ID
			+ " integer primary key autoincrement," + CPPID
			+ " integer," + PID + " integer," + POSTION + " integer)";
	private final Context context;
	private SQLiteDatabase mDb;

	public CosplayPagePlayersTable(Context context) {
		this.context=MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	/**
	 * The parameter order differs from the column order: the _id comes last here but goes into the
	 * ID column. Callers must supply it, and a repeated id makes the insert fail with -1.
	 */
	public void insert(int cppid,int pid,int postion,int id){
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(CPPID, cppid);
		cv.put(PID, pid);
		cv.put(POSTION, postion);
		mDb.insert(TABLENAME, null, cv);
	}
	public void delete(int id){
		String where =ID+"=?";
		String[] wherevalue = {id+""};
		mDb.delete(TABLENAME, where, wherevalue); 
	}
	public Cursor select(){
		Cursor mCursor;
		mCursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		return mCursor;
	}
}
