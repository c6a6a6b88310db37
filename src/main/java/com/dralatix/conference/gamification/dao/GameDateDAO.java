/*
 * Reads active game dates from the conference database, ordered by start time, and builds
 * QPGameDate objects from a cursor or an id.
 */
package com.dralatix.conference.gamification.dao;

import android.database.Cursor;

import com.dralatix.conference.gamification.model.QPGameDate;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class GameDateDAO extends QPBaseDAO<QPGameDate> {

	public GameDateDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPGameDate init() {
		return new QPGameDate(getDbContext());
	}

	@Override
	public QPGameDate init(Cursor cursor) {
		return new QPGameDate(getDbContext(), cursor);
	}

	@Override
	public QPGameDate init(Cursor cursor, int offset) {
		return new QPGameDate(getDbContext(), cursor, offset);
	}

	@Override
	public QPGameDate init(String objectId) {
		return new QPGameDate(getDbContext(), objectId);
	}

	@Override
	public QPGameDate init(long _id) {
		return new QPGameDate(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Returns rows with qmActive 1 sorted by GameStartTime; the cursor is returned open, and
		// the caller closes it.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPGameDate.TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.setOrderBy(QPGameDate.GameStartTime)
			.execute();
	}

	/**
	 * The game dates, earliest first.
	 */
	public Cursor getGameDates() {
		// Runs the same query as getListingData, so a change to its filter or order changes this
		// result too.
		return getListingData();
	}
}
