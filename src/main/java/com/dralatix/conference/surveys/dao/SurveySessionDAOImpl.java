/*
 * Queries survey sessions in "ConferenceDB". The init overloads build QPSurveySession objects.
 * getListingData and getSurveyEventLinksByEventId return active sessions by sort order, either all
 * of them or those of one event. getSurveyExhibitorLinksByExhibitorId reaches an exhibitor's
 * sessions through the SurveyExhibitorLinks table. convertToList turns any such cursor into
 * objects without closing it, while first() closes the cursor it reads.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class SurveySessionDAOImpl extends SurveySessionDAO {

	/** Links a survey session to the exhibitor at whose booth it is offered (surveySessionId, exhibitorId). */
	private static final String SURVEY_EXHIBITOR_LINKS_TABLE = "SurveyExhibitorLinks";

	public SurveySessionDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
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
		// The cursor is moved first so the session is read from the requested row. convertToList
		// relies on this to step through every row.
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

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSurveySession.TABLE_NAME)
				.setWhereClause(QPSurveySession.QmActive, "1")
				.setOrderBy(QPSurveySession.SortOrder)
				.execute();
	}

	@Override
	public Cursor getSurveyEventLinksByEventId(String eventId) {
		// Sessions are matched on their own eventId column, so no link table is involved for
		// events.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSurveySession.TABLE_NAME)
				.setWhereClause(QPSurveySession.EventId, eventId)
				.setWhereClause(QPSurveySession.QmActive, "1")
				.setOrderBy(QPSurveySession.SortOrder)
				.execute();
	}

	@Override
	public Cursor getSurveyExhibitorLinksByExhibitorId(String exhibitorId) {
		// Only session columns are selected. Both the exhibitor link and the session must be
		// active.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSurveySession.TABLE_NAME + ".*")
				.setFrom(QPSurveySession.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, SURVEY_EXHIBITOR_LINKS_TABLE, QPSurveySession.SurveySessionId, QPSurveySession.TABLE_NAME, QPSurveySession.SurveySessionId)
				.setWhereClause(SURVEY_EXHIBITOR_LINKS_TABLE + ".exhibitorId", exhibitorId)
				.setWhereClause(SURVEY_EXHIBITOR_LINKS_TABLE + ".qmActive", "1")
				.setWhereClause(QPSurveySession.TABLE_NAME + "." + QPSurveySession.QmActive, "1")
				.setOrderBy(QPSurveySession.TABLE_NAME + "." + QPSurveySession.SortOrder)
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPSurveySession first(Cursor cursor) {
		// An empty cursor gives the empty init() object. The cursor is closed either way.
		QPSurveySession object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}

	@Override
	public ArrayList<QPSurveySession> convertToList(Cursor cursor) {
		// A null cursor gives an empty list. The cursor is left open, so closing it stays with the
		// caller.
		ArrayList<QPSurveySession> list = new ArrayList<QPSurveySession>();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				// Each init(cursor, i) call moves the cursor, so after the loop it rests on the
				// last row.
				list.add(init(cursor, i));
			}
		}
		return list;
	}
}
