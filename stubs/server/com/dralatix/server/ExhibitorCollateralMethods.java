// Part of the conference-server stand-in: the exhibitors' documents an attendee unlocks with a document's code (typed PIN
// or scanned QR code, the event's ExhibitorDocumentCodes), kept per attendee in UnlockedExhibitorDocuments.
package com.dralatix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public final class ExhibitorCollateralMethods {

    private ExhibitorCollateralMethods() {
    }

    static void register(ConferenceServer server) {
        server.getData().execSQL("CREATE TABLE IF NOT EXISTS UnlockedExhibitorDocuments (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "attendeeId TEXT, documentId TEXT)");
        server.register("unlockExhibitorDocuments", (s, params) -> unlock(s, attendee(s, params), params.optString(1)));
        server.register("getUnlockedExhibitorDocuments", (s, params) -> unlocked(s, attendee(s, params)));
    }

    private static String attendee(ConferenceServer server, JSONArray params) {
        String attendeeId = LogonMethods.attendeeFor(server, params.optString(0));
        if (attendeeId == null) {
            throw new IllegalArgumentException("Unknown user");
        }
        return attendeeId;
    }

    /** Unlocks the documents of the code: {"documentIds": [...], "existing": false}; errors for an unknown or used code. */
    static synchronized JSONObject unlock(ConferenceServer server, String attendeeId, String code) throws Exception {
        List<JSONObject> documents = server.rows("SELECT documentId FROM ExhibitorDocumentCodes WHERE code = ?", code.trim());
        if (documents.isEmpty()) {
            throw new IllegalArgumentException("Invalid code");
        }
        JSONArray ids = new JSONArray();
        for (JSONObject document : documents) {
            String documentId = document.getString("documentId");
            if (server.rows("SELECT documentId FROM UnlockedExhibitorDocuments WHERE attendeeId = ? AND documentId = ?",
                    attendeeId, documentId).isEmpty()) {
                server.getData().execSQL("INSERT INTO UnlockedExhibitorDocuments (attendeeId, documentId) VALUES (?, ?)",
                        new Object[]{attendeeId, documentId});
                ids.put(documentId);
            }
        }
        if (ids.length() == 0) {
            throw new IllegalArgumentException("Document is unlocked before.");
        }
        return new JSONObject().put("documentIds", ids).put("existing", false);
    }

    /** The documents the attendee has unlocked: [{"documentId": ..}]. */
    static JSONArray unlocked(ConferenceServer server, String attendeeId) throws Exception {
        return new JSONArray(server.rows("SELECT documentId FROM UnlockedExhibitorDocuments WHERE attendeeId = ?", attendeeId));
    }
}
