package com.dralatix.conference.leadgeneration.dao;

import android.database.Cursor;

import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class MyLeadGenerationDAO extends QPBaseDAO<QPMyLeadGeneration> {

	public MyLeadGenerationDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The lead the user (attendeeId) holds on the other attendee (attendeeObjectId); it does not exist when
	 * there is none.
	 */
	public abstract QPMyLeadGeneration init(String attendeeObjectId, String attendeeId);

	/**
	 * The attendees the given attendee holds as leads (rows of Attendees).
	 */
	public abstract Cursor getMyLeadGenerationContacts(String attendeeId);

	/**
	 * True when the given attendee holds any lead.
	 */
	public abstract boolean hasLeadGenerations(String attendeeId);
}
