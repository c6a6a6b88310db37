/*
 * Reads QPMap rows from the Maps table in ConferenceDB. getAllMaps lists the active maps by
 * sortOrder and then by name through lowerFunction, and the general listing delegates to it.
 * getDefaultMap applies the same active filter but sorts the default flag first and keeps one row.
 */
package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MapDAOImpl extends QPMapDAO {

	public MapDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPMap init() {
		return new QPMap(getDbContext());
	}

	@Override
	public QPMap init(Cursor cursor) {
		return new QPMap(getDbContext(), cursor);
	}

	@Override
	public QPMap init(Cursor cursor, int offset) {
		return new QPMap(getDbContext(), cursor, offset);
	}

	@Override
	public QPMap init(String objectId) {
		return new QPMap(getDbContext(), objectId);
	}

	@Override
	public QPMap init(long _id) {
		return new QPMap(getDbContext(), _id);
	}

	/**
	 * The listing and getAllMaps run the same query, so a change to getAllMaps changes the listing
	 * too.
	 */
	@Override
	public Cursor getListingData() {
		return getAllMaps();
	}

	@Override
	public Cursor getAllMaps() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPMap.TABLE_NAME)
			.setWhereClause(QPMap.QmActive, "1")
			.setOrderBy(QPMap.SortOrder, QPDatabaseQuery.lowerFunction(QPMap.Name))
			.execute();
	}

	@Override
	public QPMap getDefaultMap() {
		// Higher isDefault values sort first, and maps with the same flag fall back to sortOrder
		// and name. For example, A (isDefault 0, sort 1) and B (isDefault 1, sort 5) give B; with
		// both flags 0 they give A.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPMap.TABLE_NAME)
			.setWhereClause(QPMap.QmActive, "1")
			.setOrderBy(QPMap.IsDefault + " DESC", QPMap.SortOrder, QPDatabaseQuery.lowerFunction(QPMap.Name))
			.setLimit(1)
			.execute();
		// The cursor is closed after init builds the map from it, so the caller gets only the
		// QPMap.
		QPMap map = init(cursor);
		cursor.close();
		return map;
	}
}
