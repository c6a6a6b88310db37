/*
 * Reads the active game instructions from the conference database, sorted by their SortOrder
 * column, and builds QPGameInstruction objects from a cursor or an id.
 */
package com.dralatix.conference.gamification.dao;

import android.database.Cursor;

import com.dralatix.conference.gamification.model.QPGameInstruction;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class GameInstructionDAO extends QPBaseDAO<QPGameInstruction> {

	public GameInstructionDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPGameInstruction init() {
		return new QPGameInstruction(getDbContext());
	}

	@Override
	public QPGameInstruction init(Cursor cursor) {
		return new QPGameInstruction(getDbContext(), cursor);
	}

	@Override
	public QPGameInstruction init(Cursor cursor, int offset) {
		return new QPGameInstruction(getDbContext(), cursor, offset);
	}

	@Override
	public QPGameInstruction init(String objectId) {
		return new QPGameInstruction(getDbContext(), objectId);
	}

	@Override
	public QPGameInstruction init(long _id) {
		return new QPGameInstruction(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Returns only rows with qmActive 1; the caller receives an open cursor and must close it.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPGameInstruction.TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.setOrderBy(QPGameInstruction.SortOrder)
			.execute();
	}

	/**
	 * The instructions in their order.
	 */
	public Cursor getGameInstructions() {
		// Delegates to getListingData, so a change to its filter or order changes this list too.
		return getListingData();
	}
}
