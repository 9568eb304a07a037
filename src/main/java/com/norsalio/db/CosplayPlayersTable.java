/*
 * Wraps the cosplayplayers table, where each row links a cpid to a pid at a given postion. The
 * database handle comes from DBManager's singleton at construction, and select returns every row
 * unfiltered.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class CosplayPlayersTable {
	public static final String TABLENAME = "cosplayplayers";
	public static final String ID="_id";
	public static final String CPID = "cpid";
	public static final String PID = "pid";
	public static final String POSTION = "postion";
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,cpid integer,pid integer,postion integer"+")";
	
	public CosplayPlayersTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	/**
	 * Autoincrement assigns _id.
	 */
	public void insert(int cpid,int pid,int postion)
	{
		ContentValues values = new ContentValues();
		
		values.put(CPID, cpid);
		values.put(PID, pid);
		values.put(POSTION, postion);
		
		mDb.insert(TABLENAME, null, values);
	}
	
	/**
	 * Deletes by the autoincrement _id, not by cpid or pid, so a caller must first read the row's
	 * _id from a select cursor.
	 */
	public void delete(int _id)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		mDb.delete(TABLENAME, where, wherevalue);
	}
	
	
	public Cursor select()
	{
		Cursor cursor;
		// With no where clause or order, all rows come back in SQLite's default order, and the
		// caller closes the cursor.
		cursor=mDb.query(TABLENAME, null, null, null, null, null, null);
		
		return cursor;
	}
	
}
