/*
 * Maps one row of the GameActivities table in the conference database, keyed by the gameActivityId
 * column, to typed getters over its data mapper. Rows are written from JSON: insertJSONArray
 * builds a new object for each element and saves it, and getAllQuery reads back the rows with
 * qmActive 1.
 */
package com.dralatix.conference.gamification.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An activity of the game that earns points: actionCode names it (checkCode, quiz, allSurvey, mySchedule...), referenceValue the object it needs (e.g. the quiz's survey session).
 */
public class QPGameActivity extends QPObject {

	/**
	 * Column names used by the getters and queries; QmActive is the same column that the queries
	 * name with the literal qmActive.
	 */
	public static final String GameActivityId = "gameActivityId";
	public static final String ActionCode = "actionCode";
	public static final String ReferenceValue = "referenceValue";
	public static final String Points = "points";
	public static final String IsActive = "isActive";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "GameActivities";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getObjectIdColumnName() {
		return GameActivityId;
	}

	public QPGameActivity(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPGameActivity(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPGameActivity(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPGameActivity(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPGameActivity(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPGameActivity(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each element gets its own new object, so the saved rows do not share state; elements
		// that are not JSON objects are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPGameActivity(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Fills this object from the JSON and saves it at once.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getGameActivityId() {
		return getDataMapper().getString(GameActivityId);
	}

	public String getActionCode() {
		return getDataMapper().getString(ActionCode);
	}

	public String getReferenceValue() {
		// A missing reference value is returned as an empty string, never as null.
		String referenceValue = getDataMapper().getString(ReferenceValue);
		return referenceValue == null ? "" : referenceValue;
	}

	public int getPoints() {
		return getDataMapper().getInt(Points);
	}

	public boolean isActive() {
		return getDataMapper().getBoolean(IsActive);
	}
}
