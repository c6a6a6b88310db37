// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: an android.database.sqlite.SQLiteException under SQLCipher's name.
package net.sqlcipher.database;

/**
 * Thrown when an SQL statement fails or a database cannot be opened.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
