// Part of the conference-server stand-in: the locales of the event (getLocaleList) and its ConferenceDB in a
// locale (GET /download/locale/<locale>/ConferenceDB: the event's data with that locale's UiStrings values).
package com.dralatix.server;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

final class LocaleMethods {

    /** The attached database holding the locales and their UI strings (kept out of the ConferenceDB download). */
    static final String LOCALES = "locales";
    private static final String PATH = "/download/locale/";

    private LocaleMethods() {
    }

    static void register(final ConferenceServer server) throws Exception {
        synchronized (server) {
            server.getData().execSQL("ATTACH DATABASE ':memory:' AS " + LOCALES);
            String sql = new String(Files.readAllBytes(new File("stubs/server/com/dralatix/server/locales.sql").toPath()), StandardCharsets.UTF_8);
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) {
                    server.getData().execSQL(statement.trim().replaceFirst("^(CREATE TABLE|INSERT INTO) ", "$1 " + LOCALES + "."));
                }
            }
        }
        // [appId] -> [{"locale", "name"}]
        server.register("getLocaleList", (s, params) -> {
            JSONArray locales = new JSONArray();
            for (JSONObject row : s.rows("SELECT locale, name FROM " + LOCALES + ".Locales ORDER BY sortOrder")) {
                locales.put(row);
            }
            return locales;
        });
        server.serve(PATH, exchange -> download(server, exchange));
    }

    /** Where the app downloads the whole ConferenceDB in a locale (the plain download for the default one). */
    static String downloadUrl(ConferenceServer server, String locale) throws Exception {
        if (server.rows("SELECT key FROM " + LOCALES + ".UiStrings WHERE locale = ?", locale).isEmpty()) {
            return server.getUrl() + "/download/ConferenceDB";
        }
        return server.getUrl() + PATH + locale + "/ConferenceDB";
    }

    private static void download(ConferenceServer server, HttpExchange exchange) throws IOException {
        String locale = exchange.getRequestURI().getPath().substring(PATH.length()).split("/")[0];
        byte[] body;
        try {
            List<JSONObject> strings = server.rows("SELECT key, value FROM " + LOCALES + ".UiStrings WHERE locale = ?", locale);
            SQLiteDatabase copy = SQLiteDatabase.create(null);
            ConferenceServer.runSql(copy, DataUpdateMethods.dump(server));
            for (JSONObject string : strings) {
                copy.execSQL("DELETE FROM UiStrings WHERE key = ?", new Object[]{string.getString("key")});
                copy.execSQL("INSERT INTO UiStrings (key, value) VALUES (?, ?)", new Object[]{string.getString("key"), string.getString("value")});
            }
            body = DataUpdateMethods.dump(copy).getBytes(StandardCharsets.UTF_8);
            copy.close();
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.getResponseHeaders().set("X-Vintage-Time", String.valueOf(server.getVintage()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
