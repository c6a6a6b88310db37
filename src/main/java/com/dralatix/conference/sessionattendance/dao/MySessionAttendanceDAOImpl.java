/*
 * Reads an attendee's session check-ins from the MySessionAttendances table in UserInfoDB and the
 * matching sessions from ConferenceDB. The init overloads with one argument or a cursor only wrap
 * the QPMySessionAttendance constructors with this DAO's database context. Every method here that
 * builds a QPDatabaseQuery keeps only rows whose qmActive is 1. Methods that return a Cursor leave
 * closing it to the caller, while init(eventObjectId, attendeeId) and hasSessionAttendanceEvents
 * close their own.
 */
package com.dralatix.conference.sessionattendance.dao;

import android.database.Cursor;

import com.dralatix.conference.sessionattendance.model.QPMySessionAttendance;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MySessionAttendanceDAOImpl extends MySessionAttendanceDAO {

	public MySessionAttendanceDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPMySessionAttendance init() {
		return new QPMySessionAttendance(getDbContext());
	}

	@Override
	public QPMySessionAttendance init(Cursor cursor) {
		return new QPMySessionAttendance(getDbContext(), cursor);
	}

	@Override
	public QPMySessionAttendance init(Cursor cursor, int offset) {
		return new QPMySessionAttendance(getDbContext(), cursor, offset);
	}

	@Override
	public QPMySessionAttendance init(String objectId) {
		return new QPMySessionAttendance(getDbContext(), objectId);
	}

	@Override
	public QPMySessionAttendance init(long _id) {
		return new QPMySessionAttendance(getDbContext(), _id);
	}

	@Override
	public QPMySessionAttendance init(String eventObjectId, String attendeeId) {
		// Matches on both ids and on active status; the cursor is turned into an object and closed
		// here, so callers never handle it.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMySessionAttendance.TABLE_NAME)
			.setWhereClause(QPMySessionAttendance.EventObjectId, eventObjectId)
			.setWhereClause(QPMySessionAttendance.AttendeeId, attendeeId)
			.setWhereClause(QPMySessionAttendance.QmActive, "1")
			.execute();
		QPMySessionAttendance attendance = init(cursor);
		cursor.close();
		return attendance;
	}

	@Override
	public Cursor getListingData() {
		// Every active attendance row of every attendee, not just the current one; the caller
		// closes the returned cursor.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMySessionAttendance.TABLE_NAME)
			.setWhereClause(QPMySessionAttendance.QmActive, "1")
			.execute();
	}

	@Override
	public Cursor getMySessionAttendanceEvents(String attendeeId) {
		// The query runs against ConferenceDB, so the subquery names the attendance table with its
		// UserInfoDB prefix, and the attendee id is escaped before it goes inside quotes. Ties on
		// date and start time fall back to the lower-cased title, so the order does not depend on
		// letter case.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Events.*")
			.addDistinct()
			.setFrom("Events")
			.setWhere(String.format("Events.eventId IN (SELECT eventObjectId FROM UserInfoDB.%s WHERE attendeeId = '%s' AND qmActive = 1)",
					QPMySessionAttendance.TABLE_NAME, QPDatabaseQuery.escape(attendeeId)))
			.setWhereClause("Events.qmActive", "1")
			.setOrderBy("Events.eventDate", "Events.startTime", QPDatabaseQuery.lowerFunction("Events.title"))
			.execute();
	}

	@Override
	public boolean hasSessionAttendanceEvents(String attendeeId) {
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("_id")
			.setFrom(QPMySessionAttendance.TABLE_NAME)
			.setWhereClause(QPMySessionAttendance.AttendeeId, attendeeId)
			.setWhereClause(QPMySessionAttendance.QmActive, "1")
			.execute();
		// Only the row count matters, which is why just _id is selected: any active row for this
		// attendee, on any session, gives true.
		boolean hasAttendance = cursor.getCount() > 0;
		cursor.close();
		return hasAttendance;
	}
}
