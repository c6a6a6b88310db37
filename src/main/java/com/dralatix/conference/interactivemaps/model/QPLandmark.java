/*
 * Maps one row of the Landmarks table in ConferenceDB, reading each column through the data mapper
 * by the name constants declared here. Landmarks come in as JSON: insertJSONArray gives each
 * element its own new QPLandmark, which fills itself from the JSON and saves. getAllQuery lists
 * only active rows, and the getters convert column values to the types the map uses.
 */
package com.dralatix.conference.interactivemaps.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A place on a map (x, y in the map image's pixels) pointing at the object shown there: objectType is the type of the object (the table of its DAO, e.g. Exhibitors, Events), tableId its id.
 */
public class QPLandmark extends QPObject {

	/**
	 * Column names of the Landmarks table. They are the keys for reading values from the data
	 * mapper and for matching fields when a landmark is filled from JSON.
	 */
	public static final String LandmarkId = "landmarkId";
	public static final String MapId = "mapId";
	public static final String Name = "name";
	public static final String Description = "description";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String ObjectType = "objectType";
	public static final String TableId = "tableId";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Landmarks";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPLandmark(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPLandmark(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPLandmark(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPLandmark(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPLandmark(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPLandmark(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * The parameters are ignored. Only rows with qmActive = 1 are returned, so deactivated
	 * landmarks never reach the full listing.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Elements that are not JSON objects give null from optJSONObject and are skipped. Each
		// remaining element is saved through a fresh QPLandmark rather than through this one, so
		// values from one row cannot carry over into the next.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPLandmark(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The values must be set before save(), so the stored row holds the JSON's values.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getLandmarkId() {
		return getDataMapper().getString(LandmarkId);
	}

	public String getMapId() {
		return getDataMapper().getString(MapId);
	}

	public String getName() {
		return getDataMapper().getString(Name);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	/**
	 * Pixel positions are read as long.
	 */
	public long getX() {
		return getDataMapper().getLong(X);
	}

	public long getY() {
		return getDataMapper().getLong(Y);
	}

	/**
	 * The type of the object shown at the landmark (the table of its DAO, e.g. Exhibitors, Events).
	 */
	public String getObjectType() {
		return getDataMapper().getString(ObjectType);
	}

	public String getTableId() {
		return getDataMapper().getString(TableId);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
