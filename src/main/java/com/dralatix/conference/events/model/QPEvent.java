/*
 * Maps one row of the Events table in ConferenceDB. The string constants are its column names, the
 * constructors pass creation from a cursor, object id, row id or data mapper on to QPObject, and
 * each getter reads its column through the data mapper. getAllQuery selects every column of rows
 * whose qmActive and publish are both "1". insertJSONArray hands each JSON object of a server
 * array to a new QPEvent, which copies the object's fields and saves itself.
 */
package com.dralatix.conference.events.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A session of the event: its date (yyyy-MM-dd), start and end times (HH:mm:ss), venue and track.
 */
public class QPEvent extends QPObject {

	/**
	 * These column names also appear with an "Events." prefix in EventDAOImpl's queries, so a
	 * rename has to be made in both places.
	 */
	public static final String EventId = "eventId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String EventDate = "eventDate";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String Location = "location";
	public static final String VenueId = "venueId";
	public static final String TrackId = "trackId";
	public static final String AllowSessionQA = "allowSessionQA";
	public static final String CheckInCode = "checkInCode";
	public static final String SortOrder = "sortOrder";
	public static final String Publish = "publish";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Events";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPEvent(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPEvent(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPEvent(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPEvent(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPEvent(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPEvent(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setWhereClause(Publish, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A fresh QPEvent for each element keeps one row's fields from leaking into the next.
		// Elements that are not objects, for which optJSONObject returns null, are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPEvent(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The JSON fields must be set before save(), because save stores the object's current
		// values.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getEventId() {
		return getDataMapper().getString(EventId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	/**
	 * EventDAOImpl compares dates as text, so ordering and matching depend on them staying in
	 * yyyy-MM-dd form.
	 */
	public String getEventDate() {
		return getDataMapper().getString(EventDate);
	}

	public String getStartTime() {
		return getDataMapper().getString(StartTime);
	}

	public String getEndTime() {
		return getDataMapper().getString(EndTime);
	}

	public String getLocation() {
		return getDataMapper().getString(Location);
	}

	public String getVenueId() {
		return getDataMapper().getString(VenueId);
	}

	public String getTrackId() {
		return getDataMapper().getString(TrackId);
	}

	/**
	 * Read as a boolean, unlike the string getters; EventDAOImpl filters on this same column with
	 * the value 1.
	 */
	public boolean getAllowSessionQA() {
		return getDataMapper().getBoolean(AllowSessionQA);
	}

	public String getCheckInCode() {
		return getDataMapper().getString(CheckInCode);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
