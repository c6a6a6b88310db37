package com.dralatix.core.database;

import android.database.Cursor;

import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads the tables of a database and the type of each of their columns.
 */
public class DatabaseParser {

    public static Hashtable<String, Hashtable<String, String>> parseTables(SQLiteDatabase db) {
        Hashtable<String, Hashtable<String, String>> tables = new Hashtable<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                tables.put(name, parseTable(db, name));
            }
        } finally {
            // Each cursor is closed in a finally block, so it is released even when reading a row
            // throws.
            cursor.close();
        }
        return tables;
    }

    public static Hashtable<String, String> parseTable(SQLiteDatabase db, String tableName) {
        Hashtable<String, String> columns = new Hashtable<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.put(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("type")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
