/*
 * Reads and builds the user's schedule entries, rows of the MySchedule table in UserInfoDB, as
 * QPMySchedule objects. The object type strings for events and meetings come from the constructor:
 * they stamp entries built from events and restrict which entries are listed. Lookups by object id
 * go through first, which returns an empty object on no match and closes the cursor.
 * getEventsListingData runs on ConferenceDB and joins the Events table to MySchedule to return the
 * events themselves.
 */
package com.dralatix.conference.myschedule.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

public class MyScheduleDAOImpl extends MyScheduleDAO {

	/** The table of the events (ConferenceDB). */
	private static final String EVENTS = "Events";

	/**
	 * Used only to get the logged in user's attendee id for getListingData.
	 */
	private QPQuickEvent mQPQuickEvent;
	private String mEventObjectType;
	private String mMeetingObjectType;

	/**
	 * @param eventObjectType the object type of the events (EventDAO.getObjectTypeName())
	 * @param meetingObjectType the object type of the meetings (MeetingDAO.getObjectTypeName())
	 */
	public MyScheduleDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor, QPQuickEvent qpQuickEvent,
			String eventObjectType, String meetingObjectType) {
		super(qpContext, qpLocaleAccessor);
		mQPQuickEvent = qpQuickEvent;
		mEventObjectType = eventObjectType;
		mMeetingObjectType = meetingObjectType;
	}

	@Override
	public QPMySchedule init() {
		return new QPMySchedule(getDbContext());
	}

	@Override
	public QPMySchedule init(Cursor cursor) {
		return new QPMySchedule(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPMySchedule init(Cursor cursor, int position) {
		// The cursor is left on that row; the caller still owns it and must close it.
		cursor.moveToPosition(position);
		return new QPMySchedule(getDbContext(), cursor);
	}

	@Override
	public QPMySchedule init(String objectId) {
		return new QPMySchedule(getDbContext(), objectId);
	}

	@Override
	public QPMySchedule init(long _id) {
		return new QPMySchedule(getDbContext(), _id);
	}

	/**
	 * All the active entries of the logged in user's schedule, by date and time.
	 */
	@Override
	public Cursor getListingData() {
		// The two type strings are escaped because they are written into the raw SQL text of the
		// in clause; entries of any other type are left out.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMySchedule.TABLE_NAME)
				.setWhereClause(QPMySchedule.AttendeeId, mQPQuickEvent.getQPUserManager().getUserAttendeeId())
				.setWhereClause(QPMySchedule.QmActive, "1")
				.setWhere(String.format("%s in ('%s', '%s')", QPMySchedule.ObjectType,
						QPDatabaseQuery.escape(mEventObjectType), QPDatabaseQuery.escape(mMeetingObjectType)))
				.setOrderBy(QPMySchedule.Date, QPMySchedule.StartTime)
				.execute();
	}

	@Override
	public QPMySchedule init(QPEvent event, String attendeeId) {
		QPMySchedule mySchedule = init();
		// The entry id joins the event's object id and the attendee id, e.g. E12 and A7 give
		// E12-A7, so one event always gives the same id for the same attendee.
		mySchedule.setMyScheduleId(event.getObjectId() + "-" + attendeeId);
		mySchedule.setMyScheduleObjectId(event.getObjectId());
		mySchedule.setObjectType(mEventObjectType);
		mySchedule.setAttendeeId(attendeeId);
		mySchedule.setTitle(event.getTitle());
		mySchedule.setDate(event.getEventDate());
		mySchedule.setStartTime(event.getStartTime());
		mySchedule.setEndTime(event.getEndTime());
		mySchedule.setUserAdded(1);
		mySchedule.setQmActive(1);
		return mySchedule;
	}

	@Override
	public QPMySchedule init(String objectId, String attendeeId) {
		// There is no type filter, so if an event and a meeting share the object id, whichever
		// matching row comes first is returned.
		return first(new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMySchedule.TABLE_NAME)
				.setWhereClause(QPMySchedule.ObjectId, objectId)
				.setWhereClause(QPMySchedule.AttendeeId, attendeeId)
				.setWhereClause(QPMySchedule.QmActive, "1")
				.execute());
	}

	@Override
	public QPMySchedule init(String objectId, String objectType, String attendeeId) {
		return first(new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMySchedule.TABLE_NAME)
				.setWhereClause(QPMySchedule.ObjectId, objectId)
				.setWhereClause(QPMySchedule.ObjectType, objectType)
				.setWhereClause(QPMySchedule.AttendeeId, attendeeId)
				.setWhereClause(QPMySchedule.QmActive, "1")
				.execute());
	}

	@Override
	public Cursor getEventsListingData(String attendeeId) {
		// Only Events columns come back, for events that match an active event-type MySchedule
		// entry of the attendee and are active themselves, ordered by event date then start time.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(EVENTS + ".*")
				.setFrom(EVENTS)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, QPMySchedule.TABLE_NAME, QPMySchedule.ObjectId, EVENTS, "eventId")
				.setWhereClause(QPMySchedule.TABLE_NAME + "." + QPMySchedule.AttendeeId, attendeeId)
				.setWhereClause(QPMySchedule.TABLE_NAME + "." + QPMySchedule.ObjectType, mEventObjectType)
				.setWhereClause(QPMySchedule.TABLE_NAME + "." + QPMySchedule.QmActive, "1")
				.setWhereClause(EVENTS + ".qmActive", "1")
				.setOrderBy(EVENTS + ".eventDate", EVENTS + ".startTime")
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPMySchedule first(Cursor cursor) {
		// Never null: on no match the result is a new empty object, and a found row is read before
		// the cursor is closed.
		QPMySchedule object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}

	@Override
	public ArrayList<QPMySchedule> convertToList(Cursor cursor) {
		ArrayList<QPMySchedule> list = new ArrayList<QPMySchedule>();
		// A null cursor gives an empty list; the cursor is not closed here and is left on its last
		// row.
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				list.add(init(cursor, i));
			}
		}
		return list;
	}
}
