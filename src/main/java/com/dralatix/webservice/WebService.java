package com.dralatix.webservice;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;

/**
 * A connection to the conference server that reports to a {@link WebServiceCallbackAdapter}.
 */
public abstract class WebService {

    private final WebServiceCallbackAdapter mCallback;

    public WebService(WebServiceCallbackAdapter callback) {
        mCallback = callback == null ? new WebServiceCallbackAdapter() : callback;
    }

    public WebServiceCallbackAdapter getCallback() {
        return mCallback;
    }

    /**
     * Calls a remote method and returns its result (a JSONObject, JSONArray, String, Number, Boolean or null).
     * Runs on the calling thread.
     */
    public abstract Object callMethod(String url, String method, Object... params) throws WebServiceException;

    /**
     * Downloads the file at url into target; progress (0-100) goes to the listener when given.
     * Runs on the calling thread.
     * @return the value of the answer's "X-Vintage-Time" header, 0 when there is none
     */
    public abstract long downloadFile(String url, File target, DownloadProgressListener listener) throws WebServiceException;

    /**
     * Tells the callback about a failure.
     */
    public void fail(String errorMessage, Bundle progressInfo) {
        mCallback.webServiceFail(errorMessage, progressInfo);
    }

    public interface DownloadProgressListener {
        /** @return false to stop the download */
        boolean onProgress(int percent);
    }

    /**
     * A failed call: no answer (serverError false) or an error answered by the server.
     */
    public static class WebServiceException extends IOException {

        private static final long serialVersionUID = 1L;
        private final boolean mServerError;

        public WebServiceException(String message, Throwable cause, boolean serverError) {
            super(message, cause);
            mServerError = serverError;
        }

        public boolean isServerError() {
            return mServerError;
        }
    }
}
