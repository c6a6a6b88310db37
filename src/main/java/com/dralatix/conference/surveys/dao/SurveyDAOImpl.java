/*
 * Provides data access for surveys in "ConferenceDB". The init overloads build QPSurvey objects,
 * but getListingData returns rows of the survey sessions table joined to their surveys, so callers
 * read session rows, not survey rows. first() takes the first row of a cursor and closes it.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class SurveyDAOImpl extends SurveyDAO {

	public SurveyDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPSurvey init() {
		return new QPSurvey(getDbContext());
	}

	@Override
	public QPSurvey init(Cursor cursor) {
		return new QPSurvey(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPSurvey init(Cursor cursor, int position) {
		// The cursor is moved first so the survey is read from the requested row.
		cursor.moveToPosition(position);
		return new QPSurvey(getDbContext(), cursor);
	}

	@Override
	public QPSurvey init(String objectId) {
		return new QPSurvey(getDbContext(), objectId);
	}

	@Override
	public QPSurvey init(long _id) {
		return new QPSurvey(getDbContext(), _id);
	}

	/**
	 * The survey sessions (SurveySessions rows) of the surveys that are not polls: general ones first.
	 */
	@Override
	public Cursor getListingData() {
		// Only SurveySessions columns are selected, so the survey columns used by the join, filter
		// and order do not appear in the rows.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSurveySession.TABLE_NAME + ".*")
				.setFrom(QPSurveySession.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, QPSurvey.TABLE_NAME, QPSurvey.SurveyId, QPSurveySession.TABLE_NAME, QPSurveySession.SurveyId)
				.setWhereClause(QPSurvey.TABLE_NAME + "." + QPSurvey.IsPoll, "0")
				.setWhereClause(QPSurvey.TABLE_NAME + "." + QPSurvey.QmActive, "1")
				.setWhereClause(QPSurveySession.TABLE_NAME + "." + QPSurveySession.QmActive, "1")
				.setOrderBy("case when trim(ifnull(" + QPSurveySession.TABLE_NAME + "." + QPSurveySession.EventId + ", '')) = '' then 0 else 1 end",
						QPSurveySession.TABLE_NAME + "." + QPSurveySession.SortOrder,
						QPDatabaseQuery.lowerFunction(QPSurvey.TABLE_NAME + "." + QPSurvey.Title))
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPSurvey first(Cursor cursor) {
		// An empty cursor gives the empty init() object. The cursor is closed either way.
		QPSurvey object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
