// Part of the conference-server stand-in: the live-poll site JoinIn opens (the app's "lumi" paths): POST /lumi/login
// with {qmUserId, firstName, lastName} starts a poll session (a cookie, kept in LumiLogins), and GET
// /lumi/poll/<sessionId> gives the page of a session's live poll (LivePolls) for the participant of the cookie.
package com.dralatix.server;

import android.content.ContentValues;
import android.text.Html;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

final class JoinInMethods {

    static final String LOGIN_PATH = "/lumi/login";
    static final String POLL_PATH = "/lumi/poll/";
    private static final String COOKIE = "lumiSession";

    private JoinInMethods() {
    }

    static void register(final ConferenceServer server) {
        server.getData().execSQL("CREATE TABLE IF NOT EXISTS LumiLogins (_id INTEGER PRIMARY KEY AUTOINCREMENT, cookie TEXT, qmUserId TEXT, firstName TEXT, lastName TEXT)");
        server.registerPage(LOGIN_PATH, exchange -> {
            try {
                JSONObject login = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!"POST".equals(exchange.getRequestMethod()) || login.optString("qmUserId").isEmpty()) {
                    send(exchange, 400, "application/json", "{\"success\":false}");
                    return;
                }
                String cookie = UUID.randomUUID().toString();
                ContentValues row = new ContentValues();
                row.put("cookie", cookie);
                row.put("qmUserId", login.getString("qmUserId"));
                row.put("firstName", login.optString("firstName"));
                row.put("lastName", login.optString("lastName"));
                synchronized (server) {
                    server.getData().insert("LumiLogins", null, row);
                }
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/");
                send(exchange, 200, "application/json", "{\"success\":true}");
            } catch (Exception e) {
                send(exchange, 400, "application/json", "{\"success\":false}");
            }
        });
        server.registerPage(POLL_PATH, exchange -> {
            try {
                String sessionId = exchange.getRequestURI().getPath().substring(POLL_PATH.length());
                List<JSONObject> polls = server.rows("SELECT LivePolls.*, Events.title FROM LivePolls LEFT JOIN Events ON Events.eventId = LivePolls.eventId WHERE sessionId = ?", sessionId);
                if (polls.isEmpty()) {
                    send(exchange, 404, "text/html", "<html><body>No live poll " + Html.escapeHtml(sessionId) + "</body></html>");
                    return;
                }
                List<JSONObject> logins = server.rows("SELECT * FROM LumiLogins WHERE cookie = ?", cookieOf(exchange));
                String participant = logins.isEmpty() ? "Anonymous"
                        : (logins.get(0).optString("firstName") + " " + logins.get(0).optString("lastName")).trim();
                send(exchange, 200, "text/html", "<html><body><div id=\"quickMobileHeader\"></div><h1>"
                        + Html.escapeHtml(polls.get(0).optString("title")) + "</h1><p>Live poll " + Html.escapeHtml(sessionId)
                        + ": joined as " + Html.escapeHtml(participant) + "</p></body></html>");
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
            }
        });
    }

    private static String cookieOf(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && COOKIE.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
