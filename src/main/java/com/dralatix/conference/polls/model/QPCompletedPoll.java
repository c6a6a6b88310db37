/*
 * Maps one row of the CompletedPolls table in the UserInfoDB database to an object whose fields
 * are read and written through the inherited data mapper under the key constants below. An object
 * can be built from a cursor, a row id, an object id or an existing data mapper, or filled from
 * JSON: insertJSONArray hands each element to insertJSONObject, which only copies the fields onto
 * this object without saving. save gives qmActive the value 1 when no value was set, and
 * getAllQuery keeps only rows whose qmActive is 1, so a freshly saved poll is listed unless it was
 * explicitly marked inactive first.
 */
package com.dralatix.conference.polls.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A poll question the user has answered, with the state of the answer (sent or pending).
 */
public class QPCompletedPoll extends QPObject {

	/**
	 * Keys under which the data mapper holds each field; the value of QmActive is also the column
	 * that getAllQuery and save rely on.
	 */
	public static final String CompletedPollId = "completedPollId";
	public static final String AttendeeId = "attendeeId";
	public static final String SurveySessionId = "surveySessionId";
	public static final String SurveyQuestionId = "surveyQuestionId";
	public static final String State = "state";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "CompletedPolls";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPCompletedPoll(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPCompletedPoll(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPCompletedPoll(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPCompletedPoll(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPCompletedPoll(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPCompletedPoll(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * Builds the query but does not run it, and the parameters are ignored, so every call yields
	 * the same filter on active rows.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A null array inserts nothing; an element that is not a JSON object reaches
		// insertJSONObject as null, because optJSONObject returns null for it.
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Only copies fields onto this one object and saves nothing, so for an array each element
		// overwrites the fields the previous element set.
		setWithJSONObject(jsonObject);
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getCompletedPollId() {
		return getDataMapper().getString(CompletedPollId);
	}

	public void setCompletedPollId(String completedPollId) {
		getDataMapper().setValue(CompletedPollId, completedPollId);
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

	public String getSurveyQuestionId() {
		return getDataMapper().getString(SurveyQuestionId);
	}

	public void setSurveyQuestionId(String surveyQuestionId) {
		getDataMapper().setValue(SurveyQuestionId, surveyQuestionId);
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

	public void setCompletedPollId(long completedPollId) {
		// Stores the numeric id as its decimal text, e.g. 42 becomes "42", so both setters leave a
		// string under the same key and getCompletedPollId reads either back.
		getDataMapper().setValue(CompletedPollId, String.valueOf(completedPollId));
	}

	@Override
	public boolean save() {
		// Checks whether the key is present, not its value: an explicit 0 set earlier is saved as
		// 0, and only a missing key is given 1.
		if (!getDataMapper().has(QmActive)) {
			setQmActive(1);
		}
		return super.save();
	}

}
