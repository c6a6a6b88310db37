package com.dralatix.utility;

import com.dralatix.core.QPContext;

/**
 * Preferences kept per event: a value stored with a {@link QPContext} belongs to that event's
 * app id; a null context stores an application-wide value.
 */
public interface QPSharedPreferenceUtility {

    void putStringSharedPreferences(QPContext qpContext, String key, String value);

    void putIntSharedPreferences(QPContext qpContext, String key, int value);

    void putLongSharedPreferences(QPContext qpContext, String key, long value);

    void putBooleanSharedPreferences(QPContext qpContext, String key, boolean value);

    String getStringSharedPreferences(QPContext qpContext, String key, String defaultValue);

    int getIntSharedPreferences(QPContext qpContext, String key, int defaultValue);

    long getLongSharedPreferences(QPContext qpContext, String key, long defaultValue);

    boolean getBooleanSharedPreferences(QPContext qpContext, String key, boolean defaultValue);

    boolean hasKey(QPContext qpContext, String key);

    void removeKey(QPContext qpContext, String key);
}
