// Part of the conference-server stand-in: the logged-in attendee's profile (updateMyProfile, uploadMyProfilePhoto,
// removeMyProfilePhoto), kept in the event's Attendees table so the apps get the change with their next update.
package com.dralatix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class ProfileMethods {

    /** The Attendees columns the profile may change. */
    private static final List<String> FIELDS = Arrays.asList("firstName", "lastName", "title", "company", "email", "phone",
            "bio", "website", "allowEmail", "allowPhone", "allowMessage");
    private static final List<String> FLAGS = Arrays.asList("allowEmail", "allowPhone", "allowMessage");

    private ProfileMethods() {
    }

    static void register(ConferenceServer server) {
        // [token, {field: value}]
        server.register("updateMyProfile", (s, params) -> {
            JSONObject attendee = attendee(s, params);
            JSONObject profile = params.getJSONObject(1);
            for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!FIELDS.contains(key)) {
                    throw new IllegalArgumentException("Unknown profile field " + key);
                }
                String value = profile.getString(key);
                attendee.put(key, FLAGS.contains(key) ? (Boolean.parseBoolean(value) || "1".equals(value) ? 1 : 0) : value);
            }
            s.putRow("Attendees", "attendeeId", attendee);
            return true;
        });
        // [token, base64 image, {post args}]: the photo's URL
        server.register("uploadMyProfilePhoto", (s, params) -> {
            JSONObject attendee = attendee(s, params);
            if (params.optString(1).isEmpty()) {
                throw new IllegalArgumentException("No photo");
            }
            String url = s.getUrl() + "/photos/" + attendee.getString("attendeeId") + "-" + (s.getVintage() + 1) + ".jpg";
            attendee.put("smallImageUrl", url).put("mediumImageUrl", url).put("largeImageUrl", url);
            s.putRow("Attendees", "attendeeId", attendee);
            return new JSONObject().put("photoUrl", url);
        });
        // [token]
        server.register("removeMyProfilePhoto", (s, params) -> {
            JSONObject attendee = attendee(s, params);
            attendee.put("smallImageUrl", "").put("mediumImageUrl", "").put("largeImageUrl", "");
            s.putRow("Attendees", "attendeeId", attendee);
            return true;
        });
    }

    private static JSONObject attendee(ConferenceServer server, JSONArray params) throws Exception {
        String attendeeId = LogonMethods.attendeeFor(server, params.optString(0));
        JSONObject attendee = attendeeId == null ? null : server.row("Attendees", "attendeeId", attendeeId);
        if (attendee == null) {
            throw new IllegalArgumentException("Not logged in");
        }
        return attendee;
    }
}
