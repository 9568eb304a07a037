/*
 * Stores the pages of each wikinovel entry in the wikinovelpage table through DBManager's shared
 * handle, one row per page keyed by wid and page number, with image, title, pinyin and sound text.
 * Pages are added one at a time, removed by their own _id, and read back per wid.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class WikinovelPageTable {

	private final Context context = MyApplication.mAppapplicationContext;
	private SQLiteDatabase mDb;

	public static final String TABLENAME = "wikinovelpage";
	public static final String ID = "_id";
	public static final String PAGE = "page";
	public static final String WID = "wid";
	public static final String IMGAE = "image";
	public static final String TITLE = "title";
	public static final String PINYIN = "pinyin";
	public static final String SOUND = "sound";
 
	public static final String sql = "create table " + "wikinovelpage" + "("
			+ "_id" + " integer primary key autoincrement,"
			+ "wid"+" integer,"
			+ "page" + " integer,"
			+ "image" + " text,"
			+ "title" + " text,"
			+ "pinyin" + " text,"
			+ "sound" + " text)";

	public WikinovelPageTable(Context context) {
		this.mDb = DBManager.getInstance().mDb;
	}

	public void insert(int wid,int page, String image, String title, String pinyin,
			String sound){
		ContentValues cv = new ContentValues();
		cv.put(WID, wid);
		cv.put(PAGE, page);
		cv.put(IMGAE, image);
		cv.put(TITLE, title);
		cv.put(PINYIN, pinyin);
		cv.put(SOUND, sound);
		mDb.insert(TABLENAME, null, cv);
	}

	/**
	 * The id here is the page row's own _id, not the wid, so this removes a single page.
	 */
	public void delete(int id) {
		String where = ID + "=?";
		String[] wherevalue = { id + "" };
		mDb.delete(TABLENAME, where, wherevalue);
	}

	public Cursor select(int wid) {
		// Here 0 is not special: select(0) returns only rows with wid 0. No order is requested, so
		// sort by page when order matters.
		Cursor re = mDb.query(TABLENAME, null, WID+ "=" + wid, null, null, null,
				null);
		return re;
	}

}
