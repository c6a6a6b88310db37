package com.dralatix.conference.surveys.service;

import android.content.Context;

import com.dralatix.conference.surveys.QPSurveysComponent;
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

/**
 * Sends the answers of a survey to the server. A survey that cannot be sent now is kept and sent later; the
 * {@link QPSurveysComponent#CALLBACK_KEY} broadcast tells when it went through.
 */
public class SurveysNetworkHelperImpl {

	public static final String RPC_SUBMIT_SURVEY = "submitSurvey";

	private QPQuickEvent mQPQuickEvent;
	private Context mContext;

	@Inject
	NetworkManagerInterface networkManager;

	public SurveysNetworkHelperImpl(QPQuickEvent qpQuickEvent, Context context) {
		mQPQuickEvent = qpQuickEvent;
		mContext = context;
	}

	/**
	 * Params: [token, surveySessionId, responses]; each response is a list of strings (question id, then the answers).
	 * A failure's message is a localization key (L) the details screen shows.
	 */
	public void submitSurvey(final QMCallback<Boolean> callback, String surveySessionId,
			ArrayList<ArrayList<String>> responses, QMCallback<Integer> progressCallback) {
		submit(RPC_SUBMIT_SURVEY, callback, surveySessionId, responses, progressCallback);
	}

	/** Sends the answers through the given method (a survey's or a poll's). */
	protected void submit(String method, final QMCallback<Boolean> callback, String surveySessionId,
			ArrayList<ArrayList<String>> responses, QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(surveySessionId);
		params.add(responses == null ? new ArrayList<ArrayList<String>>() : responses);
		call(method, params, true, QPSurveysComponent.CALLBACK_KEY, progressCallback, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (callback == null) {
					return;
				}
				if (e != null && e.isServerError()) {
					callback.done(false, new NetworkManagerException("ALERT_ERROR_SUBMITTING_CONTENT", e, true));
				} else {
					callback.done(e == null, e);
				}
			}
		});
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
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}
}
