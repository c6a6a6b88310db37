package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Sends JSON-RPC requests off the main thread and hands the answers to the callback on the main thread.
 */
public interface NetworkManagerInterface {

    /**
     * @param url              the address from QPQuickEvent.getRPCUrl(method)
     * @param networkContext   the app, attendee and caching of the call
     * @param requestBody      method, id and params
     * @param progressCallback told 0 when the request starts and 100 when it is done (may be null)
     * @param callback         gets the "result" as a string, or the failure (may be null)
     */
    void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody,
                           QMCallback<Integer> progressCallback, NetworkCompletionCallback callback);
}
