// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: hands on to android.database.sqlite.SQLiteDatabase
// (no cipher library can be loaded here, so every password and KEY clause is accepted and ignored).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open SQLite database. Statements go to the framework's SQLiteDatabase unchanged, except the
 * SQLCipher extensions: the KEY clause of ATTACH is dropped, key pragmas are skipped and
 * {@code sqlcipher_export('schema')} copies the main database's schema and rows into the attached one.
 * Failures surface as {@link SQLiteException}.
 */
public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "^(\\s*ATTACH\\s+(?:DATABASE\\s+)?.*?\\s+AS\\s+\\S+?)\\s+KEY\\s+'(?:[^']|'')*'\\s*(;?)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern KEY_PRAGMA = Pattern.compile(
            "^\\s*PRAGMA\\s+(?:\\w+\\.)?(?:key|rekey|cipher\\w*)\\b.*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']*)'\\s*\\)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CREATE_PREFIX = Pattern.compile(
            "^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)",
            Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase mDb;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Loads the native cipher libraries. Nothing to load here: the framework's SQLite is used.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        return openDatabase(path, password, factory, flags, null);
    }

    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags, SQLiteDatabaseHook hook) {
        SQLiteDatabase database;
        try {
            database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
        // Both callbacks run back to back with nothing applied between them, whereas SQLCipher
        // sets the key after preKey and before postKey.
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        return openOrCreateDatabase(file.getPath(), password, factory, null);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        return openOrCreateDatabase(file.getPath(), password, factory, hook);
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        return openOrCreateDatabase(path, password, factory, null);
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
        return openDatabase(path, password, factory, CREATE_IF_NECESSARY, hook);
    }

    public String getPath() {
        return mDb.getPath();
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void close() {
        mDb.close();
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(withoutKey(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            mDb.execSQL(withoutKey(sql), bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    /**
     * Runs one statement of any kind, rows it returns are dropped (SQLCipher runs it through sqlite3_exec).
     */
    public void rawExecSQL(String sql) {
        if (KEY_PRAGMA.matcher(sql).matches()) {
            return;
        }
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            exportTo(export.group(1));
            return;
        }
        // The whole string goes to the framework as one statement, whereas SQLCipher's
        // sqlite3_exec runs each semicolon-separated statement in it in turn.
        String statement = sql.trim().toUpperCase();
        if (statement.startsWith("SELECT") || statement.startsWith("PRAGMA")) {
            rawQuery(sql, null).close();
        } else {
            execSQL(sql);
        }
    }

    /**
     * Runs the query at once (so that a failing statement throws here) and returns its rows.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, selectionArgs);
            cursor.getCount();
            return cursor;
        } catch (android.database.sqlite.SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        String sql = android.database.sqlite.SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection,
                groupBy, having, orderBy, limit);
        return rawQuery(sql, selectionArgs);
    }

    /**
     * @return the row id of the new row, or -1 when it could not be inserted
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    /**
     * @return the row id of the new row, or -1 when it could not be inserted or replaced
     */
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return mDb.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDb.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return mDb.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public boolean yieldIfContendedSafely() {
        return mDb.yieldIfContendedSafely();
    }

    public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
        return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
    }

    private static String withoutKey(String sql) {
        Matcher matcher = ATTACH_WITH_KEY.matcher(sql);
        return matcher.matches() ? matcher.group(1) + matcher.group(2) : sql;
    }

    /**
     * What sqlcipher_export does: creates the tables, indexes, views and triggers of the main database
     * in the attached one, copies the rows and the user version.
     */
    private void exportTo(String schema) {
        List<String[]> entries = new ArrayList<String[]>();
        Cursor cursor = rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 ELSE 2 END", null);
        try {
            while (cursor.moveToNext()) {
                entries.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
            }
        } finally {
            cursor.close();
        }
        for (String[] entry : entries) {
            execSQL(CREATE_PREFIX.matcher(entry[2]).replaceFirst("$1" + schema + "."));
            if ("table".equals(entry[0])) {
                String name = "\"" + entry[1].replace("\"", "\"\"") + "\"";
                execSQL("INSERT INTO " + schema + "." + name + " SELECT * FROM main." + name);
            }
        }
        execSQL("PRAGMA " + schema + ".user_version = " + mDb.getVersion());
    }

    private static SQLiteException translate(android.database.sqlite.SQLiteException e) {
        if (e instanceof SQLiteException) {
            return (SQLiteException) e;
        }
        return new SQLiteException(e.getMessage(), e);
    }
}
