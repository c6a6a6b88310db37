/*
 * Reads meetings from the meeting table in UserInfoDB, alone or joined with the invitee link
 * table, and turns cursor rows into meeting objects. getNumberOfPendingInvites runs a count and
 * closes its own cursor, while getListingData and getMeetingInvitationsAndResponses hand open
 * cursors to the caller, who typically passes them to convertToList and closes them afterwards.
 */
package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class MeetingDAOImpl extends MeetingDAO {

	public MeetingDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPMeeting init() {
		return new QPMeeting(getDbContext());
	}

	@Override
	public QPMeeting init(Cursor cursor) {
		return new QPMeeting(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPMeeting init(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		return new QPMeeting(getDbContext(), cursor);
	}

	@Override
	public QPMeeting init(String objectId) {
		return new QPMeeting(getDbContext(), objectId);
	}

	@Override
	public QPMeeting init(long _id) {
		return new QPMeeting(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Active meetings ordered by date, then by start time within the same date.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMeeting.TABLE_NAME)
				.setWhereClause(QPMeeting.QmActive, "1")
				.setOrderBy(QPMeeting.MeetingDate, QPMeeting.StartTime)
				.execute();
	}

	@Override
	public int getNumberOfPendingInvites(String attendeeId) {
		// Counts this attendee's links whose status is Pending, where both the link and its
		// meeting are active; the inner join drops links with no matching meeting row. SQLite's IS
		// NOT is also true when the status is NULL, so a meeting with no status still counts, and
		// only an explicit Cancelled status excludes it.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("count(*)")
				.setFrom(QPAttendeeMeetingsLink.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, QPMeeting.TABLE_NAME, QPMeeting.MeetingId, QPAttendeeMeetingsLink.TABLE_NAME, QPAttendeeMeetingsLink.MeetingId)
				.setWhereClause(QPAttendeeMeetingsLink.TABLE_NAME + "." + QPAttendeeMeetingsLink.AttendeeId, attendeeId)
				.setWhereClause(QPAttendeeMeetingsLink.TABLE_NAME + "." + QPAttendeeMeetingsLink.Status, QPMeeting.MEETING_RESPONSE.Pending.name())
				.setWhereClause(QPAttendeeMeetingsLink.TABLE_NAME + "." + QPAttendeeMeetingsLink.QmActive, "1")
				.setWhereClause(QPMeeting.TABLE_NAME + "." + QPMeeting.QmActive, "1")
				.setWhere(QPMeeting.TABLE_NAME + "." + QPMeeting.Status + " IS NOT '" + QPMeeting.MEETING_STATUS.Cancelled.name() + "'")
				.execute();
		// A count query returns a single row; moveToFirst still guards the case of no row, which
		// gives 0.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	@Override
	public Cursor getMeetingInvitationsAndResponses(String attendeeId) {
		// The id is spliced into raw SQL text three times below, so it goes through
		// QPDatabaseQuery.escape once here and the result is reused everywhere.
		String escapedAttendeeId = QPDatabaseQuery.escape(attendeeId);
		// Matches active meetings whose AttendeeId or OwnerId is the user, or that have an active
		// link row for him. The case expression sorts rows whose AttendeeId equals the user after
		// all others (1 after 0), then by date and start time; e.g. a meeting he owns on day 3 is
		// listed before one naming him as AttendeeId on day 1.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMeeting.TABLE_NAME)
				.setWhereClause(QPMeeting.QmActive, "1")
				.setWhere(String.format("%s = '%s' or %s = '%s' or %s in (select %s from %s where %s = '%s' and %s = 1)",
						QPMeeting.AttendeeId, escapedAttendeeId, QPMeeting.OwnerId, escapedAttendeeId, QPMeeting.MeetingId,
						QPAttendeeMeetingsLink.MeetingId, QPAttendeeMeetingsLink.TABLE_NAME, QPAttendeeMeetingsLink.AttendeeId,
						escapedAttendeeId, QPAttendeeMeetingsLink.QmActive))
				.setOrderByWithOverride(String.format("case when %s = '%s' then 1 else 0 end, %s, %s",
						QPMeeting.AttendeeId, escapedAttendeeId, QPMeeting.MeetingDate, QPMeeting.StartTime), "")
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPMeeting first(Cursor cursor) {
		// An empty cursor yields a new unsaved object instead of null, and the cursor is closed in
		// both cases, so it cannot be reused afterwards.
		QPMeeting object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}

	@Override
	public ArrayList<QPMeeting> convertToList(Cursor cursor) {
		ArrayList<QPMeeting> list = new ArrayList<QPMeeting>();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				list.add(init(cursor, i));
			}
		}
		return list;
	}
}
