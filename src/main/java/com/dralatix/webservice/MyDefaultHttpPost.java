package com.dralatix.webservice;

import org.apache.http.client.methods.HttpPost;

/**
 * A POST request with the app's default headers (JSON in and out).
 */
public class MyDefaultHttpPost extends HttpPost {

    public MyDefaultHttpPost(String url) {
        super(url);
        setHeader("Accept", "application/json");
        setHeader("Content-Type", "application/json; charset=UTF-8");
        setHeader("User-Agent", "Android");
    }

    public static HttpPost getMyDefaultHttpPost(String url) {
        return new MyDefaultHttpPost(url);
    }
}
