/*
 * Carries the context and database name of a database swap that is starting; both are set once in
 * the constructor and read through the getters.
 */
package com.dralatix.core.database.events;

import com.dralatix.core.data.QPDBContext;

public class OnDatabaseSwapStartEvent {

    private final QPDBContext mDBContext;
    private final String mDbName;

    public OnDatabaseSwapStartEvent(QPDBContext dbContext, String dbName) {
        this.mDBContext = dbContext;
        this.mDbName = dbName;
    }

    public QPDBContext getDBContext() {
        return mDBContext;
    }

    public String getDbName() {
        return mDbName;
    }
}
