/*
 * Holds manuscript pages: each row ties a mid to a page number, image and page title. Insert lets
 * autoincrement assign _id, and select returns every page of one mid for the caller to iterate and
 * close.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class ManuscriptsPageTable {
	public static final String TABLENAME = "manuscriptspage";
	public static final String ID = "_id";
	public static final String MID = "mid";
	public static final String PAGE = "page";
	public static final String IMAGE = "image";
	public static final String PAGETITLE = "pagetitle";
	
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,mid integer,page integer,image text,pagetitle text"+")";
	
	public ManuscriptsPageTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	public void insert(int mid,int page,String image,String pagetitle)
	{
		ContentValues values = new ContentValues();
		values.put(MID, mid);
		// ContentValues keys columns by name, so putting image before page does not change the
		// row.
		values.put(IMAGE, image);
		values.put(PAGE, page);
		values.put(PAGETITLE, pagetitle);
		
		mDb.insert(TABLENAME, null, values);
	}
	
	public void delete(int _id)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		mDb.delete(TABLENAME, where, wherevalue);
	}
	
	
	public Cursor select(int mid)
	{
		Cursor cursor;
		// With no ORDER BY, pages come back in SQLite's default order rather than sorted by page.
		cursor=mDb.query(TABLENAME, null, MID+"="+mid, null, null, null, null);
		
		return cursor;
	}
	
}
