/*
 * Stores chat contacts' user names in a single-column SQLite table. saveContactList replaces the
 * whole table in one transaction, while saveContact and deleteContact change single rows.
 * getContactList rebuilds bare User objects from the names. Each call opens the database and
 * closes it again.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地保存的聊天联系人
 */
public class UserDao {
    private static final String DB_NAME = "chat_user.db";
    private static final String TABLE_NAME = "contacts";
    /**
     * This is the only column and also the primary key, so each user name appears at most once.
     */
    private static final String COLUMN_NAME_ID = "username";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DbOpenHelper(context);
    }

    /**
     * 用新的联系人列表替换本地保存的列表
     */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and the inserts run in one transaction: if an insert throws, no success mark
        // is set and endTransaction rolls back, keeping the old list.
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, null, null);
            for (User user : contactList) {
                insert(db, user);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public void saveContact(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insert(db, user);
        db.close();
    }

    /**
     * @return 用户名 -> 联系人
     */
    public Map<String, User> getContactList() {
        Map<String, User> users = new HashMap<String, User>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String username = cursor.getString(0);
            // Only the user name is stored; nick, header and unread count come back empty or zero
            // and must be set by the caller.
            users.put(username, new User(username));
        }
        cursor.close();
        db.close();
        return users;
    }

    public void deleteContact(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{username});
        db.close();
    }

    private void insert(SQLiteDatabase db, User user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, user.getUsername());
        // CONFLICT_REPLACE makes saving an existing name replace its row instead of failing.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        DbOpenHelper(Context context) {
            // Schema version 1; onUpgrade does nothing, so raising the version would leave the
            // existing table unchanged.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
