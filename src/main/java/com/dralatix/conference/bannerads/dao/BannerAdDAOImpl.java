/*
 * Builds banner ad models over the BannerAds table and turns query results into cursors or lists.
 * Every query starts from the model's getAllQuery, so only active rows come back, ordered by
 * sortOrder and then bannerAdId.
 */
package com.dralatix.conference.bannerads.dao;

import android.database.Cursor;

import com.dralatix.conference.bannerads.model.QPBannerAd;
import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class BannerAdDAOImpl extends BannerAdDAO {

    public BannerAdDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    @Override
    public QPBannerAd init() {
        return new QPBannerAd(getDbContext());
    }

    @Override
    public QPBannerAd init(Cursor cursor) {
        return new QPBannerAd(getDbContext(), cursor);
    }

    @Override
    public QPBannerAd init(Cursor cursor, int offset) {
        return new QPBannerAd(getDbContext(), cursor, offset);
    }

    @Override
    public QPBannerAd init(String bannerAdId) {
        return new QPBannerAd(getDbContext(), bannerAdId);
    }

    @Override
    public QPBannerAd init(long id) {
        return new QPBannerAd(getDbContext(), id);
    }

    @Override
    public Cursor getListingData() {
        return init().getAllQuery().execute();
    }

    /**
     * Adds the type as one more condition on the active, sorted query, so "splash" returns only
     * the active splash banners, in rotation order.
     */
    @Override
    public Cursor getBannerAdsListByBannerType(String bannerType) {
        return init().getAllQuery().setWhereClause(QPBannerAd.BannerType, bannerType).execute();
    }

    @Override
    public ArrayList<QPBannerAd> convertToList(Cursor cursor) {
        ArrayList<QPBannerAd> bannerAds = new ArrayList<QPBannerAd>();
        // A null or already closed cursor yields an empty list rather than an error.
        if (cursor == null || cursor.isClosed()) {
            return bannerAds;
        }
        // Walks every position from 0 and builds one model per row; the cursor is left open, so
        // closing it stays with the caller.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                bannerAds.add(init(cursor));
            }
        }
        return bannerAds;
    }
}
