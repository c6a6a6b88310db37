package com.dralatix.core.database;

import com.dralatix.core.data.QPDBContext;

import java.io.File;

/**
 * Hands out the databases of an event (by context and database name) and swaps in downloaded ones.
 */
public interface QPDatabaseManager {

    QPDatabase getQPDatabase(QPDBContext dbContext, String dbName);

    QPDatabase getQPDatabaseWithAttachedDB(QPDBContext dbContext, String dbName);

    String getQPDatabaseFileName(QPDBContext dbContext, String dbName);

    File getTemporaryDatabaseFile(QPDBContext dbContext, String dbName);

    boolean doesDatabaseExist(QPDBContext dbContext, String dbName);

    boolean isSwapDatabaseAvailable(QPDBContext dbContext);

    void swapDatabase(QPDBContext dbContext);

    void closeDBsForContext(QPDBContext dbContext);

    void closeDBsForContextInBackground(QPDBContext dbContext);

    void encryptDatabase(QPDBContext dbContext, String name);
}
