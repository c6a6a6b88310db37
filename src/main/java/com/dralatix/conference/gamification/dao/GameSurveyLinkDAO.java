/*
 * Reads active game survey links from the conference database and builds QPGameSurveyLink objects
 * from a cursor, an object id or a row id. One overload finds a link by its survey session id
 * instead of its own id, through a one-row query whose cursor it closes itself.
 */
package com.dralatix.conference.gamification.dao;

import android.database.Cursor;

import com.dralatix.conference.gamification.model.QPGameSurveyLink;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class GameSurveyLinkDAO extends QPBaseDAO<QPGameSurveyLink> {

	public GameSurveyLinkDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPGameSurveyLink init() {
		return new QPGameSurveyLink(getDbContext());
	}

	@Override
	public QPGameSurveyLink init(Cursor cursor) {
		return new QPGameSurveyLink(getDbContext(), cursor);
	}

	@Override
	public QPGameSurveyLink init(Cursor cursor, int offset) {
		return new QPGameSurveyLink(getDbContext(), cursor, offset);
	}

	@Override
	public QPGameSurveyLink init(String objectId) {
		return new QPGameSurveyLink(getDbContext(), objectId);
	}

	@Override
	public QPGameSurveyLink init(long _id) {
		return new QPGameSurveyLink(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Returns active rows only, in no fixed order; the caller closes the cursor.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPGameSurveyLink.TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.execute();
	}

	/**
	 * The link of the survey session (bySurveySessionId) or with the link id; an empty link when there is none.
	 */
	public QPGameSurveyLink init(String value, boolean bySurveySessionId) {
		if (!bySurveySessionId) {
			return init(value);
		}
		// Filters on both qmActive 1 and the survey session id, and keeps at most one row.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPGameSurveyLink.TABLE_NAME)
			.setWhereClause(QPGameSurveyLink.QmActive, "1")
			.setWhereClause(QPGameSurveyLink.SurveySessionId, value)
			.setLimit(1)
			.execute();
		QPGameSurveyLink link = init(cursor);
		// Closed here after the link is built from it, so the caller gets no cursor to close.
		cursor.close();
		return link;
	}
}
