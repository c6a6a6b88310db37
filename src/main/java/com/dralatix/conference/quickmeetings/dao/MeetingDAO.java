package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public abstract class MeetingDAO extends QPBaseDAO<QPMeeting> {

	public MeetingDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The number of meeting invitations the attendee has not answered yet.
	 */
	public abstract int getNumberOfPendingInvites(String attendeeId);

	/**
	 * The active meetings the attendee owns or is invited to: invitations first, then his own meetings, by date.
	 */
	public abstract Cursor getMeetingInvitationsAndResponses(String attendeeId);

	public abstract ArrayList<QPMeeting> convertToList(Cursor cursor);

}
