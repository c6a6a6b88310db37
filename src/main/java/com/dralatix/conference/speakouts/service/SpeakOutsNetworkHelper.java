package com.dralatix.conference.speakouts.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of Speakouts: reading the conversation, posting to it, removing one's own post.
 */
public interface SpeakOutsNetworkHelper {

	/**
	 * Brings down up to limit speakouts newer than timestamp (0 for the latest) into SpeakOuts.
	 */
	void getSpeakOuts(QMCallback<Boolean> callback, String attendeeId, String objectId, int timestamp, int limit,
			QMCallback<Integer> progressCallback);

	void submitSpeakOut(QMCallback<Boolean> callback, String content, String objectId, String objectType,
			QMCallback<Integer> progressCallback);

	void deleteSpeakOut(QMCallback<Boolean> callback, String speakOutId, QMCallback<Integer> progressCallback);
}
