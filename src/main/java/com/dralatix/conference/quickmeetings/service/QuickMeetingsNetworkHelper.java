package com.dralatix.conference.quickmeetings.service;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;

/**
 * Server calls of Quick Meetings: the attendee's meetings and invitations, creating and cancelling a meeting,
 * answering an invitation, and acknowledging an answer.
 */
public interface QuickMeetingsNetworkHelper {

	/**
	 * Brings down the meetings (and their invitee links) changed since lastServerUpdate.
	 */
	void getMyMeetings(QMCallback<Boolean> callback, String lastServerUpdate, QMCallback<Integer> progressCallback);

	void createMeeting(QMCallback<Boolean> callback, String title, String startTime, String endTime, String description,
			String location, String status, ArrayList<String> inviteeIds, String ownerId, String ownerType,
			QMCallback<Integer> progressCallback);

	void editMeeting(QMCallback<Boolean> callback, String meetingId, String status, String ownerId, QMCallback<Integer> progressCallback);

	void sendMeetingResponse(QMCallback<Boolean> callback, String response, String message, String meetingId, String attendeeId,
			QMCallback<Integer> progressCallback);

	void ownerHasReadMeetingResponse(QMCallback<Boolean> callback, String meetingId, String attendeeId, String flag,
			QMCallback<Integer> progressCallback);
}
