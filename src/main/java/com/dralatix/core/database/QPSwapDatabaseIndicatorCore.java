/*
 * Answers swap questions for an event from two sources. Availability depends only on whether
 * QPDatabaseFileManager's temporary ConferenceDB file exists. The vintage timestamp sits in
 * private shared preferences under the event's ConferenceDB key, and marking or unmarking touches
 * only that timestamp.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.core.data.QPDBContext;

/**
 * A swap is available when the downloaded ConferenceDB file is there; its vintage timestamp is kept in
 * the shared preferences until the swap is done.
 */
public class QPSwapDatabaseIndicatorCore implements QPSwapDatabaseIndicator {

    private static final String PREFERENCES = "QPSwapDatabaseIndicator";

    private Context mContext;
    private QPDatabaseFileManager mFileManager;

    public QPSwapDatabaseIndicatorCore(Context context) {
        this.mContext = context;
        this.mFileManager = new QPDatabaseFileManager(context);
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String getKey(QPDBContext dbContext) {
        // The key includes app id and locale, e.g. app "a1" with locale "en" gives
        // "a1_en_ConferenceDB", so each locale of an event keeps its own timestamp.
        return QPDatabaseUtility.getDatabaseKey(dbContext, "ConferenceDB");
    }

    @Override
    public boolean isSwapDBAvailable(QPDBContext dbContext) {
        return mFileManager.getTemporaryDBFile(dbContext, "ConferenceDB").exists();
    }

    @Override
    public long getSwapDBNewVintageTimestamp(QPDBContext dbContext) {
        // Gives 0 when nothing was marked or after unmark.
        return getPreferences().getLong(getKey(dbContext), 0);
    }

    @Override
    public void markSwapDBNewVintageTimestamp(QPDBContext dbContext, long vintageTimestamp) {
        // commit writes synchronously before returning.
        getPreferences().edit().putLong(getKey(dbContext), vintageTimestamp).commit();
    }

    @Override
    public void unmarkSwapDBNewVintageTimestamp(QPDBContext dbContext) {
        getPreferences().edit().remove(getKey(dbContext)).commit();
    }
}
