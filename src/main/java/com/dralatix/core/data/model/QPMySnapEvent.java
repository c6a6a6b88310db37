package com.dralatix.core.data.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An event the user has on the device (SnapAppDB of the container), found by its app id.
 */
public class QPMySnapEvent extends QPObject {

    public static final String TABLE_NAME = "MySnapEvents";

    public static final String AppId = "appId";
    public static final String Locales = "locales";
    public static final String QmActive = "qmActive";

    public QPMySnapEvent(QPDBContext dbContext) {
        super(dbContext);
    }

    public QPMySnapEvent(QPDBContext dbContext, Cursor cursor) {
        super(dbContext, cursor);
    }

    public QPMySnapEvent(QPDBContext dbContext, Cursor cursor, int offset) {
        super(dbContext, cursor, offset);
    }

    public QPMySnapEvent(QPDBContext dbContext, String appId) {
        super(dbContext, appId);
    }

    public QPMySnapEvent(QPDBContext dbContext, long id) {
        super(dbContext, id);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "SnapAppDB";
    }

    @Override
    protected String getObjectIdColumnName() {
        return AppId;
    }

    @Override
    public QPDatabaseQuery getAllQuery(String... parameters) {
        return new QPDatabaseQuery(getDbContext(), getDbName()).setSelect("*").setFrom(TABLE_NAME).setWhereClause(QmActive, "1");
    }

    @Override
    public void insertJSONObject(JSONObject jsonObject) {
        setWithJSONObject(jsonObject);
    }

    @Override
    public void insertJSONArray(JSONArray jsonArray) {
    }

    public String getAppId() {
        return getDataMapper().getString(AppId);
    }

    /**
     * The locales the event comes in, comma separated ("en,fr").
     */
    public String getLocales() {
        return getDataMapper().getString(Locales);
    }
}
