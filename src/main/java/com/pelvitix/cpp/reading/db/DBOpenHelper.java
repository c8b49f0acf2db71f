/*
 * Opens the app's SQLite database at schema version 2 and shares it through a process-wide
 * singleton. The private constructor also sets the static execQ. Its pdo methods fetch a readable
 * or writable database on every call and pass straight through to query, update, delete and
 * insert. find is findAll capped at one row. onCreate builds the tables from DBCreateTables, and
 * onUpgrade applies the DBUpdateCategory statements.
 */
package com.pelvitix.cpp.reading.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "love_db.db";
	private static final int version=2;
	
	public static DBOpenHelper dbHandle = null;
	/**
	 * Set only by the private constructor, so it stays null until newInstance has created the
	 * singleton; the public constructor leaves it alone.
	 */
	public static pdo execQ = null;
	
	/**
	 * 单例模式创建
	 * @param context
	 */
	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, version);
		execQ = new pdo();
	}

	/**
	 * Not synchronized; the first context passed is kept and later ones are ignored.
	 */
	public static DBOpenHelper newInstance(Context context) {
		if (dbHandle == null) {
			dbHandle = new DBOpenHelper(context);
		}
		return dbHandle;
	}

	/**
	 * Creates a helper for any name and version without setting dbHandle or execQ.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs every statement from the DBCreateTables table list once, on the first open of a new
		// database.
		for (String table : DBCreateTables.createTables) {
			db.execSQL(table);
		}
	}
	
	
	private SQLiteDatabase read() {
		return this.getReadableDatabase();
	}

	private SQLiteDatabase write() {
		return this.getWritableDatabase();
	}
	
	public void execute(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}
	
	public void executeSqlVsW(String sql) {
		SQLiteDatabase db = this.write();
		db.execSQL(sql);
	}

	public class pdo {

		/**
		 * Returns an open cursor that the caller must close; the having clause is always null.
		 */
		public  Cursor findAll(String tb_name, String[] select,
				String condition, String[] params, String group, String order,
				String limit) {
			SQLiteDatabase db = read();
			Cursor cursor = db.query(tb_name, select, condition, params, group,
					null, order, limit);
			return cursor;
		}

		public  Cursor find(String tb_name, String[] select,
				String condition, String[] params, String group, String order) {
			return findAll(tb_name, select, condition, params, group, order, "1");
		}

		public  int update(String tb_name, ContentValues cv,
				String condition, String[] params) {
			SQLiteDatabase db = write();
			int affect = db.update(tb_name, cv, condition, params);
			return affect;
		}

		public  int delete(String tb_name, String condtion, String[] params) {
			SQLiteDatabase db = write();
			int affect = db.delete(tb_name, condtion, params);
			return affect;
		}

		public  long insert(String tb_name, ContentValues cv) {
			
				SQLiteDatabase db = write();
				long insert = db.insert(tb_name, null, cv);
				return insert;
			
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("new version", newVersion+"");
		Log.e("oldVersion", oldVersion+"");
		for(String addCate:DBUpdateCategory.updateSecter){
			db.execSQL(addCate);
		}
	}
	public  String getDate(){
		// Today's date with a four-digit year, then month and day; used for the ctime and utime
		// columns.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}

}
