/*
 * Maps a row of the Surveys table in ConferenceDB: a survey definition with its title, its sort
 * order and a flag telling a poll from a survey. Accessors read and write single columns through
 * the inherited data mapper. The query for all rows keeps only those with qmActive 1, and JSON
 * input is passed object by object to setWithJSONObject.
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
 * A survey or a poll (a survey whose questions are sent one by one).
 */
public class QPSurvey extends QPObject {

	public static final String SurveyId = "surveyId";
	public static final String Title = "title";
	public static final String IsPoll = "isPoll";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Surveys";

	@Override
	public String getDbName() {
		// Survey definitions come from ConferenceDB, unlike the completed surveys kept in
		// UserInfoDB.
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPSurvey(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSurvey(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSurvey(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSurvey(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSurvey(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSurvey(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Selects all columns of the rows whose qmActive column is 1.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Null gives no inserts; an element that is not a JSON object reaches insertJSONObject as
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
		setWithJSONObject(jsonObject);
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getSurveyId() {
		return getDataMapper().getString(SurveyId);
	}

	public void setSurveyId(String surveyId) {
		getDataMapper().setValue(SurveyId, surveyId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public void setTitle(String title) {
		getDataMapper().setValue(Title, title);
	}

	/**
	 * QPSurveySession.getState reads this flag to decide whether the user's state comes from the
	 * completed poll records or the completed survey records.
	 */
	public boolean getIsPoll() {
		return getDataMapper().getBoolean(IsPoll);
	}

	public void setIsPoll(boolean isPoll) {
		// The flag is stored as the integer 1 or 0 and read back through getBoolean.
		getDataMapper().setValue(IsPoll, isPoll ? 1 : 0);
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

	public boolean isSurvey() {
		// This is the negation of getIsPoll, so each row is exactly one of a survey or a poll.
		return !getIsPoll();
	}

}
