/*
 * DAO for the LivePolls table in ConferenceDB. The init overloads wrap the QPLivePoll
 * constructors. getListingData returns every row, and hasLivePoll runs a count query by event id.
 */
package com.dralatix.conference.joinin.dao;

import android.database.Cursor;

import com.dralatix.conference.joinin.model.QPLivePoll;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * Reads the sessions' live polls (table LivePolls); init(eventId) gives the poll of a session.
 */
public class LivePollDAO extends QPBaseDAO<QPLivePoll> {

	public LivePollDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPLivePoll init() {
		return new QPLivePoll(getDbContext());
	}

	@Override
	public QPLivePoll init(Cursor cursor) {
		return new QPLivePoll(getDbContext(), cursor);
	}

	@Override
	public QPLivePoll init(Cursor cursor, int offset) {
		return new QPLivePoll(getDbContext(), cursor, offset);
	}

	@Override
	public QPLivePoll init(String eventId) {
		// The string is the event id, because QPLivePoll uses eventId as its object id column.
		return new QPLivePoll(getDbContext(), eventId);
	}

	@Override
	public QPLivePoll init(long _id) {
		return new QPLivePoll(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// There is no qmActive filter; every row is listed.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB").setSelect("*").setFrom(QPLivePoll.TABLE_NAME).execute();
	}

	/** Whether the session has a live poll. */
	public boolean hasLivePoll(String eventId) {
		// The query filters on eventId. A RuntimeException from the query is reported as "no
		// poll". The cursor is closed in finally on every path, including an early return.
		Cursor cursor = null;
		try {
			cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
					.setSelect("*")
					.setFrom(QPLivePoll.TABLE_NAME)
					.setWhereClause(QPLivePoll.EventId, eventId)
					.execute();
			return cursor != null && cursor.getCount() > 0;
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
