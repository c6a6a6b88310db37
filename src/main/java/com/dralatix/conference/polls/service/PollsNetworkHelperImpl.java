package com.dralatix.conference.polls.service;

import android.content.Context;

import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * Sends the answers of a poll to the server, as a survey's are sent. A poll that cannot be sent now is kept and sent
 * later; the {@link QPSurveysComponent#CALLBACK_KEY} broadcast tells when it went through.
 */
public class PollsNetworkHelperImpl extends SurveysNetworkHelperImpl {

	public static final String RPC_SUBMIT_POLL = "submitPoll";

	public PollsNetworkHelperImpl(QPQuickEvent qpQuickEvent, Context context) {
		super(qpQuickEvent, context);
	}

	/** Params and failures as {@link SurveysNetworkHelperImpl#submitSurvey}. */
	public void submitPoll(QMCallback<Boolean> callback, String surveySessionId,
			ArrayList<ArrayList<String>> responses, QMCallback<Integer> progressCallback) {
		submit(RPC_SUBMIT_POLL, callback, surveySessionId, responses, progressCallback);
	}
}
