/*
 * Reads QPLandmark rows from the Landmarks table through one shared base query: active rows,
 * ordered by sortOrder and then by name through lowerFunction. The listing methods run that query
 * as it is or narrowed to a map. getLandmarkByObjectTypeAndId narrows it to a landmark that points
 * at a given object.
 */
package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class LandmarkDAOImpl extends QPLandmarkDAO {

	public LandmarkDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPLandmark init() {
		return new QPLandmark(getDbContext());
	}

	@Override
	public QPLandmark init(Cursor cursor) {
		return new QPLandmark(getDbContext(), cursor);
	}

	@Override
	public QPLandmark init(Cursor cursor, int offset) {
		return new QPLandmark(getDbContext(), cursor, offset);
	}

	@Override
	public QPLandmark init(String objectId) {
		return new QPLandmark(getDbContext(), objectId);
	}

	@Override
	public QPLandmark init(long _id) {
		return new QPLandmark(getDbContext(), _id);
	}

	/**
	 * Returns a new query on each call, so filters added by one caller never build up for the
	 * next.
	 */
	private QPDatabaseQuery getLandmarksQuery() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPLandmark.TABLE_NAME)
			.setWhereClause(QPLandmark.QmActive, "1")
			.setOrderBy(QPLandmark.SortOrder, QPDatabaseQuery.lowerFunction(QPLandmark.Name));
	}

	@Override
	public Cursor getListingData() {
		return getLandmarksQuery().execute();
	}

	/**
	 * Narrows the shared query to the landmarks of one map.
	 */
	@Override
	public Cursor getListingData(String mapId) {
		return getLandmarksQuery()
			.setWhereClause(QPLandmark.MapId, mapId)
			.execute();
	}

	/**
	 * objectType names the object's table and tableId holds its id, matching
	 * LandmarkObjectBaseDAO. The limit of 1 keeps only the first match in the base order when
	 * several landmarks show the same object.
	 */
	@Override
	public QPLandmark getLandmarkByObjectTypeAndId(String objectType, String objectId, String mapId) {
		QPDatabaseQuery query = getLandmarksQuery()
			.setWhereClause(QPLandmark.ObjectType, objectType)
			.setWhereClause(QPLandmark.TableId, objectId)
			.setLimit(1);
		// With a null or empty mapId the search covers every map.
		if (!TextUtils.isEmpty(mapId)) {
			query.setWhereClause(QPLandmark.MapId, mapId);
		}
		// The cursor is closed here, after init has built the landmark from it, so callers get no
		// cursor to close.
		Cursor cursor = query.execute();
		QPLandmark landmark = init(cursor);
		cursor.close();
		return landmark;
	}
}
