package com.dralatix.core.networking;

/**
 * Receives the answer of a JSON-RPC call: the "result" member as a string, or the failure.
 * Called on the main thread.
 */
public interface NetworkCompletionCallback {

    void done(String result, NetworkManagerException e);
}
