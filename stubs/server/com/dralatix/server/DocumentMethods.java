// Part of the conference-server stand-in: the event's documents are kept on the server. Each document's file is
// served at <server>/documents/<documentId>/<file name>, a one-page PDF made from the document's row (title and
// description); the Documents rows point at it, and the apps get these addresses with their data update.
package com.dralatix.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class DocumentMethods {

    static final String PATH = "/documents/";

    private DocumentMethods() {
    }

    static void register(final ConferenceServer server) throws JSONException {
        server.serve(PATH, exchange -> answerFile(server, exchange));
        for (JSONObject document : server.rows("SELECT * FROM Documents WHERE documentUrl IS NOT NULL AND documentUrl != ''")) {
            String url = document.getString("documentUrl");
            String name = url.substring(url.lastIndexOf('/') + 1);
            document.put("documentUrl", fileUrl(server, document.getString("documentId"), name.isEmpty() ? "document.pdf" : name));
            server.putRow("Documents", "documentId", document);
        }
    }

    /** Where the server hands out a document's file. */
    static String fileUrl(ConferenceServer server, String documentId, String name) {
        return server.getUrl() + PATH + documentId + "/" + name;
    }

    private static void answerFile(ConferenceServer server, HttpExchange exchange) throws IOException {
        byte[] body = null;
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        try {
            JSONObject document = server.row("Documents", "documentId", parts[0]);
            if (document != null && document.optInt("qmActive", 1) == 1
                    && document.optString("documentUrl").startsWith(server.getUrl() + PATH + parts[0] + "/")) {
                body = pdf(document.optString("title"), document.optString("description"));
            }
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A one-page PDF showing a title and a line of text. */
    static byte[] pdf(String title, String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + escape(title) + ") Tj /F1 12 Tf 0 -30 Td (" + escape(text) + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                escaped.append('\\');
            }
            escaped.append(c < 256 ? c : '?');
        }
        return escaped.toString();
    }
}
