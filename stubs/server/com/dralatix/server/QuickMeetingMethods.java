// Part of the conference-server stand-in: quick meetings between attendees (getMyMeetings, createMeeting, editMeeting,
// sendMeetingResponse, ownerHasReadMeetingResponse), kept in the posted database, which starts from the meetings of the
// shipped sample (UserInfoDB's Meetings and AttendeeMeetingsLinks rows). Each row notes the vintage it last changed at,
// so getMyMeetings hands out what changed since the attendee's last call.
package com.dralatix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class QuickMeetingMethods {

    private static final String MEETINGS = CodeExchangeMethods.POSTED + ".Meetings";
    private static final String LINKS = CodeExchangeMethods.POSTED + ".AttendeeMeetingsLinks";
    /** The columns the app keeps (the tables also hold the vintage each row changed at). */
    private static final String MEETING_COLUMNS = "meetingId, ownerId, ownerType, attendeeId, title, meetingDate, startTime, endTime,"
            + " status, description, location, additional1, sortOrder, qmActive";
    private static final String LINK_COLUMNS = "attendeeMeetingsLinkId, meetingId, attendeeId, status, response, ownerHasViewedResponse, qmActive";
    private static final List<String> RESPONSES = Arrays.asList("Pending", "Accepted", "Declined", "CancelAcknowledged");

    private QuickMeetingMethods() {
    }

    static void register(ConferenceServer server) throws Exception {
        CodeExchangeMethods.attachPosted(server);
        String sample = new String(Files.readAllBytes(new File("src/main/assets/databases/UserInfoDB.sql").toPath()), StandardCharsets.UTF_8);
        for (String statement : sample.split(";\\s*\\n")) {
            for (String table : new String[]{"Meetings", "AttendeeMeetingsLinks"}) {
                String trimmed = statement.trim();
                if (trimmed.startsWith("CREATE TABLE " + table + " ") || trimmed.startsWith("INSERT INTO " + table + " ")) {
                    server.getData().execSQL(trimmed.replaceFirst(table, CodeExchangeMethods.POSTED + "." + table));
                }
            }
        }
        for (String table : new String[]{MEETINGS, LINKS}) {
            server.getData().execSQL("ALTER TABLE " + table + " ADD COLUMN changedAt INTEGER DEFAULT " + ConferenceServer.BASE_VINTAGE);
        }

        // [token, lastServerUpdate] -> {"Meetings": [...], "AttendeeMeetingsLinks": [...], "vintageTime": long}: the
        // attendee's meetings (own or invited to) and their links (all of an own meeting, his own of the others) changed since
        server.register("getMyMeetings", (s, params) -> {
            String me = CodeExchangeMethods.attendee(s, params);
            String since = String.valueOf(params.optLong(1, 0));
            synchronized (s) {
                String mine = "(ownerId = ?1 OR meetingId IN (SELECT meetingId FROM " + LINKS + " WHERE attendeeId = ?1 AND qmActive = 1))";
                return new JSONObject()
                        .put("Meetings", new JSONArray(s.rows("SELECT " + MEETING_COLUMNS + " FROM " + MEETINGS + " WHERE " + mine
                                + " AND changedAt > ?2", me, since)))
                        .put("AttendeeMeetingsLinks", new JSONArray(s.rows("SELECT " + LINK_COLUMNS + " FROM " + LINKS
                                + " WHERE (attendeeId = ?1 OR meetingId IN (SELECT meetingId FROM " + MEETINGS + " WHERE ownerId = ?1))"
                                + " AND changedAt > ?2", me, since)))
                        .put("vintageTime", latest(s));
            }
        });
        // [token, title, startTime, endTime, description, location, status, [inviteeId...], ownerId, ownerType]
        // -> {"Meetings": [the new meeting], "AttendeeMeetingsLinks": [its invitees' links]}
        server.register("createMeeting", QuickMeetingMethods::create);
        // [token, meetingId, status, ownerId] -> {"Meetings": [the meeting]}
        server.register("editMeeting", (s, params) -> {
            String me = CodeExchangeMethods.attendee(s, params);
            String status = params.optString(2);
            if (!"Activated".equals(status) && !"Cancelled".equals(status)) {
                throw new IllegalArgumentException("Unknown status " + status);
            }
            synchronized (s) {
                ownMeeting(s, me, params.optString(1));
                s.getData().execSQL("UPDATE " + MEETINGS + " SET status = ?, changedAt = ? WHERE meetingId = ?",
                        new Object[]{status, next(s), params.optString(1)});
                return new JSONObject().put("Meetings", new JSONArray().put(meeting(s, params.optString(1))));
            }
        });
        // [token, meetingId, attendeeId, response, message] -> {"AttendeeMeetingsLinks": [the invitee's link]}
        server.register("sendMeetingResponse", (s, params) -> {
            String me = CodeExchangeMethods.attendee(s, params);
            String meetingId = params.optString(1);
            String response = params.optString(3);
            if (!me.equals(params.optString(2))) {
                throw new IllegalArgumentException("You can only answer your own invitations");
            }
            if (!RESPONSES.contains(response)) {
                throw new IllegalArgumentException("Unknown response " + response);
            }
            synchronized (s) {
                JSONObject meeting = meeting(s, meetingId);
                if (meeting == null || link(s, meetingId, me) == null) {
                    throw new IllegalArgumentException("You are not invited to this meeting");
                }
                if ("Cancelled".equals(meeting.optString("status")) && !"CancelAcknowledged".equals(response)) {
                    throw new IllegalArgumentException("The meeting has been cancelled");
                }
                s.getData().execSQL("UPDATE " + LINKS + " SET status = ?, response = ?, ownerHasViewedResponse = '0', changedAt = ?"
                        + " WHERE meetingId = ? AND attendeeId = ?", new Object[]{response, params.optString(4), next(s), meetingId, me});
                return new JSONObject().put("AttendeeMeetingsLinks", new JSONArray().put(link(s, meetingId, me)));
            }
        });
        // [token, meetingId, attendeeId, flag] -> {"AttendeeMeetingsLinks": [the invitee's link]}
        server.register("ownerHasReadMeetingResponse", (s, params) -> {
            String me = CodeExchangeMethods.attendee(s, params);
            String meetingId = params.optString(1);
            synchronized (s) {
                ownMeeting(s, me, meetingId);
                if (link(s, meetingId, params.optString(2)) == null) {
                    throw new IllegalArgumentException("No such invitee");
                }
                s.getData().execSQL("UPDATE " + LINKS + " SET ownerHasViewedResponse = ?, changedAt = ? WHERE meetingId = ? AND attendeeId = ?",
                        new Object[]{params.optString(3), next(s), meetingId, params.optString(2)});
                return new JSONObject().put("AttendeeMeetingsLinks", new JSONArray().put(link(s, meetingId, params.optString(2))));
            }
        });
    }

    private static Object create(ConferenceServer server, JSONArray params) throws Exception {
        String me = CodeExchangeMethods.attendee(server, params);
        String title = params.optString(1).trim();
        long start = params.optLong(2, 0);
        long end = params.optLong(3, 0);
        if (title.isEmpty() || start <= 0 || end < start) {
            throw new IllegalArgumentException("A meeting needs a title and a start before its end");
        }
        if (!params.optString(8).isEmpty() && !me.equals(params.optString(8))) {
            throw new IllegalArgumentException("You can only make meetings of your own");
        }
        JSONArray invitees = params.optJSONArray(7) == null ? new JSONArray() : params.optJSONArray(7);
        for (int i = 0; i < invitees.length(); i++) {
            if (server.row("Attendees", "attendeeId", invitees.optString(i)) == null || me.equals(invitees.optString(i))) {
                throw new IllegalArgumentException("Unknown invitee " + invitees.optString(i));
            }
        }
        String status = params.optString(6).isEmpty() ? "Activated" : params.optString(6);
        String ownerType = params.optString(9).isEmpty() ? "Attendee" : params.optString(9);
        synchronized (server) {
            long vintage = next(server);
            String meetingId = "M" + (server.rows("SELECT meetingId FROM " + MEETINGS).size() + 1);
            server.getData().execSQL("INSERT INTO " + MEETINGS + " (" + MEETING_COLUMNS + ", changedAt)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '', 0, 1, ?)",
                    new Object[]{meetingId, me, ownerType, me, title, new SimpleDateFormat("yyyy-MM-dd").format(new Date(start * 1000)),
                            String.valueOf(start), String.valueOf(end), status, params.optString(4), params.optString(5), vintage});
            JSONArray links = new JSONArray();
            for (int i = 0; i < invitees.length(); i++) {
                server.getData().execSQL("INSERT INTO " + LINKS + " (" + LINK_COLUMNS + ", changedAt) VALUES (?, ?, ?, 'Pending', '', '0', 1, ?)",
                        new Object[]{meetingId + "-" + invitees.optString(i), meetingId, invitees.optString(i), vintage});
                links.put(link(server, meetingId, invitees.optString(i)));
            }
            return new JSONObject().put("Meetings", new JSONArray().put(meeting(server, meetingId))).put("AttendeeMeetingsLinks", links);
        }
    }

    /** The vintage of the latest change to the meetings. */
    private static long latest(ConferenceServer server) throws Exception {
        return server.rows("SELECT max(changedAt) AS latest FROM (SELECT changedAt FROM " + MEETINGS
                + " UNION ALL SELECT changedAt FROM " + LINKS + ")").get(0).optLong("latest", ConferenceServer.BASE_VINTAGE);
    }

    /** The vintage of a new change: after every change so far. */
    private static long next(ConferenceServer server) throws Exception {
        return latest(server) + 1;
    }

    private static JSONObject meeting(ConferenceServer server, String meetingId) throws Exception {
        List<JSONObject> rows = server.rows("SELECT " + MEETING_COLUMNS + " FROM " + MEETINGS + " WHERE meetingId = ?", meetingId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JSONObject link(ConferenceServer server, String meetingId, String attendeeId) throws Exception {
        List<JSONObject> rows = server.rows("SELECT " + LINK_COLUMNS + " FROM " + LINKS + " WHERE meetingId = ? AND attendeeId = ? AND qmActive = 1",
                meetingId, attendeeId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void ownMeeting(ConferenceServer server, String me, String meetingId) throws Exception {
        JSONObject meeting = meeting(server, meetingId);
        if (meeting == null || !me.equals(meeting.optString("ownerId"))) {
            throw new IllegalArgumentException("Not your meeting");
        }
    }
}
