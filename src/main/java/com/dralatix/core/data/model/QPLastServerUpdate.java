/*
 * Maps one row of the LastServerUpdates table in UserInfoDB to a QPObject. The constant column
 * names are the data mapper keys through which the setters and getTimestamp write and read values.
 * LastServerUpdateDAOImpl queries the same table and database using these names.
 */
package com.dralatix.core.data.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When the data of one type (for one attendee and locale) was last brought from the server.
 */
public class QPLastServerUpdate extends QPObject {

    public static final String TABLE_NAME = "LastServerUpdates";

    /**
     * Column names of the table; they are the data mapper keys and also the where-clause columns
     * in LastServerUpdateDAOImpl.
     */
    public static final String AttendeeId = "attendeeId";
    public static final String Type = "type";
    public static final String Locale = "locale";
    public static final String Timestamp = "timestamp";

    public QPLastServerUpdate(QPDBContext dbContext) {
        super(dbContext);
    }

    public QPLastServerUpdate(QPDBContext dbContext, Cursor cursor) {
        super(dbContext, cursor);
    }

    public QPLastServerUpdate(QPDBContext dbContext, Cursor cursor, int offset) {
        super(dbContext, cursor, offset);
    }

    public QPLastServerUpdate(QPDBContext dbContext, long id) {
        super(dbContext, id);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    @Override
    public QPDatabaseQuery getAllQuery(String... parameters) {
        // The parameters are ignored: the query lists every row of the table, with no filter or
        // order.
        return new QPDatabaseQuery(getDbContext(), getDbName()).setSelect("*").setFrom(TABLE_NAME);
    }

    @Override
    public void insertJSONObject(JSONObject jsonObject) {
        // A JSON object is copied into the fields; insertJSONArray below does nothing with an
        // array.
        setWithJSONObject(jsonObject);
    }

    @Override
    public void insertJSONArray(JSONArray jsonArray) {
    }

    public long getTimestamp() {
        return getDataMapper().getLong(Timestamp);
    }

    public void setTimestamp(long timestamp) {
        getDataMapper().setValue(Timestamp, timestamp);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public void setType(String type) {
        getDataMapper().setValue(Type, type);
    }

    public void setLocale(String locale) {
        getDataMapper().setValue(Locale, locale);
    }
}
