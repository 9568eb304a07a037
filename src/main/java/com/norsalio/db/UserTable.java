/*
 * Keeps user profile rows in the user table, with every value stored as text, through DBManager's
 * shared database handle. insert lets SQLite assign _id by autoincrement, and update and delete
 * then address a row by that _id. The schema also has a u_id column with no constant here, which
 * insert and update leave untouched.
 */
package com.norsalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.DBManager;

public class UserTable{ 
	private final Context context = MyApplication.mAppapplicationContext;
	private SQLiteDatabase mDb;

	public static final String TABLENAME = "user";
	public static final String B_ID = "_id";
	public static final String B_NMAE = "b_name";
	public static final String B_SEX = "b_sex";
	public static final String B_BIRTHDAY = "b_birthday";
	public static final String U_IDENTITY = "u_identity";
	public static final String B_FRIEND = "b_friend";
	public static final String B_COLOR = "b_color";
	public static final String TOYS = "toys"; 
	
	/**
	 * The column order in the schema differs from the order of the constants; inserts name their
	 * columns, so that order does not matter.
	 */
	public  final static String sql = "create table "+"user "+"("
			+ "_id" + " integer primary key autoincrement,"
			+ "u_id"+" text,"
			+ "b_sex" + " text,"
			+ "b_birthday" + " text,"
			+ "u_identity" + " text,"
			+ "b_friend" + " text,"
			+ "b_color"+ " text,"
			+ "b_name"+ " text,"
			+ "toys"+ " text)";

	public UserTable(Context context) {
		this.mDb = DBManager.getInstance().mDb;
	}

	public void insert(String bsex,String bbirthday,String uidentity,
			String bfriend,String bcolor,String bname,String toys) {
		ContentValues cv = new ContentValues();
		cv.put(B_SEX, bsex);
		cv.put(B_BIRTHDAY, bbirthday);
		cv.put(U_IDENTITY, uidentity); 
		cv.put(B_FRIEND, bfriend);
		cv.put(B_COLOR, bcolor);
		cv.put(B_NMAE, bname);
		cv.put(TOYS, toys); 
		mDb.insert(TABLENAME, null, cv);
	}

	/**
	 * Every profile column is rewritten, so passing null for a field clears that stored value
	 * instead of keeping it.
	 */
	public void update(int bid,String bsex,String bbirthday,String uidentity,
			String bfriend,String bcolor,String bname,String toys) {
		String where = B_ID + "=?";
		// The int id is turned into a string for the bound ? argument, e.g. 12 becomes "12".
		String[] wherevalue = { bid+"" };
		ContentValues cv = new ContentValues();
		cv.put(B_ID, bid);
		cv.put(B_SEX, bsex);
		cv.put(B_BIRTHDAY, bbirthday); 
		cv.put(U_IDENTITY, uidentity);
		cv.put(B_FRIEND, bfriend);
		cv.put(B_COLOR, bcolor);
		cv.put(B_NMAE, bname);
		cv.put(TOYS, toys); 
		mDb.update(TABLENAME, cv, where, wherevalue);
	}
	
	public void delete(int bid) {
		String where = B_ID + "=?";
		String[] wherevalue = { bid+"" };
		mDb.delete(TABLENAME, where, wherevalue);
	}

	public Cursor select() { 
		Cursor re = mDb.query(TABLENAME, null, null, null, null, null,null);
		return re;
	}
}
