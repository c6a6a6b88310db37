// Stand-in for the event's conference server, which can't be had here: a small JSON-RPC server on 127.0.0.1 that
// answers the methods the app calls, from the sample event's data (the shipped ConferenceDB SQL) and what is posted
// to it. It runs only with the tests and the start command.
package com.dralatix.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceServer {

    /** The app's setting for the server address (QPQuickEvent). */
    public static final String SERVER_URL_PROPERTY = "dralatix.server.url";

    /** The vintage of the shipped data: changes made on the server come after it. */
    public static final long BASE_VINTAGE = 1442966400L;

    /** A JSON-RPC method: its answer (the "result") for the params posted. */
    public interface Method {
        Object call(ConferenceServer server, JSONArray params) throws Exception;
    }

    /** A row changed on the server: its table, id column and id, and the vintage it was changed at. */
    static class Change {
        final String table;
        final String idColumn;
        final String id;
        final long vintage;
        final boolean deleted;

        Change(String table, String idColumn, String id, long vintage, boolean deleted) {
            this.table = table;
            this.idColumn = idColumn;
            this.id = id;
            this.vintage = vintage;
            this.deleted = deleted;
        }
    }

    private final Map<String, Method> mMethods = new HashMap<>();
    private final List<Change> mChanges = new ArrayList<>();
    private final SQLiteDatabase mData;
    private final HttpServer mHttp;
    private long mVintage = BASE_VINTAGE;

    private ConferenceServer() throws IOException {
        mData = SQLiteDatabase.create(null);
        runSql(mData, new String(Files.readAllBytes(new File("src/main/assets/databases/ConferenceDB.sql").toPath()), StandardCharsets.UTF_8));
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.createContext("/jsonrpc/", this::answerCall);
        mHttp.createContext("/download/", this::answerDownload);
        registerMethods();
    }

    /** Registers the methods of each *Methods class beside this one (a group of methods per job). */
    private void registerMethods() throws IOException {
        try {
            File dir = new File(ConferenceServer.class.getResource("ConferenceServer.class").toURI()).getParentFile();
            for (String name : dir.list()) {
                if (name.endsWith("Methods.class") && !name.contains("$")) {
                    Class<?> group = Class.forName(getClass().getPackage().getName() + "." + name.replace(".class", ""));
                    java.lang.reflect.Method register = group.getDeclaredMethod("register", ConferenceServer.class);
                    register.setAccessible(true);
                    register.invoke(null, this);
                }
            }
        } catch (Exception e) {
            throw new IOException("Cannot register the server's methods", e);
        }
    }

    /**
     * Starts a server on a free loopback port and points the app's server setting at it. Rows given in the
     * environment as SERVER_ROWS ([{"table": .., "idColumn": .., "row": {..}}]) are changed on the server first.
     */
    public static ConferenceServer start() throws IOException {
        ConferenceServer server = new ConferenceServer();
        String rows = System.getenv("SERVER_ROWS");
        try {
            JSONArray changes = new JSONArray(rows == null ? "[]" : rows);
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                server.putRow(change.getString("table"), change.getString("idColumn"), change.getJSONObject("row"));
            }
        } catch (JSONException e) {
            throw new IOException("SERVER_ROWS: " + e.getMessage(), e);
        }
        server.mHttp.start();
        System.setProperty(SERVER_URL_PROPERTY, server.getUrl());
        return server;
    }

    public void stop() {
        mHttp.stop(0);
        System.clearProperty(SERVER_URL_PROPERTY);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void register(String name, Method method) {
        mMethods.put(name, method);
    }

    /** Answers the plain HTTP requests under a path (a web site the app opens, not JSON-RPC) with the handler. */
    public void registerPage(String path, com.sun.net.httpserver.HttpHandler handler) {
        mHttp.createContext(path, handler);
    }

    /** Answers the requests under a path (e.g. the files a group of methods hands out). */
    public void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
        mHttp.createContext(path, handler);
    }

    /** The event's data as the server keeps it. */
    public SQLiteDatabase getData() {
        return mData;
    }

    public synchronized long getVintage() {
        return mVintage;
    }

    /** Adds or replaces (by its id column) a row of the event's data; the apps get it with their next update. */
    public synchronized long putRow(String table, String idColumn, JSONObject row) throws JSONException {
        String id = row.getString(idColumn);
        mData.delete(table, idColumn + " = ?", new String[]{id});
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            columns.append(columns.length() == 0 ? "" : ", ").append(key);
            marks.append(marks.length() == 0 ? "?" : ", ?");
            values.add(row.isNull(key) ? null : row.get(key));
        }
        mData.execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values.toArray());
        mChanges.add(new Change(table, idColumn, id, ++mVintage, false));
        return mVintage;
    }

    /** Deletes a row of the event's data; the apps drop it with their next update. */
    public synchronized long deleteRow(String table, String idColumn, String id) {
        mData.delete(table, idColumn + " = ?", new String[]{id});
        mChanges.add(new Change(table, idColumn, id, ++mVintage, true));
        return mVintage;
    }

    synchronized List<Change> changesSince(long vintage) {
        List<Change> changes = new ArrayList<>();
        for (Change change : mChanges) {
            if (change.vintage > vintage) {
                changes.add(change);
            }
        }
        return changes;
    }

    /** The row of a table by its id column, as JSON (without _id), or null. */
    public JSONObject row(String table, String idColumn, String id) throws JSONException {
        List<JSONObject> rows = rows("SELECT * FROM " + table + " WHERE " + idColumn + " = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows a query gives, as JSON objects keyed by column (without _id). */
    public synchronized List<JSONObject> rows(String sql, String... args) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        Cursor cursor = mData.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    if ("_id".equals(name)) {
                        continue;
                    }
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(name, JSONObject.NULL);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(name, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(name, cursor.getDouble(i));
                            break;
                        default:
                            row.put(name, cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    static void runSql(SQLiteDatabase db, String sql) {
        for (String statement : sql.split(";\\s*\\n")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    private void answerCall(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            answer.put("id", request.opt("id"));
            Method method = mMethods.get(request.optString("method"));
            if (method == null) {
                throw new IllegalArgumentException("Unknown method " + request.optString("method"));
            }
            JSONArray params = request.optJSONArray("params");
            Object result = method.call(this, params == null ? new JSONArray() : params);
            answer.put("result", result == null ? JSONObject.NULL : result);
            answer.put("error", JSONObject.NULL);
        } catch (Exception e) {
            try {
                answer.put("result", JSONObject.NULL);
                answer.put("error", new JSONObject().put("message", String.valueOf(e.getMessage())));
            } catch (JSONException ignored) {
                // cannot happen with these values
            }
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private void answerDownload(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/ConferenceDB")) {
            send(exchange, 404, "text/plain", new byte[0], null);
            return;
        }
        byte[] dump = DataUpdateMethods.dump(this).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "text/plain", dump, String.valueOf(getVintage()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String vintage) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (vintage != null) {
            exchange.getResponseHeaders().set("X-Vintage-Time", vintage);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
