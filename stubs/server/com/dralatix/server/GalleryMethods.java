// Part of the conference-server stand-in: photo upload (uploadPhoto [token, caption, rotation, jpegBase64] ->
// {"Photos": [the new row]}). The photo goes to the event's last gallery (sample: G2 "Attendee Photos") as a new
// Photos row, which the apps get with their data update; its bytes are kept and served at <server>/photos/<photoId>.jpg.
package com.dralatix.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class GalleryMethods {

    static final String PATH = "/photos/";

    /** The photos uploaded to each server: photo id to JPEG bytes. */
    private static final Map<ConferenceServer, Map<String, byte[]>> PHOTOS = new WeakHashMap<>();

    private GalleryMethods() {
    }

    static void register(ConferenceServer server) {
        server.serve(PATH, exchange -> answerPhoto(server, exchange));
        server.register("uploadPhoto", (s, params) -> upload(s, params.optString(0), params.optString(1), params.optString(3)));
    }

    static JSONObject upload(ConferenceServer server, String token, String caption, String jpegBase64) throws Exception {
        if (LogonMethods.attendeeFor(server, token) == null) {
            throw new IllegalArgumentException("Please log in first");
        }
        byte[] jpeg;
        try {
            jpeg = Base64.getDecoder().decode(jpegBase64);
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new IllegalArgumentException("The photo is not a JPEG image");
        }
        List<JSONObject> galleries = server.rows("SELECT galleryId FROM Galleries WHERE qmActive = 1 ORDER BY sortOrder DESC LIMIT 1");
        if (galleries.isEmpty()) {
            throw new IllegalStateException("The event has no gallery");
        }
        String galleryId = galleries.get(0).getString("galleryId");
        JSONObject row;
        synchronized (PHOTOS) {
            String photoId = "P" + (server.rows("SELECT photoId FROM Photos").size() + 1);
            while (server.row("Photos", "photoId", photoId) != null) {
                photoId = photoId + "1";
            }
            int sortOrder = server.rows("SELECT sortOrder FROM Photos WHERE galleryId = ? ORDER BY sortOrder DESC LIMIT 1", galleryId)
                    .stream().mapToInt(r -> r.optInt("sortOrder")).findFirst().orElse(0) + 1;
            String url = server.getUrl() + PATH + photoId + ".jpg";
            row = new JSONObject().put("photoId", photoId).put("galleryId", galleryId).put("comment", caption)
                    .put("smallImageUrl", url).put("mediumImageUrl", url).put("largeImageUrl", url).put("sortOrder", sortOrder)
                    .put("modifiedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("qmActive", 1);
            PHOTOS.computeIfAbsent(server, s -> new HashMap<>()).put(photoId, jpeg);
            server.putRow("Photos", "photoId", row);
        }
        return new JSONObject().put("Photos", new JSONArray().put(row));
    }

    /** The bytes of a photo uploaded to the server, or null. */
    public static byte[] photo(ConferenceServer server, String photoId) {
        synchronized (PHOTOS) {
            Map<String, byte[]> photos = PHOTOS.get(server);
            return photos == null ? null : photos.get(photoId);
        }
    }

    private static void answerPhoto(ConferenceServer server, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = name.endsWith(".jpg") ? photo(server, name.substring(0, name.length() - 4)) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
