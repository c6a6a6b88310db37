// Part of the conference-server stand-in: the codes an attendee scans or types in, and what they record: contacts
// exchanged (exchangeContact, getMyContactExchanges), leads (generateLeadGeneration, getMyLeadGenerations,
// editMyLeadGenerationNote) and session check-ins (sessionCheckIn, getMySessionAttendance).
package com.dralatix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

final class CodeExchangeMethods {

    /** The attached database holding what the attendees post (kept out of the ConferenceDB the apps download). */
    static final String POSTED = "posted";

    private static final String CONTACTS = POSTED + ".MyContactExchanges";
    private static final String LEADS = POSTED + ".MyLeadGenerations";
    private static final String ATTENDANCES = POSTED + ".MySessionAttendances";

    private CodeExchangeMethods() {
    }

    static void register(ConferenceServer server) throws Exception {
        attachPosted(server);
        // The sample user's records of the shipped UserInfoDB are on the server too.
        String sample = new String(Files.readAllBytes(new File("src/main/assets/databases/UserInfoDB.sql").toPath()), StandardCharsets.UTF_8);
        for (String statement : sample.split(";\\s*\\n")) {
            for (String table : new String[]{"MyContactExchanges", "MyLeadGenerations", "MySessionAttendances"}) {
                String trimmed = statement.trim();
                if (trimmed.startsWith("CREATE TABLE " + table + " ") || trimmed.startsWith("INSERT INTO " + table + " ")) {
                    server.getData().execSQL(trimmed.replaceFirst(table, POSTED + "." + table));
                }
            }
        }

        // [token] -> [row of MyContactExchanges]
        server.register("getMyContactExchanges", (s, params) ->
                new JSONArray(s.rows("SELECT * FROM " + CONTACTS + " WHERE attendeeId = ? AND qmActive = 1", attendee(s, params))));
        // [token, code] -> {"exchange": row, "name": the other attendee's full name}; both attendees get the contact
        server.register("exchangeContact", (s, params) -> {
            String me = attendee(s, params);
            JSONObject other = attendeeWithCode(s, me, params.optString(1));
            String otherId = other.getString("attendeeId");
            synchronized (s) {
                if (!s.rows("SELECT * FROM " + CONTACTS + " WHERE attendeeObjectId = ? AND attendeeId = ? AND qmActive = 1", otherId, me).isEmpty()) {
                    throw new IllegalArgumentException("You have already exchanged contacts with " + fullName(other));
                }
                insert(s, CONTACTS, "myContactExchangeId, attendeeObjectId, attendeeId", otherId + me, otherId, me);
                if (s.rows("SELECT * FROM " + CONTACTS + " WHERE attendeeObjectId = ? AND attendeeId = ? AND qmActive = 1", me, otherId).isEmpty()) {
                    insert(s, CONTACTS, "myContactExchangeId, attendeeObjectId, attendeeId", me + otherId, me, otherId);
                }
            }
            JSONObject exchange = s.row(CONTACTS, "myContactExchangeId", otherId + me);
            return new JSONObject().put("exchange", exchange).put("name", fullName(other));
        });

        // [token] -> {"MyLeadGenerations": [row]}
        server.register("getMyLeadGenerations", (s, params) -> new JSONObject().put("MyLeadGenerations",
                new JSONArray(s.rows("SELECT * FROM " + LEADS + " WHERE attendeeId = ? AND qmActive = 1", attendee(s, params)))));
        // [token, code, note] -> {"MyLeadGenerations": [the new row], "fullName": the lead's name}
        server.register("generateLeadGeneration", (s, params) -> {
            String me = attendee(s, params);
            JSONObject lead = attendeeWithCode(s, me, params.optString(1));
            String leadId = lead.getString("attendeeId");
            synchronized (s) {
                if (!s.rows("SELECT * FROM " + LEADS + " WHERE attendeeObjectId = ? AND attendeeId = ? AND qmActive = 1", leadId, me).isEmpty()) {
                    throw new IllegalArgumentException(fullName(lead) + " is already one of your leads");
                }
                insert(s, LEADS, "myLeadGenerationId, attendeeObjectId, attendeeId, note", leadId + me, leadId, me, params.optString(2));
            }
            return new JSONObject().put("MyLeadGenerations", new JSONArray().put(s.row(LEADS, "myLeadGenerationId", leadId + me)))
                    .put("fullName", fullName(lead));
        });
        // [token, myLeadGenerationId, note] -> true
        server.register("editMyLeadGenerationNote", (s, params) -> {
            String me = attendee(s, params);
            synchronized (s) {
                if (s.rows("SELECT * FROM " + LEADS + " WHERE myLeadGenerationId = ? AND attendeeId = ? AND qmActive = 1", params.optString(1), me).isEmpty()) {
                    throw new IllegalArgumentException("No such lead");
                }
                s.getData().execSQL("UPDATE " + LEADS + " SET note = ? WHERE myLeadGenerationId = ? AND attendeeId = ?",
                        new Object[]{params.optString(2), params.optString(1), me});
            }
            return true;
        });

        // [token] -> {"MySessionAttendances": [row]}
        server.register("getMySessionAttendance", (s, params) -> new JSONObject().put("MySessionAttendances",
                new JSONArray(s.rows("SELECT * FROM " + ATTENDANCES + " WHERE attendeeId = ? AND qmActive = 1", attendee(s, params)))));
        // [token, checkInCode] -> {"MySessionAttendances": [the new row], "title": the session's title}
        server.register("sessionCheckIn", (s, params) -> {
            String me = attendee(s, params);
            List<JSONObject> sessions = s.rows("SELECT * FROM Events WHERE checkInCode = ? AND qmActive = 1", params.optString(1).trim());
            if (params.optString(1).trim().isEmpty() || sessions.isEmpty()) {
                throw new IllegalArgumentException("Invalid code");
            }
            JSONObject session = sessions.get(0);
            String eventId = session.getString("eventId");
            synchronized (s) {
                if (!s.rows("SELECT * FROM " + ATTENDANCES + " WHERE eventObjectId = ? AND attendeeId = ? AND qmActive = 1", eventId, me).isEmpty()) {
                    throw new IllegalArgumentException("You are already checked in to " + session.optString("title"));
                }
                insert(s, ATTENDANCES, "mySessionAttendanceId, eventObjectId, attendeeId", eventId + me, eventId, me);
            }
            return new JSONObject().put("MySessionAttendances", new JSONArray().put(s.row(ATTENDANCES, "mySessionAttendanceId", eventId + me)))
                    .put("title", session.optString("title"));
        });
    }

