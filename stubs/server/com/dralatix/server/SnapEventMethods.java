// Part of the conference-server stand-in: the events it offers to the container app (getEvents, getEventSynopsis,
// verifyEventPassword) and the package of an event other than its own (checkDBUpdates for that app id, then its
// application XML, zipped as the app reads it, and ConferenceDB under /snapevents/<appId>/), from the files in
// snapevents/ beside this class.
package com.dralatix.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SnapEventMethods {

    static final String DIR = "stubs/server/com/dralatix/server/snapevents/";

    /** Each server's offered events (SnapEvents.sql), with their keys and passwords. */
    private static final Map<ConferenceServer, SQLiteDatabase> EVENTS = new WeakHashMap<>();

    private SnapEventMethods() {
    }

    static void register(ConferenceServer server) throws IOException {
        SQLiteDatabase events = SQLiteDatabase.create(null);
        ConferenceServer.runSql(events, read(DIR + "SnapEvents.sql"));
        synchronized (EVENTS) {
            EVENTS.put(server, events);
        }
        // [containerAppId, appId or ""]: the active events, or only that one
        server.register("getEvents", (s, params) -> {
            String appId = params.optString(1);
            JSONArray result = new JSONArray();
            for (JSONObject event : events(s, appId.isEmpty() ? null : appId, null)) {
                result.put(event);
            }
            return result;
        });
        // [key]: the event the key opens
        server.register("getEventSynopsis", (s, params) -> {
            List<JSONObject> found = events(s, null, params.optString(0).trim());
            if (found.isEmpty()) {
                throw new IllegalArgumentException("No event has the key " + params.optString(0));
            }
            return found.get(0);
        });
        // [appId, password]: true when the password opens the locked event
        server.register("verifyEventPassword", (s, params) -> {
            List<JSONObject> found = events(s, params.optString(0), null);
            String password = found.isEmpty() ? null : stored(s, params.optString(0));
            if (password == null || !password.equals(params.optString(1))) {
                throw new IllegalArgumentException("Invalid password");
            }
            return true;
        });
        server.serve("/snapevents/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = new byte[0];
            int status = 404;
            if (path.length == 4 && isPackaged(path[2])) {
                if ("ConferenceDB".equals(path[3])) {
                    body = database(path[2]).getBytes(StandardCharsets.UTF_8);
                    status = 200;
                } else if ("application.xml".equals(path[3])) {
                    body = zip("application.xml", read(DIR + path[2] + "/application.xml"));
                    status = 200;
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    /** Whether the app id is an offered event with its own package here (not the server's own event). */
    static boolean isPackaged(String appId) {
        return appId != null && !appId.isEmpty() && !appId.contains(".") && new File(DIR + appId + "/application.xml").exists();
    }

    /** checkDBUpdates for a packaged event: always a full download of its package. */
    static JSONObject checkDBUpdates(ConferenceServer server, JSONArray params) throws Exception {
        String appId = params.optString(0);
        String base = server.getUrl() + "/snapevents/" + appId + "/";
        return new JSONObject()
                .put("isUpdateAvailable", true)
                .put("shouldDownloadFullDB", true)
                .put("dbDownloadUrl", base + "ConferenceDB")
                .put("updateLocale", params.optString(1))
                .put("isXMLUpdateAvailable", true)
                .put("xmlDownloadUrl", base + "application.xml")
                .put("xmlDownloadVintageTime", ConferenceServer.BASE_VINTAGE);
    }

    /** The event's ConferenceDB as SQL: the tables of the server's own event, holding the event's own rows. */
    private static String database(String appId) throws IOException {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            ConferenceServer.runSql(db, read("src/main/assets/databases/ConferenceDB.sql"));
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
            while (tables.moveToNext()) {
                db.delete(tables.getString(0), null, null);
            }
            tables.close();
            ConferenceServer.runSql(db, read(DIR + appId + "/ConferenceDB.sql"));
            return DataUpdateMethods.dump(db);
        } finally {
            db.close();
        }
    }

    /** The offered active events (without their keys), all or by app id or by key. */
    private static List<JSONObject> events(ConferenceServer server, String appId, String key) throws Exception {
        String sql = "SELECT appId, name, description, location, startDate, endDate, thumbnailUrl, status, platforms, locales, languages, qmActive FROM SnapEvents WHERE qmActive = 1";
        if (appId != null) {
            sql += " AND appId = ?";
        } else if (key != null) {
            sql += " AND upper(eventKey) = upper(?)";
        }
        List<JSONObject> events = new ArrayList<>();
        Cursor cursor = db(server).rawQuery(sql, appId != null ? new String[]{appId} : key != null ? new String[]{key} : new String[0]);
        try {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    event.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i) : cursor.getString(i));
                }
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private static String stored(ConferenceServer server, String appId) {
        Cursor cursor = db(server).rawQuery("SELECT password FROM SnapEvents WHERE appId = ?", new String[]{appId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static SQLiteDatabase db(ConferenceServer server) {
        synchronized (EVENTS) {
            return EVENTS.get(server);
        }
    }

    /** The text as a zip of one entry of that name. */
    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
