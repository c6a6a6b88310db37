/*
 * Stores last-update timestamps as rows of the LastServerUpdates table in UserInfoDB, one row per
 * attendee id, type and locale. find runs the three-key query and builds the object from the
 * cursor. Both the getter and the setter go through find, so they address the same row.
 */
package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.model.QPLastServerUpdate;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class LastServerUpdateDAOImpl extends LastServerUpdateDAO {

    public LastServerUpdateDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    @Override
    public QPLastServerUpdate init() {
        return new QPLastServerUpdate(getDbContext());
    }

    @Override
    public QPLastServerUpdate init(Cursor cursor) {
        return new QPLastServerUpdate(getDbContext(), cursor);
    }

    @Override
    public QPLastServerUpdate init(Cursor cursor, int offset) {
        return new QPLastServerUpdate(getDbContext(), cursor, offset);
    }

    @Override
    public QPLastServerUpdate init(String objectId) {
        // The object id is used as the attendee id, with the type and locale keys searched as "".
        return find(objectId, null, null);
    }

    @Override
    public QPLastServerUpdate init(long id) {
        return new QPLastServerUpdate(getDbContext(), id);
    }

    @Override
    public Cursor getListingData() {
        return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QPLastServerUpdate.TABLE_NAME)
                .execute();
    }

    /**
     * Maps null to "" so that null and "" keys find and store the same row.
     */
    private static String key(String value) {
        return value == null ? "" : value;
    }

    private QPLastServerUpdate find(String attendeeId, String type, String locale) {
        Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QPLastServerUpdate.TABLE_NAME)
                .setWhereClause(QPLastServerUpdate.AttendeeId, key(attendeeId))
                .setWhereClause(QPLastServerUpdate.Type, key(type))
                .setWhereClause(QPLastServerUpdate.Locale, key(locale))
                .execute();
        // The cursor is closed only after the object has been built from it.
        QPLastServerUpdate update = init(cursor);
        cursor.close();
        return update;
    }

    @Override
    public long getLastServerUpdate(String attendeeId, String type, String locale) {
        return find(attendeeId, type, locale).getTimestamp();
    }

    @Override
    public void setLastServerUpdate(String attendeeId, String type, String locale, long timestamp) {
        // Starts from the object find builds for these keys, then writes the keys back with null
        // turned into "" and sets the new timestamp before saving. For example,
        // setLastServerUpdate(null, "dbUpdate", "en", 1500) is read back as 1500 by
        // getLastServerUpdate("", "dbUpdate", "en").
        QPLastServerUpdate update = find(attendeeId, type, locale);
        update.setAttendeeId(key(attendeeId));
        update.setType(key(type));
        update.setLocale(key(locale));
        update.setTimestamp(timestamp);
        update.save();
    }
}
