/*
 * Sends a question about a session to the server as the sendSessionQA RPC and turns the network
 * result into a success flag. sendSessionQA builds the parameter list. call() resolves the
 * method's RPC URL and an attendee network context and hands everything to the network manager,
 * whose completion callback then reports back. The network manager is injected or, when no
 * injection happened, taken from the NetworkManager singleton.
 */
package com.dralatix.conference.sessionqa.service;

import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

public class SessionQANetworkHelperImpl implements SessionQANetworkHelper {

	public static final String RPC_SEND_SESSION_QA = "sendSessionQA";

	private QPQuickEvent mQPQuickEvent;

	@Inject
	NetworkManagerInterface networkManager;

	public SessionQANetworkHelperImpl(QPQuickEvent qpQuickEvent) {
		mQPQuickEvent = qpQuickEvent;
	}

	@Override
	public void sendSessionQA(final QMCallback<Boolean> callback, String eventId, String comments, QMCallback<Integer> progressCallback) {
		// Parameter order is [token, eventId, comments]; a null comment is sent as an empty
		// string.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(eventId);
		params.add(comments == null ? "" : comments);
		call(RPC_SEND_SESSION_QA, params, false, "", progressCallback, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// The callback may be null; success is true exactly when no exception came back,
				// and that exception is passed along as well.
				if (callback != null) {
					callback.done(e == null, e);
				}
			}
		});
	}

	private void call(String method, ArrayList<Object> params, boolean cacheRequired, String callbackKey,
			QMCallback<Integer> progressCallback, NetworkCompletionCallback completionCallback) {
		// callbackKey and cacheRequired go into the attendee network context; sendSessionQA passes
		// an empty key and no caching.
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, callbackKey, cacheRequired),
				QPJsonRequestBody.forMethod(method, params), progressCallback, completionCallback);
	}

	private String getToken() {
		return mQPQuickEvent.getQPUserManager().getUserAuthenticationToken();
	}

	protected NetworkManagerInterface getNetworkManager() {
		// Falls back to the singleton when injection has not set the field, and keeps it for later
		// calls.
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}
}
