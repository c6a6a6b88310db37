package com.dralatix.webservice;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The app's HTTP client: the Apache client with {@link MyDefaultHttpParams} (it keeps its cookies).
 */
@SuppressWarnings("deprecation")
public class MyDefaultHttpClient extends DefaultHttpClient {

    public MyDefaultHttpClient() {
        super(MyDefaultHttpParams.getMyDefaultHttpParams());
    }

    public DefaultHttpClient getMyDefaultHttpClient() {
        return this;
    }
}
