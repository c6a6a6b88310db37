package com.dralatix.conference.bannerads.dao;

import android.database.Cursor;

import com.dralatix.conference.bannerads.model.QPBannerAd;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * Reads the event's banner ads (table BannerAds); {@link #getListingData()} lists the active ones in rotation order.
 */
public abstract class BannerAdDAO extends QPBaseDAO<QPBannerAd> {

    public BannerAdDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
        super(qpContext, localeAccessor);
    }

    /**
     * The active banner ads of one type ("splash", "banner"), in rotation order.
     */
    public abstract Cursor getBannerAdsListByBannerType(String bannerType);

    /**
     * One banner ad for each row of the cursor.
     */
    public abstract ArrayList<QPBannerAd> convertToList(Cursor cursor);
}
