/*
 * Stores friend choices as rows of name, position, state and a timestamp. Insert adds a row with
 * an autoincrement _id and the current time. Update rewrites a row by _id and refreshes the time.
 * The two select forms return either every row or only those whose postion text matches.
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

public class FriendTable {
	public static final String TABLENAME="friend";
	public static final String ID="_id";
	public static final String NAME="name";
	public static final String DATE="date";
	public static final String POSTION="postion";
	public static final String STATE="state";
	
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,name text,date text,postion text,state text"+")";
	
	public FriendTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	public void insert(String name,String postion,String state)
	{
		// A SimpleDateFormat with no pattern uses the default pattern of the default locale, so
		// the stored date text differs from IdentityTable's fixed pattern and may differ between
		// devices.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat();
		ContentValues values = new ContentValues();
		values.put(NAME, name);
		values.put(DATE, simpleDateFormat.format(new Date().getTime()));
		values.put(POSTION, postion);
		values.put(STATE, state);
		
		mDb.insert(TABLENAME, null, values);
	}
	
	public void update(Integer _id,String name,String postion,String state)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		
		ContentValues values = new ContentValues();
		
		// Putting the same _id back leaves the key unchanged; the where clause alone picks the
		// row, and an unknown _id updates nothing.
		values.put(ID, _id);
		values.put(NAME, name);
		values.put(POSTION, postion);
		values.put(STATE, state);
		values.put(DATE, new SimpleDateFormat().format(new Date().getTime()));
		
		mDb.update(TABLENAME, values, where, wherevalue);
	}
	
	public void delete(int _id)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		mDb.delete(TABLENAME, where, wherevalue);
	}
	
	
	public Cursor select()
	{
		Cursor cursor;
		cursor=mDb.query(TABLENAME, null, null, null, null, null, null);
		
		return cursor;
	}
	
	public Cursor select(String postion)
	{
		Cursor cursor;
		// postion is stored as text, so the match is on the exact string; e.g. "3" finds the row
		// inserted with position "3".
		cursor=mDb.query(TABLENAME, null, "postion=?", new String[]{String.valueOf(postion)}, null, null, null);
		
		return cursor;
	}
	
}
