/*
 * Builds and sends the "checkDBUpdates" JSON RPC for one event. It reads the last stored data and
 * project timestamps from the event's LastServerUpdateDAO, sends them with the locale and the
 * force flag, and turns the JSON reply into a DatabaseUpdateCheckResponse for the caller. A
 * network manager passed to setNetworkManager is used; otherwise the shared instance is fetched on
 * first use.
 */
package com.dralatix.core.conference.update;

import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the conference server whether an event's data (or its application XML) has changed since the last update.
 */
public class DataUpdateNetworkHelper {

    public static final String RPC_METHOD_CHECK_DB_UPDATES = "checkDBUpdates";

    private final QPQuickEvent mQPQuickEvent;
    private NetworkManagerInterface mNetworkManager;

    public DataUpdateNetworkHelper(QPQuickEvent qpQuickEvent) {
        mQPQuickEvent = qpQuickEvent;
    }

    public void setNetworkManager(NetworkManagerInterface networkManager) {
        mNetworkManager = networkManager;
    }

    protected NetworkManagerInterface getNetworkManager() {
        if (mNetworkManager == null) {
            mNetworkManager = NetworkManager.getInstance();
        }
        return mNetworkManager;
    }

    /**
     * Params: [appId, locale, lastDbUpdateTimestamp, lastXmlUpdateTimestamp, forceDownload].
     * The callback gets the answer, or the failure (on the main thread).
     */
    public void checkDBUpdate(final QMCallback<DatabaseUpdateCheckResponse> callback, final String locale, boolean forceDownload) {
        String appId = mQPQuickEvent.getAppId();
        // Both timestamps stay 0 when the event has no LastServerUpdateDAO, so the server is then
        // sent "0" for each.
        long lastDbUpdate = 0;
        long lastXmlUpdate = 0;
        LastServerUpdateDAO lastServerUpdateDAO = mQPQuickEvent.getLastServerUpdateDAO();
        if (lastServerUpdateDAO != null) {
            // The data timestamp is kept per locale and the project (XML) timestamp under a null
            // locale. Both are stored under a null attendee id, which the DAO treats the same as
            // "".
            lastDbUpdate = lastServerUpdateDAO.getLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), locale);
            lastXmlUpdate = lastServerUpdateDAO.getLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.project.name(), null);
        }

        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(appId);
        // With no user manager, the attendee id is sent as "".
        networkContext.attendeeId = mQPQuickEvent.getQPUserManager() == null ? "" : mQPQuickEvent.getQPUserManager().getUserAttendeeId();
        networkContext.callbackKey = "";
        networkContext.cacheRequired = false;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = RPC_METHOD_CHECK_DB_UPDATES;
        requestBody.id = "1";
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(appId);
        params.add(locale == null ? "" : locale);
        // Timestamps go out as decimal text, so 1500 becomes "1500", while forceDownload stays a
        // JSON boolean.
        params.add(String.valueOf(lastDbUpdate));
        params.add(String.valueOf(lastXmlUpdate));
        params.add(forceDownload);
        requestBody.params = params;

        getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(RPC_METHOD_CHECK_DB_UPDATES), networkContext, requestBody, null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException e) {
                        // Without a callback, the reply is dropped unread.
                        if (callback == null) {
                            return;
                        }
                        if (e != null) {
                            callback.done(null, e);
                            return;
                        }
                        try {
                            // The requested locale is passed so the response can fall back to it
                            // when the reply has no updateLocale. A reply that is not a JSON
                            // object reaches the callback as the error.
                            callback.done(DatabaseUpdateCheckResponse.fromJSONObject(new JSONObject(result), locale), null);
                        } catch (Exception parseError) {
                            callback.done(null, parseError);
                        }
                    }
                });
    }
}
