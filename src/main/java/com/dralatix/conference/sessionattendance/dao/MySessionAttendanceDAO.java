package com.dralatix.conference.sessionattendance.dao;

import android.database.Cursor;

import com.dralatix.conference.sessionattendance.model.QPMySessionAttendance;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class MySessionAttendanceDAO extends QPBaseDAO<QPMySessionAttendance> {

	public MySessionAttendanceDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The user's (attendeeId) attendance of the session (eventObjectId); it does not exist when the user has
	 * not checked in to it.
	 */
	public abstract QPMySessionAttendance init(String eventObjectId, String attendeeId);

	/**
	 * The sessions the given attendee checked in to (rows of Events), by date and start time.
	 */
	public abstract Cursor getMySessionAttendanceEvents(String attendeeId);

	/**
	 * True when the given attendee checked in to any session.
	 */
	public abstract boolean hasSessionAttendanceEvents(String attendeeId);
}
