/*
 * Maps one ExhibitorGroups row of ConferenceDB. The constants name its columns, the constructors
 * build an empty object or load it from a cursor, an object id or a row id, and the getters read
 * typed values from the data mapper. JSON import fills and saves one row per object.
 */
package com.dralatix.conference.exhibitors.group.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPGroupObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group of exhibitors (ExhibitorGroupExhibitorLinks holds its members).
 */
public class QPExhibitorGroup extends QPGroupObject {

	public static final String ExhibitorGroupId = "exhibitorGroupId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String SortOrder = "sortOrder";
	public static final String Publish = "publish";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "ExhibitorGroups";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPExhibitorGroup(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPExhibitorGroup(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPExhibitorGroup(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPExhibitorGroup(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPExhibitorGroup(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPExhibitorGroup(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores the parameters and keeps active rows only; unlike the DAO listing it does not
		// filter on publish.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each element gets a fresh instance, so every object becomes its own row; entries that
		// are not JSON objects are skipped and this instance is left unchanged.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPExhibitorGroup(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The fields must be set from the JSON before save writes the row.
		setWithJSONObject(jsonObject);
		save();
	}

	/**
	 * The group's id (exhibitorGroupId).
	 */
	public String getGroupId() {
		return getDataMapper().getString(ExhibitorGroupId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	/**
	 * Read as a boolean from the publish column, which the queries compare with "1".
	 */
	public boolean getPublish() {
		return getDataMapper().getBoolean(Publish);
	}
}
