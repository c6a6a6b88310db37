/*
 * Maps a row of the GameDates table in ConferenceDB, which holds a game's id and its start and end
 * times as strings. Rows arrive as JSON: insertJSONArray hands each object entry to a fresh
 * instance, whose insertJSONObject copies the fields and saves them. getAllQuery reads back only
 * rows marked active.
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
 * When the game runs (yyyy-MM-dd HH:mm:ss).
 */
public class QPGameDate extends QPObject {

	public static final String GameDateId = "gameDateId";
	public static final String GameStartTime = "gameStartTime";
	public static final String GameEndTime = "gameEndTime";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "GameDates";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPGameDate(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPGameDate(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPGameDate(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPGameDate(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPGameDate(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPGameDate(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * The parameters are ignored, so every call builds the same query, and it keeps only rows
	 * whose qmActive is "1". Inactive game dates are never listed.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	/**
	 * A new instance per entry keeps each row's fields apart from this object's own. Entries that
	 * are not JSON objects make optJSONObject return null and are skipped without error; an empty
	 * array saves nothing.
	 */
	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPGameDate(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getGameDateId() {
		return getDataMapper().getString(GameDateId);
	}

	/**
	 * The text is returned as stored, with no parsing; the class comment gives its layout.
	 */
	public String getGameStartTime() {
		return getDataMapper().getString(GameStartTime);
	}

	public String getGameEndTime() {
		return getDataMapper().getString(GameEndTime);
	}
}
