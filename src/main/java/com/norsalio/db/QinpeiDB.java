/*
 * Creates and opens the qinpei.db SQLite file. A single DatabaseHelper is cached in static fields
 * and handed out by getHelper, so every QinpeiDB built from the same application context works on
 * the same helper. Calling open asks that helper for a writable database. On a device that has no
 * file yet, the first such call runs onCreate, which builds the tables, including those PlayTable,
 * RecordTable and the other classes here work on. close closes the shared helper, so it affects
 * every holder of it, not only the instance it is called on.
 */
package com.norsalio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class QinpeiDB {
	public static final String DBNAME = "qinpei.db";
	public static final int VERSION = 1;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;
	private static QinpeiDB qinpe;
	private final Context context;

	public QinpeiDB(Context context) {
		this.context = context;
		// The cast holds because getHelper only ever returns a DatabaseHelper.
		DBHelper = (DatabaseHelper) getHelper(this.context);
	}

	/**
	 * Cache for getHelper; both fields are read and written only inside that synchronized method.
	 */
	private static DatabaseHelper sharedHelper;
	private static Context sharedContext;

	/**
	 * The one helper for qinpei.db, shared by every QinpeiDB and by DBManager, so the file has a
	 * single connection and the schema is created by whichever of them opens it first.
	 */
	public static synchronized SQLiteOpenHelper getHelper(Context context) {
		// Keying on the application context means calls from different components in the same
		// process pass the same object.
		Context app = context.getApplicationContext();
		// The comparison is by reference: a new helper is built on the first call and again only
		// if a different application Context object arrives.
		if (sharedHelper == null || sharedContext != app) {
			sharedHelper = new DatabaseHelper(app);
			sharedContext = app;
		}
		return sharedHelper;
	}

	public QinpeiDB open() throws SQLException {
		// getWritableDatabase creates the file and runs onCreate when it does not exist yet, and
		// throws if the database can't be opened.
		db = DBHelper.getWritableDatabase();
		Log.e("open", "数据库已开启");
		return this;
	}

	public void close() {
		// Closes the helper shared through getHelper, and with it the open database of every
		// QinpeiDB using that helper.
		DBHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when the file is first created; SQLiteOpenHelper wraps it in a
			// transaction, so if one statement fails none of the tables are kept.
			String sql = "create table user (_id integer primary key autoincrement,u_id text,b_sex text,b_birthday text,u_identity text,b_friend text,b_color text,b_name text,toys text)";
			db.execSQL(sql);
			sql = "create table record(_id integer primary key autoincrement,pid text,name text,filename text,time text,date text,url text,type text,rid text,size integer,uid integer,image text)";
			db.execSQL(sql);
			sql = "create table color(_id integer primary key autoincrement,name text,date text,postion text,state text)";
			db.execSQL(sql);
			sql = "create table friend(_id integer primary key autoincrement,name text,date text,postion text,state text)";
			db.execSQL(sql);
			sql = "create table identity(_id integer primary key autoincrement,name text,date text,postion text,state text)";
			db.execSQL(sql);
			sql = "create table collect(_id integer primary key autoincrement,type_id text,type_name text,type_logo text,name text,logo text,date text,pid text)";
			db.execSQL(sql);
			// This and the player statement below match PlayTable.sql and PlayerTable.sql, so a
			// schema change has to be made here as well as in those constants.
			sql = "create table play(_id integer primary key autoincrement,pid text,type text,name text,logo text,date text)";
			db.execSQL(sql);
			sql = "create table player(_id integer, name text,image text,code text,postion text,pid integer)";
			db.execSQL(sql);
			sql = "create table toy(_id integer primary key autoincrement,name text,date text,postion integer,state text)";
			db.execSQL(sql);
			sql = "create table cosplay(_id integer primary key autoincrement,title text,image text,intro text,totaltime integer,fitage integer,fitgender integer,zippath text)";//Cos
			db.execSQL(sql);
			sql = "create table cosplayplayers(_id integer primary key autoincrement,cpid integer,pid integer,postion integer)";//CosPlay人物
			db.execSQL(sql);
			
			sql = "create table Cosplaypage(_id integer primary key autoincrement,cpid integer,page integer,title text,image text,totletime integer)";//CosPlay页
			db.execSQL(sql);
			sql = "create table cosplaypageplayers(_id integer primary key autoincrement,cppid integer,pid integer,postion integer)";//CosPlay页人物
			db.execSQL(sql);
			sql = "create table cosplayparagraph(_id integer primary key autoincrement,cppid integer,image text,sound text,content text,pid integer,totletime text)";
			db.execSQL(sql);
			sql="create table readtogether(_id integer primary key autoincrement,image text,title text,intro text,fitage integer,fitgender integer,zippath text)";
			db.execSQL(sql);
			sql="create table readtogetherpage(_id integer primary key autoincrement,rtid integer,page integer,title text,image text,effectImage text,effectsound text,content text,tips text)";
			db.execSQL(sql);
			sql="create table babysay(_id integer primary key autoincrement,title text,image text,sound text,tips text,fitage integer, fitgender integer,zippath text)";
			db.execSQL(sql);
			sql="create table questionsanswers(_id integer primary key autoincrement,title text,maskimage text,image text,tipssound text,tipstitle text,tipscontent text,fitage text,fitgender text,zippath text)";
			db.execSQL(sql);
			sql="create table wikinovel(_id integer primary key autoincrement,title text,tips text,fitage int,fitgender int,zippath text)";
			db.execSQL(sql);
			sql="create table wikinovelpage(_id integer primary key autoincrement,wid integer,page integer,image text,title text,pinyin text,sound text)";
			db.execSQL(sql);
			sql="create table manuscripts(_id integer primary key autoincrement,title text,image text,fitage integer,fitgender integer,zippath text)";
			db.execSQL(sql);
			sql="create table manuscriptspage(_id integer primary key autoincrement,mid integer,page integer,image text,pagetitle text)";
			db.execSQL(sql);
			sql="create table chants(_id integer primary key autoincrement,title text,totaltime integer,filesize integer,image text,lyrics text,ostsound text,mutesound text,fitage integer,fitgender integer,zippath text)";
			db.execSQL(sql);
			sql="create table learn(_id integer primary key autoincrement,title text,image text,totaltime int,filesize integer,sound text,category integer,fitage integer,fitgender integer,zippath text)";
			db.execSQL(sql);
			sql="create table oldstory(_id integer primary key autoincrement,title text,totaltime int,image text,sound text,fitage integer,fitgender integer,zippath text)";
			db.execSQL(sql);
			sql="create table recoding(_id integer primary key autoincrement,title text,totaltime integer,content text,image text,fitage integer,fitgender integer,zippath text)";
			db.execSQL(sql);
			// This table's statement comes from ResourcesVersionTable instead of a literal, so its
			// schema is defined in that class.
			sql=ResourcesVersionTable.sql;
			db.execSQL(sql);
			sql="create table resourcesContent(_id integer primary key autoincrement,gid integer,pid integer,classify integer,zip text,fileSize integer,state text)";
			db.execSQL(sql);
			Log.e("create", "创建成功");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
