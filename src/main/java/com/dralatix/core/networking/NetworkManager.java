/*
 * Runs every call on one daemon thread, so requests and resends go out one at a time in the order
 * they were queued. A call that asks for caching and fails without being flagged a server error is
 * appended to a JSON array kept in shared preferences, and the caller receives a MESSAGE_CACHED
 * error. After any successful call the kept requests are sent again: a success broadcasts the
 * request's callback key with its params, a failure flagged as a server error drops the request,
 * and any other failure keeps it. Progress 0, progress 100 and the answer are posted to the main
 * thread.
 */
package com.dralatix.core.networking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.webservice.JSONRPCWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's {@link NetworkManagerInterface}: posts each JSON-RPC request with the Apache HTTP client on a
 * background thread and hands the answer's "result" (or its "error") to the callback on the main thread.
 * A request whose context asks for caching is kept when it cannot be sent, and sent again before the next
 * request (or on {@link #resendCachedRequests()}); once it goes through, the context's callback key is broadcast.
 */
public class NetworkManager implements NetworkManagerInterface {

    private static final String CACHE_PREFERENCES = "QPNetworkManagerCache";
    private static final String CACHE_KEY = "cachedRequests";

    /**
     * Created lazily by the synchronized getInstance, so all callers share one executor and one
     * cache.
     */
    private static NetworkManager sInstance;

    private final ExecutorService mExecutor;
    private final Object mCacheLock = new Object();

    public static synchronized NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    protected NetworkManager() {
        // A single worker keeps calls in order. As a daemon thread, it does not keep the process
        // alive.
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "QPNetworkManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void callRPCMethodName(final String url, final NetworkContext networkContext, final QPJsonRequestBody requestBody,
                                  final QMCallback<Integer> progressCallback, final NetworkCompletionCallback callback) {
        // Progress 0 is posted before the request is even queued.
        deliverProgress(progressCallback, 0);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                NetworkManagerException error = null;
                // The body is rendered once, so the same text is sent and, on failure, kept.
                String body = requestBody.toString();
                try {
                    result = send(url, body);
                } catch (NetworkManagerException e) {
                    error = e;
                    // Failures flagged as server errors are never kept. A kept request is reported
                    // to the caller as MESSAGE_CACHED, wrapping the original failure.
                    if (!e.isServerError() && networkContext != null && networkContext.cacheRequired) {
                        cacheRequest(url, networkContext, body);
                        error = new NetworkManagerException(NetworkManagerException.MESSAGE_CACHED, e);
                    }
                }
                if (error == null) {
                    try {
                        // A success suggests the connection works, so the kept requests go out
                        // now, still before this caller's answer is delivered. A failure here is
                        // only logged and does not change this call's result.
                        resendCachedRequestsNow();
                    } catch (RuntimeException e) {
                        QL.with(NetworkManager.this).e("Could not send the kept requests", e);
                    }
                } else {
                    QL.with(NetworkManager.this).w("RPC " + requestBody.method + " failed: " + error.getMessage());
                }
                // Both posts go to the same main-thread handler in order, so progress 100 arrives
                // before done().
                deliverProgress(progressCallback, 100);
                deliver(callback, result, error);
            }
        });
    }

    /**
     * Sends the kept requests again, off the main thread.
     */
    public void resendCachedRequests() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resendCachedRequestsNow();
                } catch (RuntimeException e) {
                    QL.with(NetworkManager.this).e("Could not send the kept requests", e);
                }
            }
        });
    }

    /**
     * Posts one JSON-RPC body and returns the answer's "result" as a string ("" for a JSON null).
     */
    protected String send(String url, String body) throws NetworkManagerException {
        String response;
        try {
            response = JSONRPCWebService.post(url, body);
        } catch (IOException e) {
            // Any IOException from the post becomes a connection-error failure.
            throw new NetworkManagerException("ALERT_CONNECTION_ERROR_MESSAGE", e);
        }
        try {
            JSONObject answer = new JSONObject(response);
            Object error = answer.opt("error");
            // A present, non-null "error" fails the call. {"error":"denied"} gives "denied",
            // {"error":{"message":"x"}} gives "x", and an error object without a message gives its
            // JSON text.
            if (error != null && error != JSONObject.NULL) {
                String message = error.toString();
                if (error instanceof JSONObject) {
                    message = ((JSONObject) error).optString("message", message);
                }
                throw new NetworkManagerException(message, null, true);
            }
            Object result = answer.opt("result");
            // A missing or JSON-null result gives "", the same as an empty string result.
            return (result == null || result == JSONObject.NULL) ? "" : result.toString();
        } catch (JSONException e) {
            // An answer that is not a JSON object fails as a server error, so it is never kept.
            throw new NetworkManagerException("ALERT_ERROR_MESSAGE", e, true);
        }
    }

    private void resendCachedRequestsNow() {
        JSONArray pending;
        // The cache is read and emptied under the lock, but the sends happen outside it; requests
        // kept meanwhile land in the emptied cache and are merged back below.
        synchronized (mCacheLock) {
            pending = readCache();
            if (pending.length() == 0) {
                return;
            }
            writeCache(new JSONArray());
        }
        JSONArray stillPending = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            JSONObject request = pending.optJSONObject(i);
            // An entry that is not a JSON object is skipped, and because the cache was emptied it
            // is dropped.
            if (request == null) {
                continue;
            }
            String body = request.optString("body");
            try {
                send(request.optString("url"), body);
                broadcastCachedSuccess(request.optString("callbackKey"), body);
            } catch (NetworkManagerException e) {
                // Requests rejected as server errors are dropped for good; any other failure keeps
                // the request for the next try.
                if (!e.isServerError()) {
                    stillPending.put(request);
                }
            }
        }
        if (stillPending.length() > 0) {
            // Requests that failed again go first, followed by any kept meanwhile. If A and B were
            // pending, B failed and C was kept during the sends, the cache becomes [B, C].
            synchronized (mCacheLock) {
                JSONArray cache = readCache();
                for (int i = 0; i < cache.length(); i++) {
                    stillPending.put(cache.opt(i));
                }
                writeCache(stillPending);
            }
        }
    }

    private void cacheRequest(String url, NetworkContext networkContext, String body) {
        synchronized (mCacheLock) {
            try {
                JSONObject request = new JSONObject();
                request.put("url", url);
                // appId and attendeeId are stored with the request, but resending reads only url,
                // body and callbackKey.
                request.put("appId", networkContext.getAppId());
                request.put("attendeeId", networkContext.attendeeId);
                // A null key is stored as "", which broadcastCachedSuccess treats as no broadcast.
                request.put("callbackKey", networkContext.callbackKey == null ? "" : networkContext.callbackKey);
                request.put("body", body);
                JSONArray cache = readCache();
                cache.put(request);
                writeCache(cache);
            } catch (JSONException e) {
                QL.with(this).e("Could not keep the request for later", e);
            }
        }
    }

    private void broadcastCachedSuccess(String callbackKey, String body) {
        Context context = QMApplication.context;
        // Without a callback key or an application context, nothing is broadcast.
        if (TextUtils.isEmpty(callbackKey) || context == null) {
            return;
        }
        String params = "[]";
        try {
            // Receivers get the "params" array of the JSON-RPC body as text, or "[]" when the body
            // has none.
            params = new JSONObject(body).getJSONArray("params").toString();
        } catch (JSONException e) {
            QL.with(this).w("Cached request without params");
        }
        Intent intent = new Intent(callbackKey);
        // The broadcast is limited to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS, params);
        context.sendBroadcast(intent);
    }

    private JSONArray readCache() {
        SharedPreferences preferences = getCachePreferences();
        if (preferences != null) {
            try {
                // Unreadable stored text is logged and read as empty, so the next write replaces
                // it.
                return new JSONArray(preferences.getString(CACHE_KEY, "[]"));
            } catch (JSONException e) {
                QL.with(this).w("Dropping unreadable request cache");
            }
        }
        return new JSONArray();
    }

    private void writeCache(JSONArray cache) {
        SharedPreferences preferences = getCachePreferences();
        if (preferences != null) {
            // commit writes synchronously, so the next readCache sees this array.
            preferences.edit().putString(CACHE_KEY, cache.toString()).commit();
        }
    }

    private SharedPreferences getCachePreferences() {
        Context context = QMApplication.context;
        // Without an application context there are no preferences; reads then give an empty cache
        // and writes do nothing.
        return context == null ? null : context.getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void deliver(final NetworkCompletionCallback callback, final String result, final NetworkManagerException error) {
        if (callback == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(result, error);
            }
        });
    }

    private static void deliverProgress(final QMCallback<Integer> progressCallback, final int progress) {
        if (progressCallback == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressCallback.done(progress, null);
            }
        });
    }

    /**
     * Runs the task on the main thread (at once when already there, or when there is no main looper).
     */
    public static void runOnMainThread(Runnable task) {
        Looper mainLooper = Looper.getMainLooper();
        // On the main thread, or when there is no main looper, the task runs at once; otherwise it
        // is posted to the main looper's queue.
        if (mainLooper == null || Looper.myLooper() == mainLooper) {
            task.run();
        } else {
            new Handler(mainLooper).post(task);
        }
    }
}
