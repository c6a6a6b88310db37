// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: called around the keying of a database as it is opened.
package net.sqlcipher.database;

/**
 * Lets the caller run statements on a database just before and just after its key is set.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
