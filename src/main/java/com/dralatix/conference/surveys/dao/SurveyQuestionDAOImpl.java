/*
 * Queries survey questions in "ConferenceDB". Besides the init overloads and first(),
 * getListingData lists all active questions by their own sortOrder. getSurveyQuestionsBySurveyId
 * reaches one survey's questions through the SurveyQuestionsSurveys link table, so a question used
 * by several surveys can hold a different place in each.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveyQuestion;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class SurveyQuestionDAOImpl extends SurveyQuestionDAO {

	public SurveyQuestionDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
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
		// The cursor is moved first so the question is read from the requested row.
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

	@Override
	public Cursor getListingData() {
		// This listing uses the question's own sortOrder, not its position within any survey.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSurveyQuestion.TABLE_NAME)
				.setWhereClause(QPSurveyQuestion.QmActive, "1")
				.setOrderBy(QPSurveyQuestion.SortOrder)
				.execute();
	}

	@Override
	public Cursor getSurveyQuestionsBySurveyId(String surveyId) {
		// The join on surveyQuestionId means a question is returned only when an active link ties
		// it to this survey and the question itself is active.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSurveyQuestion.TABLE_NAME + ".*")
				.setFrom(QPSurveyQuestion.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, SurveyQuestionsSurveyDAOImpl.TABLE_NAME, QPSurveyQuestion.SurveyQuestionId,
						QPSurveyQuestion.TABLE_NAME, QPSurveyQuestion.SurveyQuestionId)
				.setWhereClause(SurveyQuestionsSurveyDAOImpl.TABLE_NAME + ".surveyId", surveyId)
				.setWhereClause(SurveyQuestionsSurveyDAOImpl.TABLE_NAME + ".qmActive", "1")
				.setWhereClause(QPSurveyQuestion.TABLE_NAME + "." + QPSurveyQuestion.QmActive, "1")
				.setOrderBy(SurveyQuestionsSurveyDAOImpl.TABLE_NAME + ".sortOrder", SurveyQuestionsSurveyDAOImpl.TABLE_NAME + ".surveyQuestionId")
				.execute();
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
