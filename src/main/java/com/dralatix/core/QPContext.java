package com.dralatix.core;

/**
 * Names the event (app id) whose data a DAO or component works on.
 */
public class QPContext {

    private String mAppId;
    private String mLocale;

    public QPContext(String appId) {
        this.mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }
}
