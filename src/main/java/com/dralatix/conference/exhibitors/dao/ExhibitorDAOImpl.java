/*
 * Builds the exhibitor queries for the conference database. Every reader starts from one base
 * query of active, published Exhibitors rows and adds its own conditions and ordering: a contains
 * test on one or more columns, a subquery on landmarks, or nothing. The like helper turns a column
 * and a text into that contains test, and getColumnNames gives the columns isValidData checks for.
 */
package com.dralatix.conference.exhibitors.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class ExhibitorDAOImpl extends ExhibitorDAO {

	public ExhibitorDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPExhibitor init() {
		return new QPExhibitor(getDbContext());
	}

	@Override
	public QPExhibitor init(Cursor cursor) {
		return new QPExhibitor(getDbContext(), cursor);
	}

	@Override
	public QPExhibitor init(Cursor cursor, int offset) {
		return new QPExhibitor(getDbContext(), cursor, offset);
	}

	@Override
	public QPExhibitor init(String objectId) {
		return new QPExhibitor(getDbContext(), objectId);
	}

	@Override
	public QPExhibitor init(long _id) {
		return new QPExhibitor(getDbContext(), _id);
	}

	/**
	 * The published exhibitors, by sort order and company.
	 */
	private QPDatabaseQuery getExhibitorsQuery() {
		// Sets no ordering; each caller adds its own.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Exhibitors.*")
			.setFrom(QPExhibitor.TABLE_NAME)
			.setWhereClause("Exhibitors.qmActive", "1")
			.setWhereClause("Exhibitors.publish", "1");
	}

	/**
	 * Escapes the value but inserts the column name as given; "%%" in the format becomes a literal
	 * "%", so like("company", "Acme") gives Exhibitors.company like '%Acme%'.
	 */
	private static String like(String column, String value) {
		return String.format("Exhibitors.%s like '%%%s%%'", column, QPDatabaseQuery.escape(value));
	}

	@Override
	public Cursor getListingData() {
		// Orders by sortOrder first and by lowercased company among equal sort orders, so letter
		// case does not split names apart.
		return getExhibitorsQuery()
			.setOrderBy("Exhibitors.sortOrder", QPDatabaseQuery.lowerFunction("Exhibitors.company"))
			.execute();
	}

	@Override
	public Cursor getExhibitorsListSortedByCompany() {
		return getExhibitorsQuery()
			.setOrderBy(QPDatabaseQuery.lowerFunction("Exhibitors.company"))
			.execute();
	}

	@Override
	public Cursor getExhibitorsFilter(String column, String value) {
		return getExhibitorsQuery()
			.setWhere(like(column, value))
			.setOrderBy(QPDatabaseQuery.lowerFunction("Exhibitors.company"))
			.execute();
	}

	@Override
	public Cursor getUniversalExhibitorsFilter(String text) {
		// An exhibitor matches when any one of company, booth number or description contains the
		// text.
		return getExhibitorsQuery()
			.setWhere(like("company", text) + " OR " + like("boothNumber", text) + " OR " + like("description", text))
			.setOrderBy(QPDatabaseQuery.lowerFunction("Exhibitors.company"))
			.execute();
	}

	/**
	 * The published exhibitors that have a landmark (on the map when one is given).
	 */
	private QPDatabaseQuery getExhibitorsWithLandmarkQuery(QPMap map) {
		// A null map, or one with an empty id, leaves the condition empty, so landmarks on every
		// map count.
		String mapCondition = "";
		if (map != null && !TextUtils.isEmpty(map.getMapId())) {
			mapCondition = String.format(" AND mapId = '%s'", QPDatabaseQuery.escape(map.getMapId()));
		}
		// Landmarks point at exhibitors through tableId, with objectType holding the Exhibitors
		// table name; only active landmarks count.
		return getExhibitorsQuery()
			.setWhere(String.format("Exhibitors.exhibitorId IN (SELECT tableId FROM %s WHERE objectType = '%s' AND qmActive = 1%s)",
					QPLandmark.TABLE_NAME, QPExhibitor.TABLE_NAME, mapCondition))
			.setOrderBy(QPDatabaseQuery.lowerFunction("Exhibitors.company"));
	}

	@Override
	public Cursor getExhibitorsWithLandmarkFilterByName(String name, QPMap map) {
		return getExhibitorsWithLandmarkQuery(map)
			.setWhere(like("company", name))
			.execute();
	}

	@Override
	public Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String boothNumber, QPMap map) {
		return getExhibitorsWithLandmarkQuery(map)
			.setWhere(like("boothNumber", boothNumber))
			.execute();
	}

	@Override
	public String[] getColumnNames() {
		// These are the columns isValidData requires before a cursor is treated as exhibitor rows;
		// a cursor passes without country, email, phone or url.
		return new String[] { "_id", "qmActive", "exhibitorId", "company", "description", "boothNumber", "imageUrl", "sortOrder", "publish" };
	}
}
