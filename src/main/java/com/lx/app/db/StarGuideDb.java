/*
 * Saves and loads StarGuide rows in the STARGUIDE table; each row pairs a starGuideId with a
 * guide's nickname, guideId and logo path. It uses the same pattern as GuideDb: each write opens a
 * writable database, runs one statement in a transaction and closes it, returning 1 on success and
 * 0 on an exception. query maps rows back to StarGuide objects.
 */
package com.lx.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lx.app.model.StarGuide;

import java.util.ArrayList;
import java.util.List;

public class StarGuideDb {
	private SqliteOpenHelper dbHelper;

	public StarGuideDb(Context context) {
		this.dbHelper = new SqliteOpenHelper(context);
	}

	public int insert(StarGuide starGuide) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = 1;
		try {
			// The values follow the column order of STARCREATETABLE: starGuideId, guideNickName,
			// guideId, logoPicPath.
			db.execSQL("insert into STARGUIDE values(?, ?, ?, ?)", 
					new Object[]{starGuide.getStarGuideId(), starGuide.getGuideNickName(), starGuide.getGuideId(), starGuide.getLogoPicPath()});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return flag;
	}

	public int delete(StarGuide starGuide) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = 1;
		try {
			// Deletes every row with this starGuideId. An id that matches no row removes nothing
			// and still returns 1.
			db.execSQL(
					"delete from STARGUIDE where starGuideId = ?",
				    new Object[]{starGuide.getStarGuideId()});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return flag;
	}

	public void deleteAll() {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from STARGUIDE");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// A failure here is only printed: the transaction rolls back and the caller gets no
			// sign of it.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	public List<StarGuide> query(String id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		List<StarGuide> listStarGuide = new ArrayList<StarGuide>();
		Cursor cursor = null;
		if ((id != null) && (!id.equals("")))
			cursor = db.rawQuery(
					"select * from STARGUIDE where starGuideId=?",
					new String[]{ id });
		else {
			cursor = db.rawQuery("select * from STARGUIDE", null);
		}
		while (cursor.moveToNext()) {
			StarGuide starGuide = new StarGuide();
			starGuide.setStarGuideId(cursor.getInt(cursor.getColumnIndex("starGuideId")));
			starGuide.setGuideNickName(cursor.getString(cursor.getColumnIndex("guideNickName")));
			starGuide.setGuideId(cursor.getInt(cursor.getColumnIndex("guideId")));
			starGuide.setLogoPicPath(cursor.getString(cursor.getColumnIndex("logoPicPath")));
			listStarGuide.add(starGuide);
		}
		cursor.close();
		db.close();

		if (listStarGuide.size() == 0)
			Log.e("SQLite", "****表中无数据****");
		return listStarGuide;
	}
}
