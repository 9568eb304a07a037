/*
 * Stores read-together items in the readtogether table through the database handle DBManager holds
 * when the object is built. insert writes one item under the caller's _id, delete removes it by
 * _id, and select returns one item or all of them.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class ReadTogetherTable {
	public static final String TABLENAME="readtogether";
	public static final String ID="_id";
	public static final String TITLE="title";
	public static final String INTRO="intro";
	public static final String IMAGE="image";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";
	public static final String sql="create table readtogether(_id integer primary key autoincrement,image text,title text,intro text,fitage integer,fitgender integer,zippath text)";
	private Context context;
	private SQLiteDatabase mDb;
	public ReadTogetherTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	public void insert(int id,String image,String title,String intro,int fitage,int fitgender,String zippath){
		// Columns are set by name, so their order here may differ from the create statement. An
		// _id that is already present makes insert return -1 and keeps the old row.
		ContentValues cv=new ContentValues();
		cv.put(ID, id);
		cv.put(IMAGE, image);
		cv.put(TITLE, title);
		cv.put(INTRO, intro);
		cv.put(FITAGE, fitage);
		cv.put(FITGENDER, fitgender);
		cv.put(ZIPPATH, zippath);
		mDb.insert(TABLENAME, null, cv);
	}
	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
	public Cursor select(int id) {
		Cursor cursor;
		// 0 selects all rows; any other value is matched against the primary key, so select(5)
		// returns at most one row.
		if(id==0){
			cursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}
		else{
			cursor = mDb.query(TABLENAME, null, ID+"="+id, null, null, null, null);
		}
		return cursor;
	}
}
