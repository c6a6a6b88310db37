/*
 * Reads invitee link rows from the AttendeeMeetingsLinks table of UserInfoDB and builds link
 * objects from them. Both queries return open cursors limited to rows whose qmActive is 1, which
 * the caller must close. convertToList walks a cursor by position through init(cursor, position),
 * while first takes row 0 and closes the cursor itself.
 */
package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class AttendeeMeetingsLinkDAOImpl extends AttendeeMeetingsLinkDAO {

	public AttendeeMeetingsLinkDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPAttendeeMeetingsLink init() {
		return new QPAttendeeMeetingsLink(getDbContext());
	}

	@Override
	public QPAttendeeMeetingsLink init(Cursor cursor) {
		return new QPAttendeeMeetingsLink(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPAttendeeMeetingsLink init(Cursor cursor, int position) {
		// Moves the caller's cursor, which stays at this row afterwards; the new object reads
		// whatever row the cursor currently points at, so the move must come first.
		cursor.moveToPosition(position);
		return new QPAttendeeMeetingsLink(getDbContext(), cursor);
	}

	@Override
	public QPAttendeeMeetingsLink init(String objectId) {
		return new QPAttendeeMeetingsLink(getDbContext(), objectId);
	}

	@Override
	public QPAttendeeMeetingsLink init(long _id) {
		return new QPAttendeeMeetingsLink(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPAttendeeMeetingsLink.TABLE_NAME)
				.setWhereClause(QPAttendeeMeetingsLink.QmActive, "1")
				.execute();
	}

	@Override
	public Cursor getAttendeeMeetingLinkForMeeting(String meetingId) {
		// Only the active links of one meeting, ordered by status and then by _id, so invitees
		// with the same status appear in the order their rows were stored.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPAttendeeMeetingsLink.TABLE_NAME)
				.setWhereClause(QPAttendeeMeetingsLink.MeetingId, meetingId)
				.setWhereClause(QPAttendeeMeetingsLink.QmActive, "1")
				.setOrderBy(QPAttendeeMeetingsLink.Status, "_id")
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPAttendeeMeetingsLink first(Cursor cursor) {
		// An empty cursor yields a new unsaved object instead of null, so callers need no null
		// check but should test whether the object exists.
		QPAttendeeMeetingsLink object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}

	@Override
	public ArrayList<QPAttendeeMeetingsLink> convertToList(Cursor cursor) {
		ArrayList<QPAttendeeMeetingsLink> list = new ArrayList<QPAttendeeMeetingsLink>();
		// A null cursor gives an empty list; the cursor is not closed here, so the caller still
		// owns it and must close it.
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				list.add(init(cursor, i));
			}
		}
		return list;
	}
}
