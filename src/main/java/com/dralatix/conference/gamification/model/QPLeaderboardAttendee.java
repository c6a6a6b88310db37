/*
 * Holds one leaderboard row read from the server's JSON: an id, a first and last name, a rank and
 * a total score, all read as strings. It keeps the QPObject shape but never writes anything:
 * getAllQuery gives no query, insertJSONArray does nothing and insertJSONObject only fills the
 * fields. getFullName joins the two names for display.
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
 * A row of the game's leaderboard as the server sends it (not stored).
 */
public class QPLeaderboardAttendee extends QPObject {

	public static final String LeaderboardAttendeeId = "leaderboardAttendeeId";
	public static final String FirstName = "firstName";
	public static final String LastName = "lastName";
	public static final String Rank = "rank";
	public static final String TotalGameScore = "totalGameScore";

	public static final String TABLE_NAME = "LeaderboardAttendees";

	/**
	 * The row belongs to UserInfoDB, unlike the other game models, which use ConferenceDB.
	 */
	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPLeaderboardAttendee(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPLeaderboardAttendee(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPLeaderboardAttendee(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPLeaderboardAttendee(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPLeaderboardAttendee(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPLeaderboardAttendee(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * Returns null, since no rows of this type are stored to be listed.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return null;
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) { }

	/**
	 * Fills the fields without calling save(), so the row exists in memory only.
	 */
	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
	}

	public String getLeaderboardAttendeeId() {
		return getDataMapper().getString(LeaderboardAttendeeId);
	}

	public String getFirstName() {
		return getDataMapper().getString(FirstName);
	}

	public String getLastName() {
		return getDataMapper().getString(LastName);
	}

	/**
	 * Rank and score are kept as the strings the server sent; any numeric comparison needs parsing
	 * first.
	 */
	public String getRank() {
		return getDataMapper().getString(Rank);
	}

	public String getTotalGameScore() {
		return getDataMapper().getString(TotalGameScore);
	}

	/**
	 * Null parts become empty strings before the join, and trim drops the leftover space. For
	 * example, first "Ana" with last null gives "Ana", and both null give "".
	 */
	public String getFullName() {
		String firstName = getFirstName() == null ? "" : getFirstName();
		String lastName = getLastName() == null ? "" : getLastName();
		return (firstName + " " + lastName).trim();
	}
}
