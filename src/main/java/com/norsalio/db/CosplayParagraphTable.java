/*
 * Wraps the cosplayparagraph SQLite table: the sql string holds its create statement, and insert,
 * delete and select run against the database handle taken from DBManager's singleton when the
 * object is built. Rows are read back by cppid, so all paragraphs sharing one cppid come from a
 * single select call.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class CosplayParagraphTable {
	public static final String TABLENAME = "cosplayparagraph";
	public static final String ID="_id";
	public static final String CPPID = "cppid";
	public static final String IMAGE = "image";
	public static final String SOUND = "sound";
	public static final String CONTENT = "content";
	public static final String PID = "pid";
	public static final String TOTLETIME="totletime";
	private final Context context;
	private SQLiteDatabase mDb;
	
	/**
	 * Table layout; the column names here must match the constants above, because every method
	 * writes and filters by those constants.
	 */
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,cppid integer,image text,sound text,content text,pid integer,totletime text"+")";
	
	public CosplayParagraphTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	/**
	 * Unlike the players table, the caller supplies _id, so an _id already present breaks the
	 * primary key and SQLiteDatabase.insert adds nothing.
	 */
	public void insert(int _id,int cppid,String image,String sound,String content,int pid,int totleTime)
	{
		ContentValues values = new ContentValues();
		
		values.put(ID, _id);
		values.put(CPPID, cppid);
		values.put(IMAGE, image);
		values.put(SOUND, sound);
		values.put(CONTENT, content);
		values.put(PID, pid);
		values.put(TOTLETIME, totleTime);
		
		mDb.insert(TABLENAME, null, values);
	}
	
	public void delete(int _id)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		mDb.delete(TABLENAME, where, wherevalue);
	}
	
	
	public Cursor select(int cppid)
	{
		Cursor cursor;
		// The filter is built as text, e.g. cppid 7 gives the clause cppid=7; the caller owns the
		// returned cursor and must close it.
		cursor=mDb.query(TABLENAME, null,CPPID+"="+cppid, null, null, null, null);
		
		return cursor;
	}
	
}
