// Part of the conference-server stand-in: the log on (login [username, password] -> {attendeeId, token, category})
// and the tokens it hands out, which the other methods resolve to their attendee with attendeeFor(server, token).
package com.dralatix.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class LogonMethods {

    /**
     * The attendee accounts the server keeps: attendee id and password; the user name is the attendee's email in
     * the event's Attendees table (matched without regard to case):
     * A1 john.miller@example.com / miller1, A2 sarah.chen@example.com / chen2,
     * A3 mike.johnson@example.com / johnson3, A4 emily.davis@example.com / davis4.
     */
    private static final String[][] CREDENTIALS = {
            {"A1", "miller1"},
            {"A2", "chen2"},
            {"A3", "johnson3"},
            {"A4", "davis4"},
    };

    /** The tokens each server has handed out, to their attendee id. */
    private static final Map<ConferenceServer, Map<String, String>> TOKENS = new WeakHashMap<>();

    private LogonMethods() {
    }

    static void register(ConferenceServer server) {
        server.register("login", (s, params) -> login(s, params.optString(0), params.optString(1)));
    }

    /** Checks the user name and password against the accounts; the attendee's id, a new token and category. */
    public static JSONObject login(ConferenceServer server, String username, String password) throws Exception {
        if (username.trim().isEmpty() || password.isEmpty()) {
            throw new IllegalArgumentException("User name and password are required");
        }
        for (String[] account : CREDENTIALS) {
            JSONObject attendee = server.row("Attendees", "attendeeId", account[0]);
            if (attendee != null && attendee.optString("email").equalsIgnoreCase(username.trim()) && account[1].equals(password)) {
                String token = UUID.randomUUID().toString();
                synchronized (TOKENS) {
                    Map<String, String> tokens = TOKENS.get(server);
                    if (tokens == null) {
                        tokens = new HashMap<>();
                        TOKENS.put(server, tokens);
                    }
                    tokens.put(token, account[0]);
                }
                return new JSONObject().put("attendeeId", account[0]).put("token", token)
                        .put("category", attendee.optString("category"));
            }
        }
        throw new IllegalArgumentException("Incorrect user name or password");
    }

    /** The attendee id a token handed out by login stands for, or null for an unknown token. */
    public static String attendeeFor(ConferenceServer server, String token) {
        synchronized (TOKENS) {
            Map<String, String> tokens = TOKENS.get(server);
            return tokens == null || token == null ? null : tokens.get(token);
        }
    }
}
