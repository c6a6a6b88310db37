/*
 * Apache HttpClient parameters preset to HTTP/1.1, UTF-8 content, no Expect: 100-continue, a 20 s
 * connect timeout and a 60 s read timeout; getMyDefaultHttpParams returns a new instance on each
 * call.
 */
package com.dralatix.webservice;

import org.apache.http.HttpVersion;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The HTTP parameters every request of the app uses: HTTP/1.1, UTF-8 and the app's time-outs.
 */
@SuppressWarnings("deprecation")
public class MyDefaultHttpParams extends BasicHttpParams {

    private static final long serialVersionUID = 1L;

    public static final int CONNECTION_TIMEOUT_MILLIS = 20000;
    public static final int SOCKET_TIMEOUT_MILLIS = 60000;

    public MyDefaultHttpParams() {
        super();
        HttpProtocolParams.setVersion(this, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(this, HTTP.UTF_8);
        // Without this, a POST would send its headers first and wait for a 100 Continue answer
        // before sending the body.
        HttpProtocolParams.setUseExpectContinue(this, false);
        HttpConnectionParams.setConnectionTimeout(this, CONNECTION_TIMEOUT_MILLIS);
        // The socket timeout bounds each wait for data, not the time the whole response takes.
        HttpConnectionParams.setSoTimeout(this, SOCKET_TIMEOUT_MILLIS);
    }

    public static HttpParams getMyDefaultHttpParams() {
        return new MyDefaultHttpParams();
    }
}
