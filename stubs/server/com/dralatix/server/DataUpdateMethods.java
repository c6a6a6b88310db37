// Part of the conference-server stand-in: the data-update methods (checkDBUpdates, getDBUpdates) and the whole
// ConferenceDB the app downloads when it has none.
package com.dralatix.server;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class DataUpdateMethods {

    private DataUpdateMethods() {
    }

    static void register(final ConferenceServer server) {
        // [appId, locale, lastDbUpdate, lastXmlUpdate, forceDownload]
        server.register("checkDBUpdates", (s, params) -> {
            if (SnapEventMethods.isPackaged(params.optString(0))) {
                return SnapEventMethods.checkDBUpdates(s, params);
            }
            long last = parse(params.optString(2));
            boolean force = params.optBoolean(4, false);
            return new JSONObject()
                    .put("isUpdateAvailable", force || s.getVintage() > last)
                    .put("shouldDownloadFullDB", force)
                    .put("dbDownloadUrl", LocaleMethods.downloadUrl(s, params.optString(1)))
                    .put("updateLocale", params.optString(1))
                    .put("isXMLUpdateAvailable", false)
                    .put("xmlDownloadUrl", JSONObject.NULL)
                    .put("xmlDownloadVintageTime", 0);
        });
        // [appId, locale, lastUpdate]: the rows changed since, by table
        server.register("getDBUpdates", (s, params) -> {
            Map<String, JSONObject> tables = new LinkedHashMap<>();
            for (ConferenceServer.Change change : s.changesSince(parse(params.optString(2)))) {
                JSONObject table = tables.get(change.table);
                if (table == null) {
                    table = new JSONObject().put("name", change.table).put("idColumn", change.idColumn)
                            .put("rows", new JSONArray()).put("deletedIds", new JSONArray());
                    tables.put(change.table, table);
                }
                JSONObject row = change.deleted ? null : s.row(change.table, change.idColumn, change.id);
                if (row == null) {
                    table.getJSONArray("deletedIds").put(change.id);
                } else {
                    table.getJSONArray("rows").put(row);
                }
            }
            return new JSONObject().put("vintageTime", s.getVintage()).put("tables", new JSONArray(tables.values()));
        });
    }

    private static long parse(String timestamp) {
        try {
            return Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The server's ConferenceDB as SQL text: each table's CREATE statement and its rows. */
    static String dump(ConferenceServer server) {
        synchronized (server) {
            return dump(server.getData());
        }
    }

    /** A database as SQL text: each table's CREATE statement and its rows. */
    static String dump(SQLiteDatabase data) {
        StringBuilder sql = new StringBuilder();
        Cursor tables = data.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (tables.moveToNext()) {
            sql.append(tables.getString(1)).append(";\n");
            Cursor rows = data.rawQuery("SELECT * FROM " + tables.getString(0), null);
            while (rows.moveToNext()) {
                StringBuilder values = new StringBuilder();
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    values.append(i == 0 ? "" : ", ");
                    if (rows.isNull(i)) {
                        values.append("NULL");
                    } else if (rows.getType(i) == Cursor.FIELD_TYPE_INTEGER || rows.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        values.append(rows.getString(i));
                    } else {
                        values.append(DatabaseUtils.sqlEscapeString(rows.getString(i)));
                    }
                }
                sql.append("INSERT INTO ").append(tables.getString(0)).append(" VALUES (").append(values).append(");\n");
            }
            rows.close();
        }
        tables.close();
        return sql.toString();
    }

}
