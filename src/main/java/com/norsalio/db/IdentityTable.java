/*
 * Keeps identity options as rows of name, position, state and a creation or update time. Insert
 * and update both stamp the current time in yyyy-MM-dd HH:mm:ss form. The database handle comes
 * from DBManager's singleton, and select returns all rows for the caller to read and close.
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

public class IdentityTable {
	public static final String TABLENAME = "identity";
	public static final String ID="_id";
	public static final String NAME = "name";
	public static final String DATE="date";
	public static final String POSTION="postion";
	public static final String STATE="state";
	
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,name text,date text,postion text,state text"+")";
	
	public IdentityTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	public void insert(String name,String postion,String state)
	{
		// The fixed, zero-padded, 24-hour pattern makes text order match time order, unlike
		// FriendTable's locale default.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		ContentValues values = new ContentValues();
		values.put(NAME, name);
		values.put(DATE, simpleDateFormat.format(new Date().getTime()));
		values.put(POSTION, postion);
		values.put(STATE, state);
		
		mDb.insert(TABLENAME, null, values);
	}
	
	public void update(Integer _id,String name,String postion,String state)
	{
		// Rows are matched by _id only; update overwrites all four written columns, so passing
		// null for one sets it to NULL rather than keeping the old value.
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		
		ContentValues values = new ContentValues();
		values.put(ID, _id);
		values.put(NAME, name);
		values.put(DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date().getTime()));
		values.put(POSTION, postion);
		values.put(STATE, state);
		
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
	
}
