package com.dralatix.conference.attendees.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class AttendeeDAO extends QPBaseDAO<QPAttendee> {

	public AttendeeDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The first published attendee whose column equals the value (an empty attendee when none does).
	 */
	public abstract QPAttendee getAttendeeFrom(String columnId, String value);

	public abstract Cursor getAttendeesAvailableForMessagingFilterByName(String name);

	public abstract Cursor getAttendeesFilterByName(String name);

	public abstract Cursor getAttendeesFilterByCompany(String company);

	public abstract Cursor getAttendeesFilterByNameAndCompany(String name);

	public abstract Cursor getAttendeesFilterByNameWithoutCurrentUser(String name);

	public abstract Cursor getUniversalAttendeesFilter(String name);

	/**
	 * True when the cursor holds attendee rows: it has every column of {@link #getColumnNames()}.
	 */
	public boolean isValidData(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		String[] columnNames = getColumnNames();
		if (columnNames == null) {
			return false;
		}
		for (String columnName : columnNames) {
			if (cursor.getColumnIndex(columnName) < 0) {
				return false;
			}
		}
		return true;
	}
}
