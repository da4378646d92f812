/*
 * Keeps Message records (title, body text and extras) in the message table, using the same pattern
 * as GuideDb. Each write opens a writable database, runs one statement in a transaction and closes
 * it. insert and delete report 1 on success or 0 when the statement throws. query turns rows into
 * Message objects.
 */
package com.lx.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lx.app.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDb {
	private SqliteOpenHelper dbHelper;

	public MessageDb(Context context) {
		this.dbHelper = new SqliteOpenHelper(context);
	}

	public int insert(Message msg) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = 1;
		try {
			// id is left null so SQLite assigns it
			db.execSQL("insert into message values(?,?,?,?)", 
					new Object[]{null, msg.getTitle(), msg.getMsg(), msg.getExtras()});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return flag;
	}

	public int delete(Message msg) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = 1;
		try {
			// Rows are matched on the id SQLite assigned at insert, so the Message passed in must
			// carry the id read back by query.
			db.execSQL(
					"delete from message where id = ?",
				    new Object[]{msg.getId()});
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
			db.execSQL("delete from message");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * For example, query("5") selects the row with id 5, while query(null) or query("") returns
	 * the whole table.
	 */
	public List<Message> query(String id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		List<Message> listGuide = new ArrayList<Message>();
		Cursor cursor = null;
		if ((id != null) && (!id.equals("")))
			cursor = db.rawQuery(
					"select * from message where id=?",
					new String[]{ id });
		else {
			cursor = db.rawQuery("select * from message", null);
		}
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			// The body text is stored in the column named message, not msg.
			msg.setMsg(cursor.getString(cursor.getColumnIndex("message")));
			msg.setExtras(cursor.getString(cursor.getColumnIndex("extras")));
			listGuide.add(msg);
		}
		cursor.close();
		db.close();

		if (listGuide.size() == 0)
			Log.e("SQLite", "****表中无数据****");
		return listGuide;
	}
}
