/*
 * Declares the data access contract for invitee link rows on top of the base DAO: an open cursor
 * over the invitees of one meeting, and a conversion of such a cursor into a list of link objects
 * that callers use to inspect each invitee's status.
 */
package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public abstract class AttendeeMeetingsLinkDAO extends QPBaseDAO<QPAttendeeMeetingsLink> {

	public AttendeeMeetingsLinkDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The invitees of a meeting.
	 */
	public abstract Cursor getAttendeeMeetingLinkForMeeting(String meetingId);

	public abstract ArrayList<QPAttendeeMeetingsLink> convertToList(Cursor cursor);

}
