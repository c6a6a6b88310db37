/*
 * Reads sponsors from the Sponsors table of ConferenceDB, active rows only, for the full list and
 * a company search, and builds QPSponsor objects from cursor rows. Both queries sort by sortOrder,
 * then type, then lowercased company.
 */
package com.dralatix.conference.sponsors.dao;

import android.database.Cursor;

import com.dralatix.conference.sponsors.model.QPSponsor;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class SponsorDAOImpl extends SponsorDAO {

	public SponsorDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPSponsor init() {
		return new QPSponsor(getDbContext());
	}

	@Override
	public QPSponsor init(Cursor cursor) {
		return new QPSponsor(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPSponsor init(Cursor cursor, int position) {
		// Leaves the caller's cursor on this row, because the object is built from the cursor's
		// current row.
		cursor.moveToPosition(position);
		return new QPSponsor(getDbContext(), cursor);
	}

	@Override
	public QPSponsor init(String objectId) {
		return new QPSponsor(getDbContext(), objectId);
	}

	@Override
	public QPSponsor init(long _id) {
		return new QPSponsor(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// sortOrder is the first key, so the stored ranks decide first. Equal ranks are grouped by
		// type, and within a type companies sort without regard to case, e.g. "acme" before
		// "Beta".
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSponsor.TABLE_NAME)
				.setWhereClause(QPSponsor.QmActive, "1")
				.setOrderBy(QPSponsor.SortOrder, QPSponsor.Type, QPDatabaseQuery.lowerFunction(QPSponsor.Company))
				.execute();
	}

	@Override
	public Cursor getSponsorsListFilterByName(String name) {
		// The escaped text goes between % wildcards, so "med" matches any company with "med"
		// anywhere in its name.
		String filter = QPDatabaseQuery.escape(name);
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSponsor.TABLE_NAME)
				.setWhereClause(QPSponsor.QmActive, "1")
				.setWhere(String.format("%s like '%%%s%%'", QPSponsor.Company, filter))
				.setOrderBy(QPSponsor.SortOrder, QPSponsor.Type, QPDatabaseQuery.lowerFunction(QPSponsor.Company))
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPSponsor first(Cursor cursor) {
		// An empty cursor gives the object from init() instead of reading row 0.
		QPSponsor object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
