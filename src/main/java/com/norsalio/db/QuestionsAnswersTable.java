/*
 * Reads and writes question-and-answer entries in the questionsanswers table through the database
 * handle taken from DBManager when the object is built. insert stores one entry under a _id the
 * caller gives, delete removes it by _id, and select returns either one entry or all of them.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class QuestionsAnswersTable {
	public static final String TABLENAME="questionsanswers";
	public static final String ID="_id";
	public static final String IMAGE="image";
	public static final String TITLE="title";
	public static final String FITAGE="fitage";
	public static final String FITGENDER="fitgender";
	public static final String ZIPPATH="zippath";
	public static final String TIPSTITLE="tipstitle";
	public static final String TIPSCONTENT="tipscontent";
	public static final String TIPSSOUND="tipssound";
	public static final String MASKIMAGE="maskimage";
	/**
	 * fitage and fitgender are text columns, so SQLite's column affinity stores the int values
	 * that insert passes as text.
	 */
	public static final String sql="create table questionsanswers(_id integer primary key autoincrement,title text,maskimage text,image text,tipssound text,tipstitle text,tipscontent text,fitage text,fitgender text,zippath text)";
	private Context context;
	private SQLiteDatabase mDb;
	public QuestionsAnswersTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	public void insert(int id,String title,String maskimage,String image,String tipssound,String tipstitle,String tipscontent
			,int fitage,int fitgender,String zippath){
		ContentValues cv=new ContentValues();
		// _id is the primary key, so inserting an id that is already present makes
		// SQLiteDatabase.insert fail and return -1 without throwing, and the old row stays in
		// place.
		cv.put(ID, id);
		cv.put(TITLE, title);
		cv.put(MASKIMAGE, maskimage);
		cv.put(IMAGE, image);
		cv.put(TIPSSOUND, tipssound);
		cv.put(TIPSTITLE, tipstitle);
		cv.put(TIPSCONTENT, tipscontent);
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
		// An id of 0 returns every row; any other value is matched against _id.
		if(id==0){
			cursor = mDb.query(TABLENAME, null, null, null, null, null, null);
		}
		else{
			cursor = mDb.query(TABLENAME, null, ID+"="+id, null, null, null, null);
		}
		return cursor;
	}
}
