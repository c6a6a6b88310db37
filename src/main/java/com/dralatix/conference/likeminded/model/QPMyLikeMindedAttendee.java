/*
 * Persists like-minded scores in the MyLikeMindedAttendees table of UserInfoDB. The DAO joins
 * these rows with the attendees, and the network helper fills them from the server's JSON.
 */
package com.dralatix.conference.likeminded.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How like-minded another attendee (attendeeObjectId) is to the user (attendeeId): a score and a rank (high, medium, low). Its id is the user's attendee id, a dash and the other attendee's id.
 */
public class QPMyLikeMindedAttendee extends QPObject {

	public static final String MyLikeMindedAttendeeId = "myLikeMindedAttendeeId";
	/**
	 * attendeeId is the user the score belongs to, and attendeeObjectId is the attendee it scores,
	 * which the DAO joins to Attendees.attendeeId.
	 */
	public static final String AttendeeId = "attendeeId";
	public static final String AttendeeObjectId = "attendeeObjectId";
	public static final String Score = "score";
	public static final String Rank = "rank";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "MyLikeMindedAttendees";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMyLikeMindedAttendee(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPMyLikeMindedAttendee(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMyLikeMindedAttendee(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMyLikeMindedAttendee(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMyLikeMindedAttendee(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMyLikeMindedAttendee(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores its parameters and keeps only rows whose qmActive is 1, the same flag the DAO's
		// listing checks.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Entries that are not JSON objects are skipped, and each object is saved through its own
		// fresh instance.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPMyLikeMindedAttendee(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getMyLikeMindedAttendeeId() {
		return getDataMapper().getString(MyLikeMindedAttendeeId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public String getAttendeeObjectId() {
		return getDataMapper().getString(AttendeeObjectId);
	}

	public int getScore() {
		// The score is what the DAO's listing sorts on, highest first.
		return getDataMapper().getInt(Score);
	}

	public String getRank() {
		// The rank is returned as stored text, unlike the numeric score.
		return getDataMapper().getString(Rank);
	}
}
