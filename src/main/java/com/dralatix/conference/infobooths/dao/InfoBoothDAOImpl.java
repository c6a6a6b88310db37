/*
 * Builds QPInfoBooth objects bound to this DAO's database context, from a cursor, a cursor and
 * offset, an object id, a numeric id, or nothing. It also lists the booths for display.
 */
package com.dralatix.conference.infobooths.dao;

import android.database.Cursor;

import com.dralatix.conference.infobooths.model.QPInfoBooth;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class InfoBoothDAOImpl extends InfoBoothDAO {

	public InfoBoothDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * Each init overload only wraps a QPInfoBooth constructor with getDbContext(), so every booth
	 * uses the same database context as the DAO.
	 */
	@Override
	public QPInfoBooth init() {
		return new QPInfoBooth(getDbContext());
	}

	@Override
	public QPInfoBooth init(Cursor cursor) {
		return new QPInfoBooth(getDbContext(), cursor);
	}

	@Override
	public QPInfoBooth init(Cursor cursor, int offset) {
		return new QPInfoBooth(getDbContext(), cursor, offset);
	}

	@Override
	public QPInfoBooth init(String objectId) {
		return new QPInfoBooth(getDbContext(), objectId);
	}

	@Override
	public QPInfoBooth init(long _id) {
		return new QPInfoBooth(getDbContext(), _id);
	}

	/**
	 * The active info booths, by sort order then title.
	 */
	@Override
	public Cursor getListingData() {
		// Lists active booths only, ordered by sortOrder first, so a booth with sort 1 comes above
		// one with sort 2 whatever their titles. Equal sort orders fall back to the title, passed
		// through lowerFunction.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPInfoBooth.TABLE_NAME)
			.setWhereClause(QPInfoBooth.QmActive, "1")
			.setOrderBy(QPInfoBooth.SortOrder, QPDatabaseQuery.lowerFunction(QPInfoBooth.Title))
			.execute();
	}
}
