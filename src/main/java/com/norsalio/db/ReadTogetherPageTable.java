/*
 * Keeps pages in the readtogetherpage table, grouping them by the rtid column. The constructor
 * takes the database handle from DBManager. insert adds a page, delete removes one page by _id,
 * and select returns all pages for one rtid.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class ReadTogetherPageTable {
	public static final String TABLENAME="readtogetherpage";
	public static final String ID="_id";
	public static final String RTID="rtid";
	public static final String PAGE="page";
	public static final String TITLE="title";
	public static final String IMAGE="image";
	public static final String EFFECTIMAGE="effectImage";
	public static final String EFFECTSOUND="effectsound";
	public static final String CONTENT="content";
	public static final String TIPS="tips";
	public static final String sql="create table readtogetherpage(_id integer primary key autoincrement,rtid integer,page integer,title text,image text,effectImage text,effectsound text,content text,tips text)";
	private Context context;
	private SQLiteDatabase mDb;
	public ReadTogetherPageTable(Context context){
		this.context=MyApplication.mAppapplicationContext;
		mDb = DBManager.getInstance().mDb;
	}
	public void insert(int rtid,int page,String title,String image,String effectImage,String effectsound,String content,String tips){
		// _id is left out, so SQLite assigns it; a caller that needs to delete a single page must
		// read its _id back through select.
		ContentValues cv=new ContentValues();
		cv.put(RTID, rtid);
		cv.put(PAGE, page);
		cv.put(TITLE, title);
		cv.put(IMAGE, image);
		cv.put(EFFECTIMAGE, effectImage);
		cv.put(EFFECTSOUND, effectsound);
		cv.put(CONTENT, content);
		cv.put(TIPS, tips);
		mDb.insert(TABLENAME, null, cv);
	}
	public void delete(int id) {
		String[] wherevalue = { id + "" };
		String whereClause = ID + "=?";
		mDb.delete(TABLENAME, whereClause, wherevalue);
	}
	public Cursor select(int rtid) {
		Cursor cursor;
		// Unlike ReadTogetherTable.select, 0 is not a wildcard here: it matches only pages whose
		// rtid is 0. No ORDER BY is given, so a caller that needs page order must sort by the page
		// column itself.
		cursor = mDb.query(TABLENAME, null, RTID+"="+rtid, null, null, null, null);
		return cursor;
	}
}
