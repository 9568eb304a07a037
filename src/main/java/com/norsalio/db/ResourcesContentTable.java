/*
 * Tracks rows in the resourcesContent table, each tied to a gid and a pid and carrying a zip path,
 * a size and a state text. It works through the handle DBManager holds when the object is built.
 * insert adds a row, update sets the state for a pid, and delete removes a row by _id. Two select
 * methods filter by gid or by pid.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class ResourcesContentTable {
	public static final String TABLENAME="resourcesContent";
	public static final String ID="_id";
	public static final String GID="gid";
	public static final String PID="pid";
	public static final String CLASSIFY="classify";
	public static final String FILESIZE="fileSize";
	public static final String ZIP="zip";
	public static final String STATE="state";
	public static final String sql="create table resourcesContent(_id integer primary key autoincrement,gid integer,pid integer,classify integer,zip text,fileSize integer,state text)";
	private Context context;
	private SQLiteDatabase mDb;
	public ResourcesContentTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	public void insert(int gid,int pid,int classify,String zip,int filesize,String state){
		ContentValues cv=new ContentValues();
		cv.put(GID, gid);
		cv.put(PID, pid);
		cv.put(CLASSIFY, classify);
		cv.put(ZIP, zip);
		cv.put(FILESIZE, filesize);
		cv.put(STATE, state);
		mDb.insert(TABLENAME, null, cv);
	}
	public void update(int pid,String state) {
		// Every row sharing this pid gets the new state. pid is written back unchanged, and zip,
		// size, gid and classify keep their values.
		String[] wherevalue = { pid + "" };
		String whereClause = PID + "=?";
		ContentValues cv = new ContentValues();

		cv.put(PID, pid);
		cv.put(STATE, state);
		mDb.update(TABLENAME, cv, whereClause, wherevalue);
	}
	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
	
	public Cursor select(int gid) {
		Cursor cursor;
		// A gid of 0 returns every row; other values match gid, so select(3) gives every row with
		// gid 3.
		if(gid==0){
			cursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}
		else{
			cursor = mDb.query(TABLENAME, null, GID+"="+gid, null, null, null, null);
		}
		return cursor;
	}
	
	public Cursor selectcontent(int pid) {
		Cursor cursor;
		// Uses the same rule keyed on pid: selectcontent(0) returns all rows, and any other value
		// returns only rows with that pid.
		if(pid==0){
			cursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}
		else{
			cursor = mDb.query(TABLENAME, null, PID+"="+pid, null, null, null, null);
		}
		return cursor;
	}

}
