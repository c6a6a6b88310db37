package com.dralatix.conference.likeminded.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of Like Minded: the attendees whose answers match the user's.
 */
public interface LikeMindedNetworkHelper {

	/**
	 * Brings down the user's like-minded attendees (with score and rank) into MyLikeMindedAttendees.
	 */
	void getMyLikeMinded(QMCallback<Boolean> callback);
}
