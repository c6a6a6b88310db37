/*
 * Maps one row of the Maps table in ConferenceDB, the images that landmarks are placed on. Rows
 * are read through the data mapper by the column constants. JSON import saves each array element
 * through its own new QPMap. getAllQuery keeps only active maps.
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
 * A floor plan of the event: an image (imageURL, mimeType) on which landmarks are placed.
 */
public class QPMap extends QPObject {

	/**
	 * Column names of the Maps table, used as data-mapper keys for reads and for JSON import.
	 */
	public static final String MapId = "mapId";
	public static final String Name = "name";
	public static final String Description = "description";
	public static final String ImageURL = "imageURL";
	public static final String MimeType = "mimeType";
	public static final String IsDefault = "isDefault";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Maps";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMap(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPMap(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMap(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMap(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMap(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMap(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * The parameters are unused. Only maps with qmActive = 1 are returned.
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
		// Non-object elements are skipped. A new QPMap for each element keeps one map's values out
		// of the next saved row.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPMap(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The object is filled from JSON first and then saved.
		setWithJSONObject(jsonObject);
		save();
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

	public String getImageURL() {
		return getDataMapper().getString(ImageURL);
	}

	public String getMimeType() {
		return getDataMapper().getString(MimeType);
	}

	/**
	 * isDefault is read as a boolean. The map DAO uses it to pick the default map.
	 */
	public boolean getIsDefault() {
		return getDataMapper().getBoolean(IsDefault);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
