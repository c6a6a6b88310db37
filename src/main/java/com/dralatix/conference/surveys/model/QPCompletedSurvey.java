/*
 * Maps one row of the CompletedSurveys table in UserInfoDB. Each row links an attendee to a survey
 * session, with a completed-survey id, a state string and a qmActive flag. The id can be set from
 * a string or a long, and both are stored as text under the same key. save sets qmActive to 1 when
 * the mapper lacks it before the base class writes the row, so such instances still appear in
 * getAllQuery.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey the user has submitted, with the state of the submission (sent or pending).
 */
public class QPCompletedSurvey extends QPObject {

	public static final String CompletedSurveyId = "completedSurveyId";
	public static final String AttendeeId = "attendeeId";
	public static final String SurveySessionId = "surveySessionId";
	/**
	 * State is free text; this class defines no allowed values.
	 */
	public static final String State = "state";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "CompletedSurveys";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPCompletedSurvey(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPCompletedSurvey(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPCompletedSurvey(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPCompletedSurvey(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPCompletedSurvey(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPCompletedSurvey(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Parameters are ignored; only rows with qmActive "1" are returned.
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
			// One fresh instance per element, each saved on its own; a non-object element is
			// passed on as null.
			new QPCompletedSurvey(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getCompletedSurveyId() {
		return getDataMapper().getString(CompletedSurveyId);
	}

	public void setCompletedSurveyId(String completedSurveyId) {
		getDataMapper().setValue(CompletedSurveyId, completedSurveyId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	public String getSurveySessionId() {
		return getDataMapper().getString(SurveySessionId);
	}

	public void setSurveySessionId(String surveySessionId) {
		getDataMapper().setValue(SurveySessionId, surveySessionId);
	}

	public String getState() {
		return getDataMapper().getString(State);
	}

	public void setState(String state) {
		getDataMapper().setValue(State, state);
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

	public void setCompletedSurveyId(long completedSurveyId) {
		getDataMapper().setValue(CompletedSurveyId, String.valueOf(completedSurveyId));
	}

	@Override
	public boolean save() {
		// Checks for the key, not its value, so an explicit 0 is kept; unlike QPMyNote.save, no id
		// is generated here.
		if (!getDataMapper().has(QmActive)) {
			setQmActive(1);
		}
		// Returns the base class's result unchanged.
		return super.save();
	}

}
