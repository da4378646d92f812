/*
 * Stores and reads guide rows in the GUIDE table through a SqliteOpenHelper created per instance.
 * Each write method opens a writable database, runs one statement inside a transaction and closes
 * the database, so the methods need no setup or call order. query opens a readable database and
 * maps each row back to a Guide. insert and delete return 1 when the statement runs and 0 when it
 * throws.
 */
package com.lx.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lx.app.model.Guide;

import java.util.ArrayList;
import java.util.List;

public class GuideDb {
	private SqliteOpenHelper dbHelper;

	public GuideDb(Context context) {
		this.dbHelper = new SqliteOpenHelper(context);
	}

	public int insert(Guide guide) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = 1;
		try {
			// This positional insert works only while the nine values match the column order of
			// CREATETABLE in SqliteOpenHelper: guideId, nickname, logoPicPath, signature, sex,
			// isHaveGuidIdCard, areaCode, price, city.
			db.execSQL("insert into GUIDE values(?, ?, ?, ?,?,?,?,?,?)", 
					new Object[]{guide.getGuideId(), guide.getNickName(), guide.getLogoPicPath(), guide.getSignature(), guide.getSex(), guide.getIsHaveGuidIdCard(),guide.getAreaCode(),guide.getPrice(),guide.getCity()});

			// If the transaction is not marked successful here, endTransaction in the finally
			// block rolls the insert back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return flag;
	}

	public int delete(Guide guide) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = 1;
		try {
			db.execSQL(
					"delete from GUIDE where guideId = ?",
				    new Object[]{guide.getGuideId()});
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
			db.execSQL("delete from GUIDE");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * A null or empty id returns every row; any other id returns only rows whose guideId equals
	 * that text.
	 */
	public List<Guide> query(String id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		List<Guide> listGuide = new ArrayList<Guide>();
		Cursor cursor = null;
		if ((id != null) && (!id.equals("")))
			cursor = db.rawQuery(
					"select * from GUIDE where guideId=?",
					new String[]{ id });
		else {
			cursor = db.rawQuery("select * from GUIDE", null);
		}
		while (cursor.moveToNext()) {
			Guide guide = new Guide();
			guide.setGuideId(cursor.getInt(cursor.getColumnIndex("guideId")));
			guide.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
			guide.setLogoPicPath(cursor.getString(cursor.getColumnIndex("logoPicPath")));
			guide.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
			
			guide.setSex(cursor.getString(cursor.getColumnIndex("sex")));
			guide.setIsHaveGuidIdCard(cursor.getString(cursor.getColumnIndex("isHaveGuidIdCard")));
			guide.setAreaCode(cursor.getString(cursor.getColumnIndex("areaCode")));
			guide.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
			guide.setCity(cursor.getString(cursor.getColumnIndex("city")));
			listGuide.add(guide);
		}
		cursor.close();
		db.close();

		// An empty result is logged as an error but still returned as an empty list, never as
		// null.
		if (listGuide.size() == 0)
			Log.e("SQLite", "****表中无数据****");
		return listGuide;
	}
}
