/*
 * Sends the three Speakouts calls to the server as JSON RPC requests and keeps the local SpeakOuts
 * table in step with the answers. Each method builds a positional parameter list headed by the
 * user's authentication token and hands it to call, which gets the method's RPC URL and an
 * attendee network context. Reading and posting share one completion callback, which writes every
 * returned row into SpeakOuts before reporting. Deleting removes the local row only after the
 * server call succeeds. The DAO is looked up from the event's components on every use, and the
 * network manager is injected or else taken from the NetworkManager singleton on first use.
 */
package com.dralatix.conference.speakouts.service;

import android.content.Context;

import com.dralatix.conference.speakouts.QPSpeakoutsComponent;
import com.dralatix.conference.speakouts.dao.QPSpeakOutDAO;
import com.dralatix.conference.speakouts.model.QPSpeakOut;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakOutsNetworkHelperImpl implements SpeakOutsNetworkHelper {

	/**
	 * These method names go into the request body and are used to build the RPC URL.
	 */
	public static final String RPC_GET_SPEAK_OUTS = "getSpeakOuts";
	public static final String RPC_SUBMIT_SPEAK_OUT = "submitSpeakOut";
	public static final String RPC_DELETE_SPEAK_OUT = "deleteSpeakOut";

	private QPQuickEvent mQPQuickEvent;
	private Context mContext;

	@Inject
	NetworkManagerInterface networkManager;

	public SpeakOutsNetworkHelperImpl(QPQuickEvent qpQuickEvent, Context context) {
		mQPQuickEvent = qpQuickEvent;
		mContext = context;
	}

	@Override
	public void getSpeakOuts(QMCallback<Boolean> callback, String attendeeId, String objectId, int timestamp, int limit,
			QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// Nulls become "" so every parameter keeps its position: token, attendeeId, objectId,
		// timestamp, limit.
		params.add(attendeeId == null ? "" : attendeeId);
		params.add(objectId == null ? "" : objectId);
		params.add(timestamp);
		params.add(limit);
		call(RPC_GET_SPEAK_OUTS, params, false, "", progressCallback, getStoreSpeakOutsCompletionCallback(callback));
	}

	@Override
	public void submitSpeakOut(QMCallback<Boolean> callback, String content, String objectId, String objectType,
			QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// content is passed as given, while the optional objectId and objectType default to "" for
		// a general post.
		params.add(content);
		params.add(objectId == null ? "" : objectId);
		params.add(objectType == null ? "" : objectType);
		call(RPC_SUBMIT_SPEAK_OUT, params, false, "", progressCallback, getStoreSpeakOutsCompletionCallback(callback));
	}

	@Override
	public void deleteSpeakOut(final QMCallback<Boolean> callback, final String speakOutId, QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(speakOutId);
		call(RPC_DELETE_SPEAK_OUT, params, false, "", progressCallback, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// The local copy is removed only when the server call succeeds, and only if a
				// stored row exists for that id. The callback then gets true with no exception, or
				// false with the network exception.
				if (e == null) {
					QPSpeakOut speakOut = getSpeakOutDAO().init(speakOutId);
					if (speakOut.exists()) {
						speakOut.delete();
					}
				}
				if (callback != null) {
					callback.done(e == null, e);
				}
			}
		});
	}

	/**
	 * Answer: {"SpeakOuts": [row, ...]} (SpeakOuts columns); each row replaces the stored one with its id.
	 */
	protected NetworkCompletionCallback getStoreSpeakOutsCompletionCallback(final QMCallback<Boolean> callback) {
		return new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// A network error is reported as false without touching the database.
				if (e != null) {
					if (callback != null) {
						callback.done(false, e);
					}
					return;
				}
				Exception potentialException = null;
				try {
					// A missing "SpeakOuts" key gives null, so the loop is skipped and success is
					// still reported.
					JSONArray rows = new JSONObject(result).optJSONArray("SpeakOuts");
					QPSpeakOutDAO dao = getSpeakOutDAO();
					for (int i = 0; rows != null && i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						// The probe only parses the row to learn its id. With no id, the probe
						// itself is saved as a new row. Otherwise the object for that id comes
						// from the DAO and the row is applied on top of it, so a known post is
						// updated rather than stored a second time.
						QPSpeakOut probe = dao.init();
						probe.setWithJSONObject(row);
						QPSpeakOut speakOut = probe.getObjectId() == null ? probe : dao.init(probe.getObjectId());
						speakOut.setWithJSONObject(row);
						speakOut.save();
					}
				} catch (Exception e1) {
					potentialException = e1;
					QL.with(this).e("Could not store the speakouts", e1);
				}
				if (callback != null) {
					callback.done(potentialException == null, potentialException);
				}
			}
		};
	}

	protected QPSpeakOutDAO getSpeakOutDAO() {
		// The component is found under its registered name in the event's component map and cast
		// to QPSpeakoutsComponent.
		QPSpeakoutsComponent component = (QPSpeakoutsComponent) mQPQuickEvent.getQPComponentsByName().get(QPSpeakoutsComponent.getComponentName());
		return component.getSpeakOutDAO();
	}

	private void call(String method, ArrayList<Object> params, boolean cacheRequired, String callbackKey,
			QMCallback<Integer> progressCallback, NetworkCompletionCallback completionCallback) {
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, callbackKey, cacheRequired),
				QPJsonRequestBody.forMethod(method, params), progressCallback, completionCallback);
	}

	private String getToken() {
		return mQPQuickEvent.getQPUserManager().getUserAuthenticationToken();
	}

	protected NetworkManagerInterface getNetworkManager() {
		// Field injection may not have run, so the shared NetworkManager instance is used instead
		// and kept for later calls.
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}
}
