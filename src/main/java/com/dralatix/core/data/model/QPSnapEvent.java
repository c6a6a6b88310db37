package com.dralatix.core.data.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.utility.DateTimeExtensions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An event the container app offers (SnapAppDB of the container, as the server lists them), found by its app id.
 */
public class QPSnapEvent extends QPObject {

    public static final String TABLE_NAME = "SnapEvents";

    public static final String AppId = "appId";
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String Location = "location";
    public static final String StartDate = "startDate";
    public static final String EndDate = "endDate";
    public static final String ThumbnailUrl = "thumbnailUrl";
    public static final String Status = "status";
    public static final String Platforms = "platforms";
    public static final String Locales = "locales";
    public static final String Languages = "languages";
    public static final String QmActive = "qmActive";

    public QPSnapEvent(QPDBContext dbContext) {
        super(dbContext);
    }

    public QPSnapEvent(QPDBContext dbContext, Cursor cursor) {
        super(dbContext, cursor);
    }

    public QPSnapEvent(QPDBContext dbContext, Cursor cursor, int offset) {
        super(dbContext, cursor, offset);
    }

    public QPSnapEvent(QPDBContext dbContext, String appId) {
        super(dbContext, appId);
    }

    public QPSnapEvent(QPDBContext dbContext, long id) {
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
        return new QPDatabaseQuery(getDbContext(), getDbName())
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(QmActive, "1")
                .setOrderBy(StartDate, QPDatabaseQuery.lowerFunction(Name));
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

    public String getName() {
        return getDataMapper().getString(Name);
    }

    /**
     * The event's description (HTML), "" when it has none.
     */
    public String getDescription() {
        String description = getDataMapper().getString(Description);
        return description == null ? "" : description;
    }

    public String getLocation() {
        return getDataMapper().getString(Location);
    }

    /**
     * The first day of the event, a unix timestamp as text.
     */
    public String getStartDate() {
        return getDataMapper().getString(StartDate);
    }

    /**
     * The last day of the event, a unix timestamp as text.
     */
    public String getEndDate() {
        return getDataMapper().getString(EndDate);
    }

    /**
     * The event's days as one text ("May 14 - 16, 2015"), "" when its dates are unknown.
     */
    public String getMergedDate() {
        try {
            return DateTimeExtensions.mergeDateString(getStartDate(), getEndDate());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getThumbnailUrl() {
        return getDataMapper().getString(ThumbnailUrl);
    }

    /**
     * The event's availability ("active", "locked", "inactive"), see SnapEventStatusUtil.
     */
    public String getStatus() {
        return getDataMapper().getString(Status);
    }

    /**
     * The platforms the event is published for, comma separated ("android,ios").
     */
    public String getPlatforms() {
        return getDataMapper().getString(Platforms);
    }

    /**
     * The locales the event comes in, comma separated ("en,fr").
     */
    public String getLocales() {
        return getDataMapper().getString(Locales);
    }

    /**
     * The names of the event's languages, in the order of {@link #getLocales()}, comma separated ("English,Français").
     */
    public String getLanguages() {
        return getDataMapper().getString(Languages);
    }
}
