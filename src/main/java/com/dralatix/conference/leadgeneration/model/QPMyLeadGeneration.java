/*
 * Maps a row of the MyLeadGenerations table, which lives in UserInfoDB rather than ConferenceDB.
 * Values are read and written through the data mapper using the column constants. A lead built
 * with the plain constructor starts active. JSON import saves each element through its own new
 * object, and getAllQuery keeps only active rows.
 */
package com.dralatix.conference.leadgeneration.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An attendee (attendeeObjectId) the user (attendeeId) holds as a lead, with the user's note.
 */
public class QPMyLeadGeneration extends QPObject {

	/**
	 * Column names of MyLeadGenerations. The DAO's queries use the same constants.
	 */
	public static final String MyLeadGenerationId = "myLeadGenerationId";
	public static final String AttendeeObjectId = "attendeeObjectId";
	public static final String AttendeeId = "attendeeId";
	public static final String Note = "note";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "MyLeadGenerations";

	@Override
	public String getDbName() {
		// Lead rows are stored in UserInfoDB, apart from the conference data. That is why the
		// DAO's cross-database query qualifies the table with UserInfoDB.
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMyLeadGeneration(QPDBContext qpDbContext) {
		super(qpDbContext);
		// Only this constructor sets qmActive to 1, so a newly created lead passes the qmActive =
		// 1 filters. Rows loaded by the other constructors keep their stored value.
		setQmActive(1);
	}

	public QPMyLeadGeneration(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMyLeadGeneration(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMyLeadGeneration(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMyLeadGeneration(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMyLeadGeneration(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// The parameters are unused. Inactive leads are left out.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Non-object elements are skipped. Each element is saved through a fresh lead object, so
		// values do not carry between rows.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPMyLeadGeneration(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The fresh object already holds qmActive = 1, and the JSON is applied after it. A JSON
		// qmActive of 0 therefore saves the lead as inactive, hiding it from every query in the
		// DAO.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getMyLeadGenerationId() {
		return getDataMapper().getString(MyLeadGenerationId);
	}

	public void setMyLeadGenerationId(String myLeadGenerationId) {
		// Setters only change the values held in the data mapper. insertJSONObject follows
		// setWithJSONObject with save() so that the values are stored.
		getDataMapper().setValue(MyLeadGenerationId, myLeadGenerationId);
	}

	public String getAttendeeObjectId() {
		return getDataMapper().getString(AttendeeObjectId);
	}

	public void setAttendeeObjectId(String attendeeObjectId) {
		getDataMapper().setValue(AttendeeObjectId, attendeeObjectId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	public String getNote() {
		return getDataMapper().getString(Note);
	}

	public void setNote(String note) {
		getDataMapper().setValue(Note, note);
	}

	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		// qmActive is stored as an int, and the queries compare it with "1".
		getDataMapper().setValue(QmActive, qmActive);
	}
}
