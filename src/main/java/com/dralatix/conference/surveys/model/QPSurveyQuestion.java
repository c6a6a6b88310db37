/*
 * Maps a row of the SurveyQuestions table in ConferenceDB: the question text, its kind and its
 * sort order. Accessors read and write single columns through the inherited data mapper. The kind
 * is kept as plain text and compared with the names of the nested enum. SurveyFactory uses the id
 * as the first item of each response, and the type to choose between selected answer ids and typed
 * text.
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
 * A question of a survey or poll; its answers are QPSurveyAnswer rows that carry this question's
 * id.
 */
public class QPSurveyQuestion extends QPObject {

	public static final String SurveyQuestionId = "surveyQuestionId";
	public static final String Question = "question";
	public static final String Type = "type";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "SurveyQuestions";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPSurveyQuestion(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSurveyQuestion(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSurveyQuestion(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSurveyQuestion(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSurveyQuestion(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSurveyQuestion(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Only rows whose qmActive column is 1 are selected, with all columns.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Null input is ignored; each element goes through optJSONObject, so a non-object one is
		// passed on as null.
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getSurveyQuestionId() {
		return getDataMapper().getString(SurveyQuestionId);
	}

	public void setSurveyQuestionId(String surveyQuestionId) {
		getDataMapper().setValue(SurveyQuestionId, surveyQuestionId);
	}

	public String getQuestion() {
		return getDataMapper().getString(Question);
	}

	public void setQuestion(String question) {
		getDataMapper().setValue(Question, question);
	}

	public String getType() {
		// Returns the raw text of the type column, not the enum; a value that is not the name of a
		// constant is still returned as is.
		return getDataMapper().getString(Type);
	}

	public void setType(String type) {
		getDataMapper().setValue(Type, type);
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

//	------------------------------------------------------------
//	Internal Enumeration Types
//	------------------------------------------------------------
	/**
	 * The kinds of question, as held in the type column.
	 */
	public static enum SURVEY_QUESTION_TYPE {
		/**
		 * SurveyFactory compares the type column with these names through toString, which for this
		 * enum is the constant name. CHECK_BOXES and RADIO_BUTTONS send selected answer ids, and
		 * any other text, OPEN_ENDED or not, is read as an open ended question. Renaming a
		 * constant therefore changes how stored rows are treated.
		 */
		CHECK_BOXES,
		RADIO_BUTTONS,
		OPEN_ENDED
	}

}