    /** Attaches the database of posted records once (other groups of methods may keep their tables there too). */
    static synchronized void attachPosted(ConferenceServer server) throws Exception {
        for (JSONObject database : server.rows("PRAGMA database_list")) {
            if (POSTED.equals(database.optString("name"))) {
                return;
            }
        }
        server.getData().execSQL("ATTACH DATABASE ':memory:' AS " + POSTED);
    }

    /** The attendee id of the token (the first param); refused when the token is not a logged-in attendee's. */
    static String attendee(ConferenceServer server, JSONArray params) {
        String attendeeId = LogonMethods.attendeeFor(server, params.optString(0));
        if (attendeeId == null) {
            throw new IllegalArgumentException("Please log in first");
        }
        return attendeeId;
    }

    /** The active attendee whose exchange number is the code, refusing an unknown code and the user's own. */
    private static JSONObject attendeeWithCode(ConferenceServer server, String me, String code) throws Exception {
        List<JSONObject> attendees = server.rows("SELECT * FROM Attendees WHERE exchangeNumber = ? AND qmActive = 1", code.trim());
        if (code.trim().isEmpty() || attendees.isEmpty()) {
            throw new IllegalArgumentException("Invalid code");
        }
        if (me.equals(attendees.get(0).getString("attendeeId"))) {
            throw new IllegalArgumentException("This is your own code");
        }
        return attendees.get(0);
    }

    static String fullName(JSONObject attendee) {
        return (attendee.optString("firstName") + " " + attendee.optString("lastName")).trim();
    }

    private static void insert(ConferenceServer server, String table, String columns, Object... values) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        server.getData().execSQL("INSERT INTO " + table + " (" + columns + ", qmActive) VALUES (" + marks + ", 1)", values);
    }
}
