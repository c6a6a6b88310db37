/*
 * Maps a row of the GameInstructions table in ConferenceDB: one paragraph of the game's rules,
 * with a key, icon, title, content and sort order. insertJSONArray turns each JSON object of a
 * server array into a new saved row, and getAllQuery lists the active rows. The getters read the
 * mapped columns back unchanged, so any #gameStartDateTime# and #gameEndDateTime# markers are
 * still in the returned text.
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
 * A paragraph of the game's instructions; its texts may hold #gameStartDateTime# and #gameEndDateTime#.
 */
public class QPGameInstruction extends QPObject {

	public static final String GameInstructionId = "gameInstructionId";
	public static final String GameInstructionKey = "gameInstructionKey";
	public static final String Icon = "icon";
	public static final String Title = "title";
	public static final String Content = "content";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "GameInstructions";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPGameInstruction(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPGameInstruction(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPGameInstruction(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPGameInstruction(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPGameInstruction(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPGameInstruction(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * The query sets no order, so rows come back in the order the database gives, not by
	 * sortOrder. Only rows with qmActive "1" are returned, and the parameters are not used.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	/**
	 * Each JSON object is saved through its own new instance, so no field carries over from one
	 * paragraph to the next. Non-object entries are skipped, and an empty array saves nothing.
	 */
	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPGameInstruction(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getGameInstructionId() {
		return getDataMapper().getString(GameInstructionId);
	}

	/**
	 * Per the interface, the key can be one of the GAME_ACTIVITY_ACTION_CODE names, which
	 * GAME_ACTIVITY_COMPONENT_NAME_MAP links to the component where that action is made.
	 */
	public String getGameInstructionKey() {
		return getDataMapper().getString(GameInstructionKey);
	}

	public String getIcon() {
		return getDataMapper().getString(Icon);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getContent() {
		return getDataMapper().getString(Content);
	}

	/**
	 * Unlike the other getters, this reads the column through the data mapper as an int rather
	 * than a string.
	 */
	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
