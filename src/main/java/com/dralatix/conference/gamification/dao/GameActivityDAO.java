/*
 * Reads active game activities from the conference database and builds QPGameActivity objects from
 * a cursor, an object id or a row id, each against this DAO's database context. One overload finds
 * an activity by its action code instead of its id.
 */
package com.dralatix.conference.gamification.dao;

import android.database.Cursor;

import com.dralatix.conference.gamification.model.QPGameActivity;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class GameActivityDAO extends QPBaseDAO<QPGameActivity> {

	public GameActivityDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPGameActivity init() {
		return new QPGameActivity(getDbContext());
	}

	@Override
	public QPGameActivity init(Cursor cursor) {
		return new QPGameActivity(getDbContext(), cursor);
	}

	@Override
	public QPGameActivity init(Cursor cursor, int offset) {
		return new QPGameActivity(getDbContext(), cursor, offset);
	}

	@Override
	public QPGameActivity init(String objectId) {
		return new QPGameActivity(getDbContext(), objectId);
	}

	@Override
	public QPGameActivity init(long _id) {
		return new QPGameActivity(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Returns only rows with qmActive set to 1; the caller owns the cursor and closes it.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPGameActivity.TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.execute();
	}

	/**
	 * The game activity with the action code (byActionCode) or with the game activity id; an empty activity
	 * when there is none.
	 */
	public QPGameActivity init(String value, boolean byActionCode) {
		if (!byActionCode) {
			return init(value);
		}
		// Selects at most one active row with the action code. If several rows match, no order
		// decides which one is returned.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPGameActivity.TABLE_NAME)
			.setWhereClause(QPGameActivity.QmActive, "1")
			.setWhereClause(QPGameActivity.ActionCode, value)
			.setLimit(1)
			.execute();
		QPGameActivity activity = init(cursor);
		// The activity is built from the cursor before the cursor is closed here, so the caller
		// gets no open cursor back.
		cursor.close();
		return activity;
	}
}
