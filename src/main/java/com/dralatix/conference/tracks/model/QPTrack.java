/*
 * Model for one row of the Tracks table in ConferenceDB, which reads its columns through the data
 * mapper that QPObject keeps. TrackDAOCore's query uses the same column name constants, so
 * renaming one changes both the listing filter and the getters. A JSON import creates and saves
 * one new QPTrack for each object.
 */
package com.dralatix.conference.tracks.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A track of the event's sessions (Events.trackId holds its trackId).
 */
public class QPTrack extends QPObject {

	public static final String TrackId = "trackId";
	public static final String Title = "title";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Tracks";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPTrack(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPTrack(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPTrack(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPTrack(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPTrack(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPTrack(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * Unlike TrackDAOCore's listing, this query sets no order and does not use its parameters; it
	 * only keeps rows with qmActive "1".
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each element gets its own new QPTrack, so this instance's mapper is left untouched.
		// Elements that are not JSON objects, such as numbers or nulls, make optJSONObject return
		// null and are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPTrack(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The JSON fields must be copied in before save writes the row.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getTrackId() {
		return getDataMapper().getString(TrackId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
