/*
 * Maps a row of the LivePolls table in ConferenceDB. The object id column is eventId instead of
 * the default, so a poll is found from its session. JSON import saves each element through a new
 * QPLivePoll. Unlike the other models shown here, getAllQuery has no qmActive filter.
 */
package com.dralatix.conference.joinin.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live poll (JoinIn) of a session: the poll session it opens and whether answers are anonymous.
 */
public class QPLivePoll extends QPObject {

	/**
	 * These names are the table and its column keys for the data mapper, and they are also used by
	 * LivePollDAO's queries.
	 */
	public static final String TABLE_NAME = "LivePolls";

	public static final String EventId = "eventId";
	public static final String SessionId = "sessionId";
	public static final String IsAnonymous = "isAnonymous";

	public QPLivePoll(QPDBContext dbContext) {
		super(dbContext);
	}

	public QPLivePoll(QPDBContext dbContext, Cursor cursor) {
		super(dbContext, cursor);
	}

	public QPLivePoll(QPDBContext dbContext, Cursor cursor, int offset) {
		super(dbContext, cursor, offset);
	}

	public QPLivePoll(QPDBContext dbContext, String eventId) {
		super(dbContext, eventId);
	}

	public QPLivePoll(QPDBContext dbContext, long _id) {
		super(dbContext, _id);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	/** A live poll is found by the event (session) it belongs to. */
	@Override
	protected String getObjectIdColumnName() {
		return EventId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... strings) {
		// The strings are ignored, and all rows are returned, active or not.
		return new QPDatabaseQuery(getDbContext(), getDbName()).setSelect("*").setFrom(TABLE_NAME);
	}

	@Override
	public void insertJSONObject(JSONObject obj) {
		// The object is filled from JSON and then saved.
		setWithJSONObject(obj);
		save();
	}

	@Override
	public void insertJSONArray(JSONArray arr) {
		// Non-object elements are skipped. A fresh object for each element keeps values from
		// mixing between saved rows.
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj != null) {
				new QPLivePoll(getDbContext()).insertJSONObject(obj);
			}
		}
	}

	public String getEventId() {
		return getDataMapper().getString(EventId);
	}

	public String getSessionId() {
		return getDataMapper().getString(SessionId);
	}

	public boolean getIsAnonymous() {
		return getDataMapper().getBoolean(IsAnonymous);
	}
}
