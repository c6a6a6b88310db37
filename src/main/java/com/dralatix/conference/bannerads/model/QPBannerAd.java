/*
 * Maps one row of the BannerAds table in ConferenceDB to typed getters; the static column names
 * serve both as query columns and as data mapper keys. getAllQuery defines the active, sorted
 * listing that BannerAdDAOImpl builds on, and JSON input only fills fields in memory.
 */
package com.dralatix.conference.bannerads.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A banner ad of the event: an image rotated on the home screen (or the splash) that opens a link when tapped.
 */
public class QPBannerAd extends QPObject {

    public static final String TABLE_NAME = "BannerAds";

    /**
     * Column names of the BannerAds table, used as data mapper keys and in query conditions.
     */
    public static final String BannerAdId = "bannerAdId";
    public static final String Title = "title";
    public static final String ImageUrl = "imageUrl";
    public static final String Link = "link";
    public static final String BannerType = "bannerType";
    public static final String RotateInterval = "rotateInterval";
    public static final String SortOrder = "sortOrder";
    public static final String QmActive = "qmActive";

    public QPBannerAd(QPDBContext dbContext) {
        super(dbContext);
    }

    public QPBannerAd(QPDBContext dbContext, Cursor cursor) {
        super(dbContext, cursor);
    }

    public QPBannerAd(QPDBContext dbContext, Cursor cursor, int offset) {
        super(dbContext, cursor, offset);
    }

    public QPBannerAd(QPDBContext dbContext, String bannerAdId) {
        super(dbContext, bannerAdId);
    }

    public QPBannerAd(QPDBContext dbContext, long id) {
        super(dbContext, id);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    /**
     * The parameters are ignored; only rows with qmActive = 1 are selected, ordered by sortOrder,
     * with bannerAdId breaking ties between equal sort orders.
     */
    @Override
    public QPDatabaseQuery getAllQuery(String... parameters) {
        return new QPDatabaseQuery(getDbContext(), getDbName())
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(QmActive, "1")
                .setOrderBy(SortOrder, BannerAdId);
    }

    /**
     * Copies the JSON fields into this object without calling save, so nothing reaches the
     * database here.
     */
    @Override
    public void insertJSONObject(JSONObject jsonObject) {
        setWithJSONObject(jsonObject);
    }

    /**
     * An array is ignored: no rows are created from it.
     */
    @Override
    public void insertJSONArray(JSONArray jsonArray) {
    }

    public String getBannerAdId() {
        return getDataMapper().getString(BannerAdId);
    }

    public String getImageUrl() {
        return getDataMapper().getString(ImageUrl);
    }

    /**
     * The web address the banner opens when tapped.
     */
    public String getLink() {
        return getDataMapper().getString(Link);
    }

    /**
     * Seconds the banner stays before the next one shows; 0 leaves the controller's own interval.
     */
    public int getRotateInterval() {
        return getDataMapper().getInt(RotateInterval);
    }
}
