/*
 * Builds QPTrack objects for QPBaseDAO's callers and answers the tracks listing query. Each init
 * form hands its argument to the matching QPTrack constructor, bound to this DAO's database
 * context.
 */
package com.dralatix.conference.tracks.dao;

import android.database.Cursor;

import com.dralatix.conference.tracks.model.QPTrack;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class TrackDAOCore extends TrackDAO {

	public TrackDAOCore(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPTrack init() {
		return new QPTrack(getDbContext());
	}

	@Override
	public QPTrack init(Cursor cursor) {
		return new QPTrack(getDbContext(), cursor);
	}

	@Override
	public QPTrack init(Cursor cursor, int offset) {
		return new QPTrack(getDbContext(), cursor, offset);
	}

	@Override
	public QPTrack init(String objectId) {
		return new QPTrack(getDbContext(), objectId);
	}

	@Override
	public QPTrack init(long _id) {
		return new QPTrack(getDbContext(), _id);
	}

	/**
	 * The active tracks, by sort order then title.
	 */
	@Override
	public Cursor getListingData() {
		// Only rows with qmActive "1" appear, and tracks with equal sortOrder fall back to a
		// case-insensitive title order, e.g. "beta" and "Alpha" at sortOrder 1 list Alpha first.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPTrack.TABLE_NAME)
			.setWhereClause(QPTrack.QmActive, "1")
			.setOrderBy(QPTrack.SortOrder, QPDatabaseQuery.lowerFunction(QPTrack.Title))
			.execute();
	}
}
