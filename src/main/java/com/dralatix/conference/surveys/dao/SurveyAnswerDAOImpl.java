/*
 * Queries survey answers in the "ConferenceDB" database. The init overloads build a QPSurveyAnswer
 * from the db context, a cursor row or an id. getListingData returns every active answer, and
 * getSurveyAnswerBySurveyQuestionId narrows that to one question. Both return open cursors that
 * the caller must close, while first() closes its own.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveyAnswer;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class SurveyAnswerDAOImpl extends SurveyAnswerDAO {

	public SurveyAnswerDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPSurveyAnswer init() {
		return new QPSurveyAnswer(getDbContext());
	}

	@Override
	public QPSurveyAnswer init(Cursor cursor) {
		return new QPSurveyAnswer(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPSurveyAnswer init(Cursor cursor, int position) {
		// The cursor is moved first so the answer is read from the requested row. The position is
		// not checked against the count.
		cursor.moveToPosition(position);
		return new QPSurveyAnswer(getDbContext(), cursor);
	}

	@Override
	public QPSurveyAnswer init(String objectId) {
		return new QPSurveyAnswer(getDbContext(), objectId);
	}

	@Override
	public QPSurveyAnswer init(long _id) {
		return new QPSurveyAnswer(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Sorting by question id and then sort order keeps each question's answers together: q1/1,
		// q1/2, q2/1.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSurveyAnswer.TABLE_NAME)
				.setWhereClause(QPSurveyAnswer.QmActive, "1")
				.setOrderBy(QPSurveyAnswer.SurveyQuestionId, QPSurveyAnswer.SortOrder)
				.execute();
	}

	@Override
	public Cursor getSurveyAnswerBySurveyQuestionId(String surveyQuestionId) {
		// Only active answers (qmActive "1") of the given question come back, ordered by their
		// sortOrder.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSurveyAnswer.TABLE_NAME)
				.setWhereClause(QPSurveyAnswer.SurveyQuestionId, surveyQuestionId)
				.setWhereClause(QPSurveyAnswer.QmActive, "1")
				.setOrderBy(QPSurveyAnswer.SortOrder)
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPSurveyAnswer first(Cursor cursor) {
		// With no rows the result is the empty init() object rather than a read of position 0.
		QPSurveyAnswer object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
