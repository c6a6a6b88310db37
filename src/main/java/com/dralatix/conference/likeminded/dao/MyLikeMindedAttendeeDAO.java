package com.dralatix.conference.likeminded.dao;

import android.database.Cursor;

import com.dralatix.conference.likeminded.model.QPMyLikeMindedAttendee;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class MyLikeMindedAttendeeDAO extends QPBaseDAO<QPMyLikeMindedAttendee> {

	public MyLikeMindedAttendeeDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The attendees like-minded to the given attendee (rows of Attendees), most like-minded first.
	 */
	public abstract Cursor getLikeMindedAttendees(String attendeeId);
}
