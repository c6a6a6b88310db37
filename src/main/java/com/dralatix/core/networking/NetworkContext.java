package com.dralatix.core.networking;

import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * Who a JSON-RPC call is made for, and what to do when it cannot be sent now.
 */
public class NetworkContext {

    /** The attendee the call is made for. */
    public String attendeeId;
    /** Action of the broadcast sent when a kept request has later been sent successfully ("" for none). */
    public String callbackKey;
    /** Keep the request and send it again later when there is no connection. */
    public boolean cacheRequired;

    private String mAppId;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    /** The context of a call made for the event's logged-in attendee. */
    public static NetworkContext forAttendee(QPQuickEvent event, String callbackKey, boolean cacheRequired) {
        NetworkContext context = new NetworkContext();
        context.setAppId(event.getAppId());
        context.attendeeId = event.getQPUserManager().getUserAttendeeId();
        context.callbackKey = callbackKey;
        context.cacheRequired = cacheRequired;
        return context;
    }
}
