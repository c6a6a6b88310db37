// Part of the conference-server stand-in: the push registrations (registerDevice [registrationId, deviceType, appId,
// attendeeId, email]), kept per server; a device registered again for the same event replaces its registration.
package com.dralatix.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PushMethods {

    /** Each server's registrations. */
    private static final Map<ConferenceServer, List<JSONObject>> DEVICES = new WeakHashMap<>();

    private PushMethods() {
    }

    static void register(ConferenceServer server) {
        server.register("registerDevice", (s, params) -> {
            String registrationId = params.optString(0);
            if (registrationId.isEmpty()) {
                throw new IllegalArgumentException("No registration id");
            }
            JSONObject device = new JSONObject().put("registrationId", registrationId).put("deviceType", params.optString(1))
                    .put("appId", params.optString(2)).put("attendeeId", params.optString(3)).put("email", params.optString(4));
            synchronized (DEVICES) {
                List<JSONObject> devices = devices(s);
                devices.removeIf(d -> d.optString("registrationId").equals(registrationId) && d.optString("appId").equals(device.optString("appId")));
                devices.add(device);
            }
            return true;
        });
    }

    /** The devices registered with the server (live list). */
    public static List<JSONObject> devices(ConferenceServer server) {
        synchronized (DEVICES) {
            List<JSONObject> devices = DEVICES.get(server);
            if (devices == null) {
                devices = new ArrayList<>();
                DEVICES.put(server, devices);
            }
            return devices;
        }
    }
}
