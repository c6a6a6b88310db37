/*
 * Lists the attendees ranked as like-minded to an attendee by joining the ConferenceDB Attendees
 * table with the scores in UserInfoDB MyLikeMindedAttendees. getListingData applies this list to
 * the logged in user.
 */
package com.dralatix.conference.likeminded.dao;

import android.database.Cursor;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.likeminded.model.QPMyLikeMindedAttendee;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MyLikeMindedAttendeeDAOImpl extends MyLikeMindedAttendeeDAO {

	public MyLikeMindedAttendeeDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPMyLikeMindedAttendee init() {
		return new QPMyLikeMindedAttendee(getDbContext());
	}

	@Override
	public QPMyLikeMindedAttendee init(Cursor cursor) {
		return new QPMyLikeMindedAttendee(getDbContext(), cursor);
	}

	@Override
	public QPMyLikeMindedAttendee init(Cursor cursor, int offset) {
		return new QPMyLikeMindedAttendee(getDbContext(), cursor, offset);
	}

	@Override
	public QPMyLikeMindedAttendee init(String objectId) {
		return new QPMyLikeMindedAttendee(getDbContext(), objectId);
	}

	@Override
	public QPMyLikeMindedAttendee init(long _id) {
		return new QPMyLikeMindedAttendee(getDbContext(), _id);
	}

	/**
	 * The attendees like-minded to the user (rows of Attendees), most like-minded first.
	 */
	@Override
	public Cursor getListingData() {
		// Reads the user's attendee id from the shared user manager at each call.
		return getLikeMindedAttendees(QPUserManagerCore.sharedUserManager().getUserAttendeeId());
	}

	@Override
	public Cursor getLikeMindedAttendees(String attendeeId) {
		// The query starts on ConferenceDB and names the score table with the UserInfoDB prefix,
		// so both databases must be reachable from this one query. A row appears only when the
		// attendee is active and published and its score row is active and belongs to attendeeId.
		// Equal scores fall back to the lowercase last name, so two scores of 80 list "adams"
		// before "Baker".
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Attendees.*")
			.setFrom("Attendees")
			.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "UserInfoDB." + QPMyLikeMindedAttendee.TABLE_NAME, "attendeeObjectId", "Attendees", "attendeeId")
			.setWhereClause("Attendees.qmActive", "1")
			.setWhereClause("Attendees.publish", "1")
			.setWhereClause("UserInfoDB." + QPMyLikeMindedAttendee.TABLE_NAME + ".attendeeId", attendeeId)
			.setWhereClause("UserInfoDB." + QPMyLikeMindedAttendee.TABLE_NAME + ".qmActive", "1")
			.setOrderBy("UserInfoDB." + QPMyLikeMindedAttendee.TABLE_NAME + ".score DESC", QPDatabaseQuery.lowerFunction("Attendees.lastName"))
			.execute();
	}
}
