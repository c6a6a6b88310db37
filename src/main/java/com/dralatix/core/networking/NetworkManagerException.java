package com.dralatix.core.networking;

/**
 * A failed JSON-RPC call: no connection, a bad HTTP status, or an "error" answered by the server.
 * When a request was kept to be sent again later the message is {@code ALERT_MESSAGE_CACHED}.
 */
public class NetworkManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_CACHED = "ALERT_MESSAGE_CACHED";

    private final boolean mServerError;

    public NetworkManagerException(String message) {
        this(message, null, false);
    }

    public NetworkManagerException(String message, Throwable cause) {
        this(message, cause, false);
    }

    public NetworkManagerException(String message, Throwable cause, boolean serverError) {
        super(message, cause);
        mServerError = serverError;
    }

    /**
     * @return true when the server answered with an error (as opposed to no answer at all)
     */
    public boolean isServerError() {
        return mServerError;
    }

    public boolean isCached() {
        return MESSAGE_CACHED.equals(getMessage());
    }
}
