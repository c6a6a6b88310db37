/*
 * Stores and reads preferences for an event by rewriting each key before handing it, with the
 * application context, to the static QMSharedPreferenceUtility calls. getKey puts the QPContext's
 * app id and an underscore in front of the key, so the same key under two events names two
 * entries. A null context, or one whose app id is null or empty, leaves the key as given, so all
 * such calls share one application-wide entry.
 */
package com.dralatix.utility;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QPContext;

/**
 * {@link QPSharedPreferenceUtility} over the application's preferences file
 * ({@link QMSharedPreferenceUtility}): an event's keys are prefixed with its app id.
 */
public class QPSharedPreferenceUtilityCore implements QPSharedPreferenceUtility {

    private final Context mContext;

    public QPSharedPreferenceUtilityCore(Context context) {
        // Holds the application context when there is one, so a long-lived instance does not keep
        // an activity alive; the given context is used only when getApplicationContext returns
        // null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void putStringSharedPreferences(QPContext qpContext, String key, String value) {
        QMSharedPreferenceUtility.putStringSharedPreferences(mContext, getKey(qpContext, key), value);
    }

    @Override
    public void putIntSharedPreferences(QPContext qpContext, String key, int value) {
        QMSharedPreferenceUtility.putIntSharedPreferences(mContext, getKey(qpContext, key), value);
    }

    @Override
    public void putLongSharedPreferences(QPContext qpContext, String key, long value) {
        QMSharedPreferenceUtility.putLongSharedPreferences(mContext, getKey(qpContext, key), value);
    }

    @Override
    public void putBooleanSharedPreferences(QPContext qpContext, String key, boolean value) {
        QMSharedPreferenceUtility.putBooleanSharedPreferences(mContext, getKey(qpContext, key), value);
    }

    @Override
    public String getStringSharedPreferences(QPContext qpContext, String key, String defaultValue) {
        return QMSharedPreferenceUtility.getStringSharedPreferences(mContext, getKey(qpContext, key), defaultValue);
    }

    @Override
    public int getIntSharedPreferences(QPContext qpContext, String key, int defaultValue) {
        return QMSharedPreferenceUtility.getIntSharedPreferences(mContext, getKey(qpContext, key), defaultValue);
    }

    @Override
    public long getLongSharedPreferences(QPContext qpContext, String key, long defaultValue) {
        return QMSharedPreferenceUtility.getLongSharedPreferences(mContext, getKey(qpContext, key), defaultValue);
    }

    @Override
    public boolean getBooleanSharedPreferences(QPContext qpContext, String key, boolean defaultValue) {
        return QMSharedPreferenceUtility.getBooleanSharedPreferences(mContext, getKey(qpContext, key), defaultValue);
    }

    @Override
    public boolean hasKey(QPContext qpContext, String key) {
        return QMSharedPreferenceUtility.hasKey(mContext, getKey(qpContext, key));
    }

    @Override
    public void removeKey(QPContext qpContext, String key) {
        QMSharedPreferenceUtility.removeKey(mContext, getKey(qpContext, key));
    }

    /**
     * Every method goes through this, so get, hasKey and removeKey find a value only when given
     * the same context app id and key as the put. Example: app id "42" and key "lastSync" give
     * "42_lastSync"; a null context gives "lastSync".
     */
    private static String getKey(QPContext qpContext, String key) {
        if (qpContext == null || TextUtils.isEmpty(qpContext.getAppId())) {
            return key;
        }
        return qpContext.getAppId() + "_" + key;
    }
}
