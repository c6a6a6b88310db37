// Part of the conference-server stand-in: the questions attendees ask about sessions (sendSessionQA), kept in the
// table SessionQuestions for the speakers.
package com.dralatix.server;

import android.content.ContentValues;

import org.json.JSONObject;

final class SessionQAMethods {

    private SessionQAMethods() {
    }

    static void register(ConferenceServer server) {
        server.getData().execSQL("CREATE TABLE IF NOT EXISTS SessionQuestions (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, attendeeId TEXT, comments TEXT, sentTime TEXT)");
        // [token, eventId|"" (a question to the event as a whole), comments]
        server.register("sendSessionQA", (s, params) -> {
            String attendeeId = SurveyMethods.loggedIn(s, params.optString(0));
            String eventId = params.optString(1);
            String comments = params.optString(2).trim();
            if (comments.isEmpty()) {
                throw new IllegalArgumentException("The question is empty");
            }
            if (!eventId.isEmpty()) {
                JSONObject event = s.row("Events", "eventId", eventId);
                if (event == null || event.optInt("allowSessionQA") != 1) {
                    throw new IllegalArgumentException("Session " + eventId + " takes no questions");
                }
            }
            ContentValues row = new ContentValues();
            row.put("eventId", eventId);
            row.put("attendeeId", attendeeId);
            row.put("comments", comments);
            row.put("sentTime", String.valueOf(System.currentTimeMillis() / 1000));
            synchronized (s) {
                s.getData().insert("SessionQuestions", null, row);
            }
            return true;
        });
    }
}
