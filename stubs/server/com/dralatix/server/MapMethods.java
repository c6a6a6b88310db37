// Part of the conference-server stand-in: the map images the app downloads (GET /download/maps/<file>, read from
// src/main/assets/maps). The Maps rows name them by a path on the server; the server gives them its own address, and
// the apps get the changed rows with their next data update.
package com.dralatix.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

final class MapMethods {

    private static final String PATH = "/download/maps/";

    private MapMethods() {
    }

    static void register(ConferenceServer server) throws Exception {
        server.serve(PATH, MapMethods::sendImage);
        for (JSONObject map : server.rows("SELECT * FROM Maps WHERE imageURL LIKE '/%'")) {
            server.putRow("Maps", "mapId", map.put("imageURL", server.getUrl() + map.getString("imageURL")));
        }
    }

    private static void sendImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File image = new File("src/main/assets/maps", name);
        if (name.contains("/") || !image.isFile() || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(image.toPath());
        exchange.getResponseHeaders().set("Content-Type", image.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
