/*
 * Defines the schema of the android.lx database. onCreate makes the GUIDE, STARGUIDE and message
 * tables, and onUpgrade drops all three and recreates them, so every stored row is lost whenever
 * VERSION rises.
 */
package com.lx.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteOpenHelper extends SQLiteOpenHelper {

	public static final String TABLENAME = "GUIDE";
	public static final String DBNAME = "android.lx";
	public static final String STARTABLENAME = "STARGUIDE";
	public static final String MESSAGETABLENAME = "message";
	
	/**
	 * Setting this above the version already stored on a device makes the next open call
	 * onUpgrade, which wipes all three tables.
	 */
	public static final int VERSION = 3;
	public static final String CREATETABLE = "create table GUIDE (guideId string,nickname string,logoPicPath string,"
											+"signature string,sex string,isHaveGuidIdCard string,areaCode string,price double,city string)";
	public static final String STARCREATETABLE = "create table STARGUIDE (starGuideId string,guideNickName string,guideId string,logoPicPath string)";
	public static final String MESSAGETABLE = "create table message (id INTEGER PRIMARY KEY,title string,message string,extras string)";

	public SqliteOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATETABLE);
		db.execSQL(STARCREATETABLE);
		db.execSQL(MESSAGETABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The drops must run before onCreate, because create table fails while a table of that
		// name still exists.
		deleteDB(db);
		onCreate(db);
	}

	private void deleteDB(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + TABLENAME);
		db.execSQL("drop table if exists " + STARTABLENAME);
		db.execSQL("drop table if exists " + MESSAGETABLENAME);
	}
}
