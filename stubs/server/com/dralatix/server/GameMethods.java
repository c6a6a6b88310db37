// Part of the conference-server stand-in: the game. An attendee scores the points of the event's GameActivities for the
// actions the app reports and for the game codes (PIN or QR zone) entered (submitGameActivity); the points are kept per
// attendee and ranked on the leaderboard (getGameLeaderboard, searchGameLeaderboard).
package com.dralatix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class GameMethods {

    private static final String SCORES = CodeExchangeMethods.POSTED + ".GameScores";

    /** The action code of the game activities that are game codes (their referenceValue is the code). */
    private static final String CHECK_CODE = "checkCode";

    private GameMethods() {
    }

    static void register(ConferenceServer server) throws Exception {
        CodeExchangeMethods.attachPosted(server);
        server.getData().execSQL("CREATE TABLE " + SCORES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT, gameActivityId TEXT, referenceValue TEXT, points INTEGER)");

        // [token, actionCode (or a game activity id, or "" for a game code), referenceValue]
        // -> {"gameResponseHeaderText", "gameResponseText", "points"}
        server.register("submitGameActivity", (s, params) -> {
            String me = CodeExchangeMethods.attendee(s, params);
            String actionCode = params.optString(1).trim();
            String reference = params.optString(2).trim();
            List<JSONObject> activities;
            if (actionCode.isEmpty()) {
                activities = s.rows("SELECT * FROM GameActivities WHERE actionCode = ? AND referenceValue = ? COLLATE NOCASE AND referenceValue != ''"
                        + " AND isActive = 1 AND qmActive = 1", CHECK_CODE, reference);
                if (activities.isEmpty()) {
                    throw new IllegalArgumentException("Invalid game code");
                }
            } else {
                activities = s.rows("SELECT * FROM GameActivities WHERE (actionCode = ? OR gameActivityId = ?) AND isActive = 1 AND qmActive = 1",
                        actionCode, actionCode);
                if (activities.isEmpty()) {
                    throw new IllegalArgumentException("No game activity " + actionCode);
                }
            }
            JSONObject activity = activities.get(0);
            if (actionCode.isEmpty()) {
                reference = activity.getString("referenceValue");
            }
            int points = activity.optInt("points");
            synchronized (s) {
                // each activity scores once per attendee and object
                if (!s.rows("SELECT * FROM " + SCORES + " WHERE attendeeId = ? AND gameActivityId = ? AND referenceValue = ?",
                        me, activity.getString("gameActivityId"), reference).isEmpty()) {
                    return new JSONObject().put("gameResponseHeaderText", "No more points")
                            .put("gameResponseText", "You have reached the max points for this activity").put("points", 0);
                }
                s.getData().execSQL("INSERT INTO " + SCORES + " (attendeeId, gameActivityId, referenceValue, points) VALUES (?, ?, ?, ?)",
                        new Object[]{me, activity.getString("gameActivityId"), reference, points});
            }
            return new JSONObject().put("gameResponseHeaderText", "Points earned")
                    .put("gameResponseText", "You earned " + points + " points. Your total is " + total(s, me) + " points.")
                    .put("points", points);
        });
        // [token] -> {"LeaderboardAttendees": [row], "myScore", "myRank"}
        server.register("getGameLeaderboard", (s, params) -> leaderboard(s, CodeExchangeMethods.attendee(s, params), ""));
        // [token, searchText] -> the leaderboard's rows whose name holds the text
        server.register("searchGameLeaderboard", (s, params) -> leaderboard(s, CodeExchangeMethods.attendee(s, params), params.optString(1).trim()));
    }

    private static long total(ConferenceServer server, String attendeeId) throws Exception {
        return server.rows("SELECT TOTAL(points) AS total FROM " + SCORES + " WHERE attendeeId = ?", attendeeId).get(0).optLong("total");
    }

    /**
     * The attendees ranked by their points (equal points, equal rank), with the user's score and rank; with a search
     * text, only the rows whose first name, last name or full name starts with it.
     */
    private static JSONObject leaderboard(ConferenceServer server, String me, String search) throws Exception {
        List<JSONObject> ranked = server.rows("SELECT a.attendeeId AS leaderboardAttendeeId, a.firstName, a.lastName,"
                + " CAST(IFNULL((SELECT SUM(g.points) FROM " + SCORES + " g WHERE g.attendeeId = a.attendeeId), 0) AS INTEGER) AS totalGameScore"
                + " FROM Attendees a WHERE a.qmActive = 1 AND a.publish = 1 ORDER BY totalGameScore DESC, LOWER(a.lastName), LOWER(a.firstName)");
        JSONArray rows = new JSONArray();
        JSONObject answer = new JSONObject();
        long previous = -1;
        int rank = 0;
        String text = search.toLowerCase();
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject row = ranked.get(i);
            long score = row.getLong("totalGameScore");
            if (score != previous) {
                rank = i + 1;
                previous = score;
            }
            row.put("rank", String.valueOf(rank)).put("totalGameScore", String.valueOf(score));
            if (me.equals(row.getString("leaderboardAttendeeId"))) {
                answer.put("myScore", String.valueOf(score)).put("myRank", String.valueOf(rank));
            }
            String first = row.optString("firstName").toLowerCase();
            String last = row.optString("lastName").toLowerCase();
            if (text.isEmpty() || first.startsWith(text) || last.startsWith(text) || (first + " " + last).startsWith(text)) {
                rows.put(row);
            }
        }
        return answer.put("LeaderboardAttendees", rows);
    }
}
