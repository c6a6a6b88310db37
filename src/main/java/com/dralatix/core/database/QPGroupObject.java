package com.dralatix.core.database;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;

/**
 * A row that stands for a group of other rows (attendee groups, exhibitor groups): a title and a group id.
 */
public abstract class QPGroupObject extends QPObject {

    public QPGroupObject(QPDBContext dbContext) {
        super(dbContext);
    }

    public QPGroupObject(QPDBContext dbContext, Cursor cursor) {
        super(dbContext, cursor);
    }

    public QPGroupObject(QPDBContext dbContext, Cursor cursor, int position) {
        super(dbContext, cursor, position);
    }

    public QPGroupObject(QPDBContext dbContext, String objectId) {
        super(dbContext, objectId);
    }

    public QPGroupObject(QPDBContext dbContext, long id) {
        super(dbContext, id);
    }

    public QPGroupObject(QPDBContext dbContext, QPDatabaseDataMapper dataMapper) {
        super(dbContext, dataMapper);
    }

    public abstract String getTitle();

    public abstract String getGroupId();
}
