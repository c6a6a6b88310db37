package com.dralatix.conference.sessionqa.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of Session Q&A: sending a question about a session.
 */
public interface SessionQANetworkHelper {

	void sendSessionQA(QMCallback<Boolean> callback, String eventId, String comments, QMCallback<Integer> progressCallback);
}
