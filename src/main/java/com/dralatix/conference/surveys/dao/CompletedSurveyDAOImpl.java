/*
 * Reads the user's submitted surveys from the "UserInfoDB" database. The init overloads wrap a new
 * QPCompletedSurvey around the DAO's db context, a cursor row or an id. getListingData lists the
 * signed-in attendee's active rows. getCompletedSurveyState picks the newest active row for one
 * session and attendee through first(), which closes the cursor it is given.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.surveys.model.QPCompletedSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class CompletedSurveyDAOImpl extends CompletedSurveyDAO {

	public CompletedSurveyDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPCompletedSurvey init() {
		return new QPCompletedSurvey(getDbContext());
	}

	@Override
	public QPCompletedSurvey init(Cursor cursor) {
		return new QPCompletedSurvey(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPCompletedSurvey init(Cursor cursor, int position) {
		// The cursor is moved before the object reads it, so the object is built from the row at
		// position. The position is not checked against the row count.
		cursor.moveToPosition(position);
		return new QPCompletedSurvey(getDbContext(), cursor);
	}

	@Override
	public QPCompletedSurvey init(String objectId) {
		return new QPCompletedSurvey(getDbContext(), objectId);
	}

	@Override
	public QPCompletedSurvey init(long _id) {
		return new QPCompletedSurvey(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// The attendee id is read from the shared user manager on each call, so the listing
		// follows whoever is logged in at that moment.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPCompletedSurvey.TABLE_NAME)
				.setWhereClause(QPCompletedSurvey.AttendeeId, QPUserManagerCore.sharedUserManager().getUserAttendeeId())
				.setWhereClause(QPCompletedSurvey.QmActive, "1")
				.execute();
	}

	@Override
	public QPSurveySession.SURVEY_STATE getCompletedSurveyState(String surveySessionId, String attendeeId) {
		// Ordering by _id descending makes first() take the most recently inserted row when the
		// same survey was submitted more than once.
		QPCompletedSurvey completedSurvey = first(new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPCompletedSurvey.TABLE_NAME)
				.setWhereClause(QPCompletedSurvey.SurveySessionId, surveySessionId)
				.setWhereClause(QPCompletedSurvey.AttendeeId, attendeeId)
				.setWhereClause(QPCompletedSurvey.QmActive, "1")
				.setOrderByWithOverride("_id DESC", "")
				.execute());
		// When no row matched, first() returned the empty object from init(), and that case is
		// reported as never submitted.
		if (!completedSurvey.exists()) {
			return QPSurveySession.SURVEY_STATE.notSent;
		}
		// Only a stored state equal to "pending" gives pending. Any other stored value, null
		// included, is reported as sent.
		return QPSurveySession.SURVEY_STATE.pending.name().equals(completedSurvey.getState())
				? QPSurveySession.SURVEY_STATE.pending : QPSurveySession.SURVEY_STATE.sent;
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPCompletedSurvey first(Cursor cursor) {
		// Checking the count lets an empty result fall back to init() instead of reading position
		// 0 of an empty cursor.
		QPCompletedSurvey object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
