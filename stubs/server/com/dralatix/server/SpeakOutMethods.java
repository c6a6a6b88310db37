// Part of the conference-server stand-in: the event's conversation (getSpeakOuts, submitSpeakOut, deleteSpeakOut),
// kept in the table SpeakOuts, which starts with the conversation the sample event ships (UserInfoDB.sql).
package com.dralatix.server;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class SpeakOutMethods {

    private SpeakOutMethods() {
    }

    static void register(ConferenceServer server) throws IOException {
        String shipped = new String(Files.readAllBytes(new File("src/main/assets/databases/UserInfoDB.sql").toPath()), StandardCharsets.UTF_8);
        for (String statement : shipped.split(";\\s*\\n")) {
            String sql = statement.trim();
            if (sql.startsWith("CREATE TABLE SpeakOuts ") || sql.startsWith("INSERT INTO SpeakOuts ")) {
                server.getData().execSQL(sql);
            }
        }
        // [token, attendeeId|"", objectId|"", timestamp, limit]: the newest first, deleted ones inactive
        server.register("getSpeakOuts", (s, params) -> {
            StringBuilder sql = new StringBuilder("SELECT * FROM SpeakOuts WHERE CAST(sentTime AS INTEGER) > ").append(params.optLong(3));
            if (!params.optString(1).isEmpty()) {
                sql.append(" AND attendeeId = ").append(android.database.DatabaseUtils.sqlEscapeString(params.optString(1)));
            }
            if (!params.optString(2).isEmpty()) {
                sql.append(" AND objectId = ").append(android.database.DatabaseUtils.sqlEscapeString(params.optString(2)));
            }
            sql.append(" ORDER BY CAST(sentTime AS INTEGER) DESC");
            if (params.optInt(4) > 0) {
                sql.append(" LIMIT ").append(params.optInt(4));
            }
            return new JSONObject().put("SpeakOuts", new JSONArray(s.rows(sql.toString())));
        });
        // [token, content, objectId|"", objectType|""]
        server.register("submitSpeakOut", (s, params) -> {
            String attendeeId = SurveyMethods.loggedIn(s, params.optString(0));
            String content = params.optString(1).trim();
            if (content.isEmpty()) {
                throw new IllegalArgumentException("A speak out needs some text");
            }
            String speakOutId;
            synchronized (s) {
                speakOutId = "SO" + (s.rows("SELECT speakOutId FROM SpeakOuts").size() + 1);
                ContentValues row = new ContentValues();
                row.put("speakOutId", speakOutId);
                row.put("attendeeId", attendeeId);
                row.put("content", content);
                row.put("sentTime", String.valueOf(System.currentTimeMillis() / 1000));
                row.put("objectId", params.optString(2));
                row.put("objectType", params.optString(3));
                row.put("qmActive", 1);
                s.getData().insert("SpeakOuts", null, row);
            }
            return new JSONObject().put("SpeakOuts", new JSONArray().put(s.row("SpeakOuts", "speakOutId", speakOutId)));
        });
        // [token, speakOutId]: only the author's own
        server.register("deleteSpeakOut", (s, params) -> {
            String attendeeId = SurveyMethods.loggedIn(s, params.optString(0));
            JSONObject speakOut = s.row("SpeakOuts", "speakOutId", params.optString(1));
            if (speakOut == null || speakOut.optInt("qmActive") != 1) {
                throw new IllegalArgumentException("Unknown speak out " + params.optString(1));
            }
            if (!attendeeId.equals(speakOut.optString("attendeeId"))) {
                throw new IllegalArgumentException("Only its author can delete a speak out");
            }
            ContentValues inactive = new ContentValues();
            inactive.put("qmActive", 0);
            synchronized (s) {
                s.getData().update("SpeakOuts", inactive, "speakOutId = ?", new String[]{params.optString(1)});
            }
            return true;
        });
    }
}
