package com.dralatix.core.conference.update;

import org.json.JSONObject;

/**
 * The server's answer to "checkDBUpdates": whether the event's data or its application XML should be brought down, and how.
 */
public class DatabaseUpdateCheckResponse {

    public boolean isUpdateAvailable;
    public boolean shouldDownloadFullDB;
    public String dbDownloadUrl;
    public String updateLocale;
    public boolean isXMLUpdateAvailable;
    public String xmlDownloadUrl;
    public long xmlDownloadVintageTime;

    /**
     * Reads {"isUpdateAvailable", "shouldDownloadFullDB", "dbDownloadUrl", "updateLocale", "isXMLUpdateAvailable",
     * "xmlDownloadUrl", "xmlDownloadVintageTime"}; a missing updateLocale is the requested locale.
     */
    public static DatabaseUpdateCheckResponse fromJSONObject(JSONObject json, String requestedLocale) {
        DatabaseUpdateCheckResponse response = new DatabaseUpdateCheckResponse();
        response.isUpdateAvailable = json.optBoolean("isUpdateAvailable", false);
        response.shouldDownloadFullDB = json.optBoolean("shouldDownloadFullDB", false);
        response.dbDownloadUrl = optString(json, "dbDownloadUrl");
        response.updateLocale = optString(json, "updateLocale");
        if (response.updateLocale == null || response.updateLocale.length() == 0) {
            response.updateLocale = requestedLocale;
        }
        response.isXMLUpdateAvailable = json.optBoolean("isXMLUpdateAvailable", false);
        response.xmlDownloadUrl = optString(json, "xmlDownloadUrl");
        response.xmlDownloadVintageTime = json.optLong("xmlDownloadVintageTime", 0);
        return response;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
