/*
 * Wraps the learn table of titled items with image, sound, duration, file size, category, fit-age,
 * fit-gender and zip path. Instances take the database handle from DBManager's singleton. Insert
 * takes an explicit _id and delete removes by _id. The two select overloads filter by category, by
 * id or by both, with 0 meaning no id filter.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class LearnTable {
	public static final String TABLENAME = "learn";
	public static final String ID="_id";
	public static final String TITLE = "title";
	public static final String IMAGE = "image";
	public static final String TOTALTIME = "totaltime";
	public static final String SOUND = "sound";
	public static final String CATEGORY = "category";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";
	public static final String FILESIZE="filesize";
	
	private final Context context;
	private SQLiteDatabase mDb;
	
	public final static String sql="create table "+TABLENAME+"("+"_id integer primary key autoincrement,title text,image text,totaltime int,filesize integer,sound text,category integer,fitage integer,fitgender integer,zippath text"+")";
	
	public LearnTable(Context context) {
		this.context = MyApplication.mAppapplicationContext;
		mDb=DBManager.getInstance().mDb;
	}
	
	/**
	 * The caller chooses _id; a duplicate violates the primary key, and the row is not added.
	 */
	public void insert(int _id,String title,String image,String sound,int totaltime,int filesize,int category,int fitage,int fitgender,String zippath)
	{
		ContentValues values = new ContentValues();
		values.put(ID, _id);
		values.put(TITLE, title);
		values.put(IMAGE, image);
		values.put(SOUND, sound);
		values.put(TOTALTIME, totaltime);
		values.put(FILESIZE, filesize);
		values.put(CATEGORY, category);
		values.put(FITAGE, fitage);
		values.put(FITGENDER, fitgender);
		values.put(ZIPPATH, zippath);
		
		mDb.insert(TABLENAME, null, values);
	}
	
	public void delete(int _id)
	{
		String where=ID+"=?";
		String[] wherevalue={_id+""};
		mDb.delete(TABLENAME, where, wherevalue);
	}
	
	
	public Cursor select(int categogy,int _id)
	{
		Cursor cursor;
		
		// With _id 0, every row of the category is returned; otherwise both must match, e.g.
		// category 3 and _id 8 build category=3 and _id=8.
		if(_id==0) cursor=mDb.query(TABLENAME, null, CATEGORY+"="+categogy, null, null, null, null);
		else cursor=mDb.query(TABLENAME, null, CATEGORY+"="+categogy+" and "+ID+"="+_id, null, null, null, null);
		
		return cursor;
	}
	
	public Cursor select(int _id)
	{
		Cursor cursor;
		
		// The same 0-means-all rule applies without the category, so select(0) lists the whole
		// table.
		if(_id==0) cursor=mDb.query(TABLENAME, null, null, null, null, null, null);
		else cursor=mDb.query(TABLENAME, null, ID+"="+_id, null, null, null, null);
		
		return cursor;
	}
	
}
