package com.dralatix.core.database;

import com.dralatix.core.data.QPDBContext;

public class QPDatabaseUtility {

    /**
     * The name of a database of an event: app id, the locale for the event's content (ConferenceDB) and
     * the database name; the user's own data (UserInfoDB) and the container's (SnapAppDB) serve every locale.
     */
    public static String getDatabaseKey(QPDBContext dbContext, String dbName) {
        String locale = "ConferenceDB".equals(dbName) ? dbContext.getLocale() : null;
        return dbContext.getAppId() + "_" + (locale == null || locale.length() == 0 ? "" : locale + "_") + dbName;
    }
}
