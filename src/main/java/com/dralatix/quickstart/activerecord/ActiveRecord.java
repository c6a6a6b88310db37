package com.dralatix.quickstart.activerecord;

/**
 * A row of a table, read through its column names.
 */
public abstract class ActiveRecord {

    public abstract String getString(String column);

    public abstract int getInt(String column);

    public abstract long getLong(String column);

    public abstract boolean getBoolean(String column);

    /**
     * Releases what the record holds on the database (its cursor); the values read stay.
     */
    public abstract void invalidate();
}
