/*
 * Maps a row of the GameSurveyLinks table in ConferenceDB, pairing a survey session id with the
 * game activity id that completing it counts toward. Rows come from server JSON through
 * insertJSONArray, which saves each object entry as a new row, and getAllQuery lists the active
 * links. Both ids are kept and returned as strings.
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
 * Links a survey session to the game activity its completion earns.
 */
public class QPGameSurveyLink extends QPObject {

	public static final String GameSurveyLinkId = "gameSurveyLinkId";
	public static final String GameActivityId = "gameActivityId";
	public static final String SurveySessionId = "surveySessionId";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "GameSurveyLinks";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPGameSurveyLink(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPGameSurveyLink(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPGameSurveyLink(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPGameSurveyLink(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPGameSurveyLink(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPGameSurveyLink(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * Only links with qmActive "1" are listed, and the parameters are ignored.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	/**
	 * One new instance is made per object entry, so no fields carry over between rows; null and
	 * non-object entries are skipped.
	 */
	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPGameSurveyLink(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	/**
	 * Copies the object's fields into this instance and then calls save(). insertJSONArray calls
	 * it on a fresh instance for each row.
	 */
	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getGameSurveyLinkId() {
		return getDataMapper().getString(GameSurveyLinkId);
	}

	public String getGameActivityId() {
		return getDataMapper().getString(GameActivityId);
	}

	public String getSurveySessionId() {
		return getDataMapper().getString(SurveySessionId);
	}
}
