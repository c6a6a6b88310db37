/*
 * Builds QPVenue objects from the conference database and runs the venue queries, which list only
 * rows with qmActive "1", ordered by venue type, sort order and then the name through
 * lowerFunction.
 */
package com.dralatix.conference.venues.dao;

import android.database.Cursor;

import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class VenueDAOImpl extends VenueDAO {

	public VenueDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPVenue init() {
		return new QPVenue(getDbContext());
	}

	@Override
	public QPVenue init(Cursor cursor) {
		return new QPVenue(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPVenue init(Cursor cursor, int position) {
		// Moves the caller's cursor itself, so the cursor is left on that row afterwards.
		cursor.moveToPosition(position);
		return new QPVenue(getDbContext(), cursor);
	}

	@Override
	public QPVenue init(String objectId) {
		return new QPVenue(getDbContext(), objectId);
	}

	@Override
	public QPVenue init(long _id) {
		return new QPVenue(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPVenue.TABLE_NAME)
				.setWhereClause(QPVenue.QmActive, "1")
				.setOrderBy(QPVenue.VenueType, QPVenue.SortOrder, QPDatabaseQuery.lowerFunction(QPVenue.Name))
				.execute();
	}

	@Override
	public Cursor getVenuesFilterByTitle(String title) {
		// The text is escaped before going inside quotes; for "Hall" the condition becomes name
		// like '%Hall%', each %% in the format giving a literal percent sign.
		String filter = QPDatabaseQuery.escape(title);
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPVenue.TABLE_NAME)
				.setWhereClause(QPVenue.QmActive, "1")
				.setWhere(String.format("%s like '%%%s%%'", QPVenue.Name, filter))
				.setOrderBy(QPVenue.VenueType, QPVenue.SortOrder, QPDatabaseQuery.lowerFunction(QPVenue.Name))
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPVenue first(Cursor cursor) {
		QPVenue object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
