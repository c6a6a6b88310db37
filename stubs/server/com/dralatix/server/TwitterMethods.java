// Stand-in for Twitter's service, which is not rebuilt: served by the conference-server stand-in under /twitter/, laid out
// as Twitter's https://api.twitter.com/, it answers the calls the app's Twitter screens make through twitter4j. The sign in
// (OAuth): oauth/request_token, the authorize page (a form asking the screen name, which sends the browser to the app's
// callback URL with a verifier) and oauth/access_token. The tweets posted with 1.1/statuses/update.json are kept in memory
// and answered, newest first, by 1.1/statuses/home_timeline.json (all of them), 1.1/search/tweets.json (those holding every
// word of the query) and 1.1/statuses/show/<id>.json, in the JSON twitter4j parses. Signatures are not checked. It points
// the app at itself by the system property dralatix.twitter.url (QPTwitterComponent).
package com.dralatix.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterMethods {

    /** The app's setting for Twitter's address (QPTwitterComponent). */
    public static final String TWITTER_URL_PROPERTY = "dralatix.twitter.url";

    static final String PATH = "/twitter/";

    /** The tweets posted, newest first. */
    private final List<JSONObject> mTweets = new ArrayList<>();
    /** The callback URL of each request token. */
    private final Map<String, String> mCallbacks = new HashMap<>();
    /** The screen name each verifier and access token stands for. */
    private final Map<String, String> mUsers = new HashMap<>();

    private TwitterMethods() {
    }

    static void register(ConferenceServer server) {
        server.serve(PATH, new TwitterMethods()::answer);
        System.setProperty(TWITTER_URL_PROPERTY, server.getUrl() + PATH);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        addParams(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher oauth = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        while (oauth.find()) {
            params.put(oauth.group(1), URLDecoder.decode(oauth.group(2), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        String token = params.get("oauth_token");
        String user = mUsers.get(token);
        try {
            if (path.equals("oauth/request_token")) {
                // Tokens here are counted strings, and every secret is the fixed word secret,
                // where Twitter hands out random values.
                token = "request" + (mCallbacks.size() + 1);
                mCallbacks.put(token, params.get("oauth_callback"));
                send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=secret&oauth_callback_confirmed=true");
            } else if (path.equals("oauth/authorize") && mCallbacks.containsKey(token) && params.get("screen_name") == null) {
                send(exchange, 200, "text/html", "<form action=\"authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                        + token + "\">Screen name <input name=\"screen_name\"> <button>Authorize app</button></form>");
            } else if (path.equals("oauth/authorize") && mCallbacks.containsKey(token)) {
                String verifier = "verifier" + (mUsers.size() + 1);
                mUsers.put(verifier, params.get("screen_name"));
                exchange.getResponseHeaders().set("Location", mCallbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
                send(exchange, 302, "text/plain", "");
            } else if (path.equals("oauth/access_token") && mUsers.containsKey(params.get("oauth_verifier"))) {
                user = mUsers.remove(params.get("oauth_verifier"));
                token = "access" + (mUsers.size() + 1);
                mUsers.put(token, user);
                send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=secret&user_id=" + userId(user) + "&screen_name=" + user);
            } else if (user == null || !token.startsWith("access")) {
                send(exchange, 401, "application/json", error(89, "Invalid or expired token."));
            } else if (path.equals("1.1/statuses/update.json")) {
                // Any status is stored, even a repeat of an earlier one, whereas Twitter refuses a
                // duplicate status with error 187. Ids simply count up from 1000.
                JSONObject tweet = new JSONObject().put("id", 1000 + mTweets.size()).put("id_str", String.valueOf(1000 + mTweets.size()))
                        .put("text", params.get("status"))
                        .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
                        .put("user", new JSONObject().put("id", userId(user)).put("id_str", String.valueOf(userId(user)))
                                .put("name", user).put("screen_name", user));
                mTweets.add(0, tweet);
                send(exchange, 200, "application/json", tweet.toString());
            } else if (path.equals("1.1/statuses/home_timeline.json")) {
                send(exchange, 200, "application/json", new JSONArray(mTweets).toString());
            } else if (path.equals("1.1/search/tweets.json")) {
                JSONArray found = new JSONArray();
                for (JSONObject tweet : mTweets) {
                    boolean all = true;
                    // Each word is matched as a plain lowercase substring of the text, so it also
                    // matches inside longer words, and no search operators are understood, unlike
                    // Twitter's search. A missing or empty q leaves one empty word, which every
                    // text contains, so all tweets are returned, where Twitter answers a missing
                    // query with an error.
                    for (String word : params.getOrDefault("q", "").toLowerCase(Locale.US).split("\\s+")) {
                        all &= tweet.getString("text").toLowerCase(Locale.US).contains(word);
                    }
                    if (all) {
                        found.put(tweet);
                    }
                }
                send(exchange, 200, "application/json", new JSONObject().put("statuses", found)
                        .put("search_metadata", new JSONObject().put("query", params.get("q")).put("count", found.length())).toString());
            } else {
                for (JSONObject tweet : mTweets) {
                    if (path.equals("1.1/statuses/show/" + tweet.getString("id_str") + ".json")) {
                        send(exchange, 200, "application/json", tweet.toString());
                        return;
                    }
                }
                // An unknown tweet id gets error 34 here, whereas Twitter answers statuses/show
                // for an id it has no tweet for with error 144.
                send(exchange, 404, "application/json", error(34, "Sorry, that page does not exist."));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static long userId(String screenName) {
        return screenName.hashCode() & 0x7fffffffL;
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString();
    }

    private static void addParams(Map<String, String> params, String query) {
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
