/*
 * Stores toy rows with a name, position and state in the toy table through DBManager's shared
 * database handle. Each insert or update also stamps the date column with the current time, so the
 * column records the last write rather than the creation time. Reads come back as Cursors over all
 * rows or over one position.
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

public class ToyTable{
	private final Context context = MyApplication.mAppapplicationContext;
	private SQLiteDatabase mDb;

	public static final String TABLENAME = "toy";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String DATE = "date";
	public static final String POSTION = "postion";
	public static final String STATE = "state";
 
	public  final static String sql = "create table "+"toy"+"("
			+ "_id" + " integer primary key autoincrement,"
			+ "name" + " text,"
			+ "date" + " text,"
			+ "postion" + " integer,"
			+ "state" + " text)";

	public ToyTable(Context context) {
		this.mDb = DBManager.getInstance().mDb;
	}

	public void insert(String name, String postion, String state) {

		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// SimpleDateFormat() uses the default locale's short date-time pattern, so the stored text
		// depends on the device locale.
		cv.put("date",
				new SimpleDateFormat().format(new Date().getTime()));
		cv.put("postion", postion);
		cv.put("state", state);
		mDb.insert(TABLENAME, null, cv);

	}

	public void update(Integer _id, String name, String postion, String state) {
		String where = ID + "=?";
		String[] wherevalue = { _id+"" };
		ContentValues cv = new ContentValues();
		// Putting _id with the same value it is matched on leaves the row's key unchanged; if no
		// row has that id, nothing is written.
		cv.put(ID, _id);
		cv.put(NAME, name);
		cv.put(DATE,
				new SimpleDateFormat().format(new Date().getTime()));
		cv.put(POSTION, postion);
		cv.put(STATE, state);
		mDb.update(TABLENAME, cv, where, wherevalue);
	}

	public Cursor select() {
		Cursor re = null;
		re = mDb.query(TABLENAME, null, null, null, null, null, null);
		return re;
	}
	
	public Cursor select(String postion) {
		Cursor re = null;
		// The position is bound as text; since the column has integer affinity, SQLite converts a
		// numeric string such as "3" before comparing.
		re = mDb.query(TABLENAME, null, "postion=?",
				new String[] { String.valueOf(postion) },
				null, null, null );
		return re;
	}
}
