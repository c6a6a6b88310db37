// Part of the conference-server stand-in: each attendee's schedule (getMySchedule, AddRemoveMySchedule), kept in the
// table AttendeeEventLinks, which starts from the schedules of the shipped sample (UserInfoDB's MySchedule rows).
package com.dralatix.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class MyScheduleMethods {

    private MyScheduleMethods() {
    }

    static void register(ConferenceServer server) throws Exception {
        SQLiteDatabase data = server.getData();
        data.execSQL("CREATE TABLE AttendeeEventLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeEventLinkId TEXT, eventId TEXT, attendeeId TEXT, createdBy TEXT, qmActive INTEGER DEFAULT 1)");
        SQLiteDatabase sample = SQLiteDatabase.create(null);
        ConferenceServer.runSql(sample, new String(Files.readAllBytes(new File("src/main/assets/databases/UserInfoDB.sql").toPath()), StandardCharsets.UTF_8));
        Cursor rows = sample.rawQuery("SELECT objectId, attendeeId, userAdded FROM MySchedule WHERE objectType = 'Events' AND qmActive = 1", null);
        while (rows.moveToNext()) {
            data.execSQL("INSERT INTO AttendeeEventLinks (attendeeEventLinkId, eventId, attendeeId, createdBy, qmActive) VALUES (?, ?, ?, ?, 1)",
                    new Object[]{rows.getString(0) + "-" + rows.getString(1), rows.getString(0), rows.getString(1), rows.getInt(2) == 1 ? "user" : "admin"});
        }
        rows.close();
        sample.close();

        // [token] -> {"AttendeeEventLinks": [link...]}: the attendee's links, the removed ones with qmActive 0
        server.register("getMySchedule", (s, params) -> new JSONObject().put("AttendeeEventLinks",
                new JSONArray(s.rows("SELECT attendeeEventLinkId, eventId, attendeeId, createdBy, qmActive FROM AttendeeEventLinks WHERE attendeeId = ?",
                        attendee(s, params)))));
        // [token, eventId, "Add"|"Remove"] -> true
        server.register("AddRemoveMySchedule", (s, params) -> addRemove(s, attendee(s, params), params.optString(1), params.optString(2)));
    }

    private static String attendee(ConferenceServer server, JSONArray params) {
        String attendeeId = LogonMethods.attendeeFor(server, params.optString(0));
        if (attendeeId == null) {
            throw new IllegalArgumentException("Not logged in");
        }
        return attendeeId;
    }

    private static Object addRemove(ConferenceServer server, String attendeeId, String eventId, String action) throws Exception {
        boolean add = "Add".equals(action);
        if (!add && !"Remove".equals(action)) {
            throw new IllegalArgumentException("Unknown action " + action);
        }
        synchronized (server) {
            if (server.row("Events", "eventId", eventId) == null) {
                throw new IllegalArgumentException("No session " + eventId);
            }
            String linkId = eventId + "-" + attendeeId;
            SQLiteDatabase data = server.getData();
            data.delete("AttendeeEventLinks", "attendeeEventLinkId = ?", new String[]{linkId});
            data.execSQL("INSERT INTO AttendeeEventLinks (attendeeEventLinkId, eventId, attendeeId, createdBy, qmActive) VALUES (?, ?, ?, 'user', ?)",
                    new Object[]{linkId, eventId, attendeeId, add ? 1 : 0});
        }
        return true;
    }
}
