// Working replacement for xUtils 2's Selector: which rows of an entity's table to read
// (one condition "column op ?", its value bound as a parameter).
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String where;
    private String[] args = new String[0];

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** e.g. where("code", "like", "11%") or where("name", "=", name). */
    public Selector where(String columnName, String op, Object value) {
        where = columnName + " " + op + " ?";
        args = new String[]{String.valueOf(value)};
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition for SQLiteDatabase.query, or null for every row. */
    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return args;
    }
}
