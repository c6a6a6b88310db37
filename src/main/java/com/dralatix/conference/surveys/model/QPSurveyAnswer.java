/*
 * Maps a row of the SurveyAnswers table in ConferenceDB: one answer offered for a question, linked
 * to it by surveyQuestionId. Column values go through the inherited data mapper. The two public
 * fields at the end hold the user's choice as plain fields outside that mapper. SurveyFactory
 * loads these rows per question and clears selected. It later reads selected, response and the
 * answer id to build what is sent to the server.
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
 * One of the answers offered for a survey question; selected and response hold the user's choice.
 */
public class QPSurveyAnswer extends QPObject {

	/**
	 * Column names, used as the data mapper keys by the accessors below; surveyQuestionId ties
	 * each answer to its question.
	 */
	public static final String SurveyAnswerId = "surveyAnswerId";
	public static final String SurveyQuestionId = "surveyQuestionId";
	public static final String Title = "title";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "SurveyAnswers";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPSurveyAnswer(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSurveyAnswer(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSurveyAnswer(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSurveyAnswer(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSurveyAnswer(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSurveyAnswer(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Lists only active answers: the rows whose qmActive column is 1, with all columns.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A null array is ignored; elements that are not objects come through optJSONObject as
		// null.
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Copies the values in; nothing here calls save.
		setWithJSONObject(jsonObject);
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getSurveyAnswerId() {
		// SurveyFactory sends this id for each selected answer of a check box or radio button
		// question.
		return getDataMapper().getString(SurveyAnswerId);
	}

	public void setSurveyAnswerId(String surveyAnswerId) {
		getDataMapper().setValue(SurveyAnswerId, surveyAnswerId);
	}

	public String getSurveyQuestionId() {
		return getDataMapper().getString(SurveyQuestionId);
	}

	public void setSurveyQuestionId(String surveyQuestionId) {
		getDataMapper().setValue(SurveyQuestionId, surveyQuestionId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public void setTitle(String title) {
		// The text shown for the answer; an open ended reply goes in the response field instead.
		getDataMapper().setValue(Title, title);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	public void setSortOrder(int sortOrder) {
		getDataMapper().setValue(SortOrder, sortOrder);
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

	/** The text the user typed for an open ended question. */
	public String response;

	/** True when the user picked this answer. */
	public boolean selected;

}
