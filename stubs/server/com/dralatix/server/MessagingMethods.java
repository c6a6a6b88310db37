// Part of the conference-server stand-in: the attendees' in-app messages (sendMessage, getMyMessages), kept as mailbox
// rows (one in the receiver's Inbox, one in the sender's Sent folder) in the posted database, which starts from the
// messages of the shipped sample (UserInfoDB's Messages rows).
package com.dralatix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class MessagingMethods {

    private static final String MESSAGES = CodeExchangeMethods.POSTED + ".Messages";

    private MessagingMethods() {
    }

    static void register(ConferenceServer server) throws Exception {
        CodeExchangeMethods.attachPosted(server);
        String sample = new String(Files.readAllBytes(new File("src/main/assets/databases/UserInfoDB.sql").toPath()), StandardCharsets.UTF_8);
        for (String statement : sample.split(";\\s*\\n")) {
            String trimmed = statement.trim();
            if (trimmed.startsWith("CREATE TABLE Messages ") || trimmed.startsWith("INSERT INTO Messages ")) {
                server.getData().execSQL(trimmed.replaceFirst("Messages", MESSAGES));
            }
        }

        // [token] -> {"Messages": [row...]}: the attendee's mailbox (both folders)
        server.register("getMyMessages", (s, params) -> new JSONObject().put("Messages",
                new JSONArray(s.rows("SELECT * FROM " + MESSAGES + " WHERE attendeeId = ? AND qmActive = 1", CodeExchangeMethods.attendee(s, params)))));
        // [token, [attendeeId...], subject, body] -> {"Messages": [the sender's Sent rows]}
        server.register("sendMessage", MessagingMethods::send);
    }

    private static Object send(ConferenceServer server, JSONArray params) throws Exception {
        String me = CodeExchangeMethods.attendee(server, params);
        JSONArray to = params.optJSONArray(1);
        String subject = params.optString(2);
        if (to == null || to.length() == 0) {
            throw new IllegalArgumentException("No recipient");
        }
        if (subject.trim().isEmpty()) {
            throw new IllegalArgumentException("No subject");
        }
        JSONObject sender = server.row("Attendees", "attendeeId", me);
        List<JSONObject> recipients = new ArrayList<>();
        for (int i = 0; i < to.length(); i++) {
            JSONObject recipient = server.row("Attendees", "attendeeId", to.optString(i));
            if (recipient == null || recipient.optInt("qmActive", 1) != 1) {
                throw new IllegalArgumentException("Unknown recipient " + to.optString(i));
            }
            if (recipient.optInt("allowMessage") != 1) {
                throw new IllegalArgumentException(CodeExchangeMethods.fullName(recipient) + " does not accept messages");
            }
            recipients.add(recipient);
        }
        String sentTime = String.valueOf(System.currentTimeMillis() / 1000);
        JSONArray sent = new JSONArray();
        synchronized (server) {
            for (JSONObject recipient : recipients) {
                String recipientId = recipient.getString("attendeeId");
                insert(server, recipientId, "Inbox", me, sender, recipientId, recipient, subject, params.optString(3), sentTime, 0);
                sent.put(server.row(MESSAGES, "messageId",
                        insert(server, me, "Sent", me, sender, recipientId, recipient, subject, params.optString(3), sentTime, 1)));
            }
        }
        return new JSONObject().put("Messages", sent);
    }

    /** Adds a row to one attendee's mailbox; its new message id. */
    private static String insert(ConferenceServer server, String mailbox, String folder, String senderId, JSONObject sender,
                                 String recipientId, JSONObject recipient, String subject, String body, String sentTime, int isRead) throws Exception {
        String messageId = "MSG" + (server.rows("SELECT messageId FROM " + MESSAGES).size() + 1);
        server.getData().execSQL("INSERT INTO " + MESSAGES + " (messageId, attendeeId, folderType, senderId, senderName, receipientId,"
                        + " receipientName, subject, body, sentTime, isRead, qmActive) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
                new Object[]{messageId, mailbox, folder, senderId, CodeExchangeMethods.fullName(sender), recipientId,
                        CodeExchangeMethods.fullName(recipient), subject, body, sentTime, isRead});
        return messageId;
    }
}
