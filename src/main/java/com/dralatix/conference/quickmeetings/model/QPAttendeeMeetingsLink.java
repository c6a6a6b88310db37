/*
 * Maps one row of the AttendeeMeetingsLinks table in UserInfoDB. Each row ties a meeting id to an
 * attendee id, with that invitee's status, response text, an owner-viewed marker and a qmActive
 * flag. Values live in the base class's data mapper and are written by save. JSON import creates
 * and saves one instance per array element, and the list query keeps only rows with qmActive 1.
 */
package com.dralatix.conference.quickmeetings.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An invitee of a meeting, with his answer (status) and the owner's acknowledgement.
 */
public class QPAttendeeMeetingsLink extends QPObject {

	/**
	 * Key of the link's own id, distinct from the meeting and attendee ids it joins.
	 */
	public static final String AttendeeMeetingsLinkId = "attendeeMeetingsLinkId";
	public static final String MeetingId = "meetingId";
	public static final String AttendeeId = "attendeeId";
	/**
	 * Status and response are separate string columns; this class defines no allowed values for
	 * either.
	 */
	public static final String Status = "status";
	public static final String Response = "response";
	/**
	 * Stored as a string rather than a number or boolean; its allowed values are not defined in
	 * this class.
	 */
	public static final String OwnerHasViewedResponse = "ownerHasViewedResponse";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "AttendeeMeetingsLinks";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPAttendeeMeetingsLink(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPAttendeeMeetingsLink(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPAttendeeMeetingsLink(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPAttendeeMeetingsLink(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPAttendeeMeetingsLink(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPAttendeeMeetingsLink(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Parameters are ignored; rows whose qmActive is not "1" stay in the table but are not
		// listed.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// A fresh instance per element keeps values from leaking between elements; a
			// non-object element is passed on as null.
			new QPAttendeeMeetingsLink(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Copies the JSON values into the mapper, then writes the row; nothing is checked in
		// between.
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getAttendeeMeetingsLinkId() {
		return getDataMapper().getString(AttendeeMeetingsLinkId);
	}

	public void setAttendeeMeetingsLinkId(String attendeeMeetingsLinkId) {
		getDataMapper().setValue(AttendeeMeetingsLinkId, attendeeMeetingsLinkId);
	}

	public String getMeetingId() {
		return getDataMapper().getString(MeetingId);
	}

	public void setMeetingId(String meetingId) {
		getDataMapper().setValue(MeetingId, meetingId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	public String getStatus() {
		return getDataMapper().getString(Status);
	}

	public void setStatus(String status) {
		getDataMapper().setValue(Status, status);
	}

	public String getResponse() {
		return getDataMapper().getString(Response);
	}

	public void setResponse(String response) {
		getDataMapper().setValue(Response, response);
	}

	public String getOwnerHasViewedResponse() {
		// A missing or null value comes back as an empty string, so the result can be compared
		// with equals without a null check; an unset row gives "".
		String ownerHasViewedResponse = getDataMapper().getString(OwnerHasViewedResponse);
		return ownerHasViewedResponse == null ? "" : ownerHasViewedResponse;
	}

	public void setOwnerHasViewedResponse(String ownerHasViewedResponse) {
		// Null is stored as given; only the getter maps it to an empty string.
		getDataMapper().setValue(OwnerHasViewedResponse, ownerHasViewedResponse);
	}

	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		getDataMapper().setValue(QmActive, qmActive);
	}

//	------------------------------------------------------------
//	endregion JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

}
