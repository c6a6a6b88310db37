/*
 * Reads the SurveyQuestionsSurveys link table, which ties surveys to their questions in
 * "ConferenceDB". The init overloads and first() build QPSurveyQuestion objects. getListingData
 * joins questions to the link table and orders them by survey and position.
 * getSurveyQuestionIdsBySurveyId reads only the link table and returns one survey's question ids
 * as a list, closing its cursor.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveyQuestion;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class SurveyQuestionsSurveyDAOImpl extends SurveyQuestionsSurveyDAO {

	/** The link table: surveyId, surveyQuestionId, sortOrder, qmActive. */
	public static final String TABLE_NAME = "SurveyQuestionsSurveys";

	public SurveyQuestionsSurveyDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPSurveyQuestion init() {
		return new QPSurveyQuestion(getDbContext());
	}

	@Override
	public QPSurveyQuestion init(Cursor cursor) {
		return new QPSurveyQuestion(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPSurveyQuestion init(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		return new QPSurveyQuestion(getDbContext(), cursor);
	}

	@Override
	public QPSurveyQuestion init(String objectId) {
		return new QPSurveyQuestion(getDbContext(), objectId);
	}

	@Override
	public QPSurveyQuestion init(long _id) {
		return new QPSurveyQuestion(getDbContext(), _id);
	}

	/**
	 * The questions linked to a survey, by survey and order.
	 */
	@Override
	public Cursor getListingData() {
		// Only the link's qmActive is checked here, not the question's own. A question linked to
		// two surveys appears once for each link.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSurveyQuestion.TABLE_NAME + ".*")
				.setFrom(QPSurveyQuestion.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, TABLE_NAME, QPSurveyQuestion.SurveyQuestionId,
						QPSurveyQuestion.TABLE_NAME, QPSurveyQuestion.SurveyQuestionId)
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setOrderBy(TABLE_NAME + ".surveyId", TABLE_NAME + ".sortOrder")
				.execute();
	}

	@Override
	public ArrayList<String> getSurveyQuestionIdsBySurveyId(String surveyId) {
		// Selecting a single column puts the question id at index 0, which the loop below reads.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSurveyQuestion.SurveyQuestionId)
				.setFrom(TABLE_NAME)
				.setWhereClause("surveyId", surveyId)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder", QPSurveyQuestion.SurveyQuestionId)
				.execute();
		ArrayList<String> ids = new ArrayList<String>();
		// Rows are read by position in sortOrder, then question id order. No matching links give
		// an empty list, never null.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ids.add(cursor.getString(0));
		}
		// The cursor is closed here because only the copied ids leave the method.
		cursor.close();
		return ids;
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPSurveyQuestion first(Cursor cursor) {
		// An empty cursor gives the empty init() object. The cursor is closed either way.
		QPSurveyQuestion object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
