// Working replacement for xUtils 2's DbUtils: only the members this app calls; real SQLite through
// android.database.sqlite. An entity class maps to the table named as the class's simple name
// (Province, City, District, UserDetail); its columns are its fields of plain types (String, numbers,
// booleans, Date as milliseconds), named as the fields; a field "id" is the primary key (a numeric id
// left 0 is numbered by SQLite). Reading fills the fields that have a column of the same name, so an
// existing database file can be opened.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    /** One open database per file, shared by every caller. */
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** A database in the app's databases directory. */
    public static DbUtils create(Context context, String dbName) {
        return create(context.getDatabasePath(dbName));
    }

    /** The database file dbDir/dbName (opened if it exists, created otherwise). */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(new File(dbDir, dbName));
    }

    private static synchronized DbUtils create(File file) {
        String path = file.getAbsolutePath();
        DbUtils dbUtils = OPEN.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            file.getParentFile().mkdirs();
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            OPEN.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** Every row of the entity's table; empty when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, null);
    }

    /** The first row selected, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> list = query(selector, "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** Rows in the entity's table; 0 when the table does not exist yet. */
    public long count(Class<?> entityType) throws DbException {
        try {
            String table = entityType.getSimpleName();
            return tableExists(table) ? DatabaseUtils.queryNumEntries(db, table) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Inserts every entity (creating the table first if needed), in one transaction. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Class<?> type = entities.get(0).getClass();
        List<Field> fields = columns(type);
        try {
            db.beginTransaction();
            try {
                createTableIfNeeded(type, fields);
                for (Object entity : entities) {
                    db.insertOrThrow(type.getSimpleName(), null, values(entity, fields));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the rows with the ids of these entities. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Class<?> type = entities.get(0).getClass();
        try {
            if (!tableExists(type.getSimpleName())) {
                return;
            }
            Field id = idField(type);
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    db.delete(type.getSimpleName(), "id = ?", new String[]{String.valueOf(id.get(entity))});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private List<?> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Object> list = new ArrayList<Object>();
        try {
            if (!tableExists(type.getSimpleName())) {
                return list;
            }
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            Cursor cursor = db.query(type.getSimpleName(), null, selector.getWhere(), selector.getWhereArgs(),
                    null, null, null, limit);
            try {
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    list.add(entity);
                }
            } finally {
                cursor.close();
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(String table) {
        return DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table}) > 0;
    }

    private void createTableIfNeeded(Class<?> type, List<Field> fields) {
        // The table takes the class's simple name and ignores any table annotation. xUtils 2 names
        // a table by its @Table annotation, or else by the full class name with dots turned into
        // underscores, so a database written by xUtils would not be found under these names.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + type.getSimpleName() + "\" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            // Only a field named exactly id becomes the primary key here, and only by its name.
            // xUtils 2 also takes a field marked with its @Id annotation, or one named _id. An int
            // or long id gets INTEGER PRIMARY KEY, which SQLite numbers itself when the value is
            // left out.
            if (field.getName().equals("id")) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    /** The fields stored as columns: non-static, non-transient fields of plain types, superclasses too. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : columns(type)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        throw new DbException(type.getName() + " has no id field");
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static ContentValues values(Object entity, List<Field> fields) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = field.get(entity);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                if (name.equals("id") && ((Number) value).longValue() == 0) {
                    continue; // an unset numeric id: SQLite numbers the row
                }
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(index);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == Date.class) {
            return new Date(cursor.getLong(index));
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }
}
