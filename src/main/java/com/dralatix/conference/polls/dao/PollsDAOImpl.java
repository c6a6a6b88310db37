/*
 * Builds QPSurveySession objects from cursors and ids, and lists the survey sessions of polls from
 * ConferenceDB. The listing joins each session to its survey and keeps active sessions of active
 * surveys flagged as polls. convertToList reads every row of a listing cursor through init(cursor,
 * position).
 */
package com.dralatix.conference.polls.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class PollsDAOImpl extends PollsDAO {

	public PollsDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPSurveySession init() {
		return new QPSurveySession(getDbContext());
	}

	@Override
	public QPSurveySession init(Cursor cursor) {
		return new QPSurveySession(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPSurveySession init(Cursor cursor, int position) {
		// The cursor is left on that row; the caller still owns it.
		cursor.moveToPosition(position);
		return new QPSurveySession(getDbContext(), cursor);
	}

	@Override
	public QPSurveySession init(String objectId) {
		return new QPSurveySession(getDbContext(), objectId);
	}

	@Override
	public QPSurveySession init(long _id) {
		return new QPSurveySession(getDbContext(), _id);
	}

	/**
	 * The survey sessions of the polls: general ones first.
	 */
	@Override
	public Cursor getListingData() {
		// The first sort key is 0 when eventId is null or blank and 1 otherwise, so a session
		// whose eventId is null or a space comes before one with E5. Ties go by sortOrder, then by
		// survey title in lower case, so letter case does not change the order.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSurveySession.TABLE_NAME + ".*")
				.setFrom(QPSurveySession.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, QPSurvey.TABLE_NAME, QPSurvey.SurveyId, QPSurveySession.TABLE_NAME, QPSurveySession.SurveyId)
				.setWhereClause(QPSurvey.TABLE_NAME + "." + QPSurvey.IsPoll, "1")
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
	protected QPSurveySession first(Cursor cursor) {
		// Never null, and a found row is read before the cursor is closed.
		QPSurveySession object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}

	@Override
	public ArrayList<QPSurveySession> convertToList(Cursor cursor) {
		ArrayList<QPSurveySession> list = new ArrayList<QPSurveySession>();
		// A null cursor gives an empty list; the cursor is not closed here.
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				list.add(init(cursor, i));
			}
		}
		return list;
	}
}
