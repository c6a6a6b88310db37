/*
 * Reads the user's poll answers from UserInfoDB as QPCompletedPoll objects and turns them into
 * survey states. The state of one question comes from the newest active answer found by init. The
 * state of a whole poll compares answer counts in UserInfoDB with the active question count of the
 * survey in ConferenceDB.
 */
package com.dralatix.conference.polls.dao;

import android.database.Cursor;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.polls.model.QPCompletedPoll;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAOImpl;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class CompletedPollDAOImpl extends CompletedPollDAO {

	public CompletedPollDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPCompletedPoll init() {
		return new QPCompletedPoll(getDbContext());
	}

	@Override
	public QPCompletedPoll init(Cursor cursor) {
		return new QPCompletedPoll(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPCompletedPoll init(Cursor cursor, int position) {
		// The cursor is left on that row; the caller still owns it and must close it.
		cursor.moveToPosition(position);
		return new QPCompletedPoll(getDbContext(), cursor);
	}

	@Override
	public QPCompletedPoll init(String objectId) {
		return new QPCompletedPoll(getDbContext(), objectId);
	}

	@Override
	public QPCompletedPoll init(long _id) {
		return new QPCompletedPoll(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// The current user's attendee id comes from the shared QPUserManagerCore, not from a
		// parameter.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPCompletedPoll.TABLE_NAME)
				.setWhereClause(QPCompletedPoll.AttendeeId, QPUserManagerCore.sharedUserManager().getUserAttendeeId())
				.setWhereClause(QPCompletedPoll.QmActive, "1")
				.execute();
	}

	@Override
	public QPCompletedPoll init(String surveySessionId, String surveyQuestionId, String attendeeId) {
		// Sorted by _id descending, so when several active answers match, first returns the one
		// with the highest _id.
		return first(new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPCompletedPoll.TABLE_NAME)
				.setWhereClause(QPCompletedPoll.SurveySessionId, surveySessionId)
				.setWhereClause(QPCompletedPoll.SurveyQuestionId, surveyQuestionId)
				.setWhereClause(QPCompletedPoll.AttendeeId, attendeeId)
				.setWhereClause(QPCompletedPoll.QmActive, "1")
				.setOrderByWithOverride("_id DESC", "")
				.execute());
	}

	@Override
	public QPSurveySession.SURVEY_STATE getCompletedPollStateWithSurveyTemplateEventLinkId(String surveySessionId, String surveyQuestionId, String attendeeId) {
		QPCompletedPoll completedPoll = init(surveySessionId, surveyQuestionId, attendeeId);
		// No stored answer means the question has not been sent.
		if (!completedPoll.exists()) {
			return QPSurveySession.SURVEY_STATE.notSent;
		}
		// Only a stored state equal to pending gives pending; any other value, null included,
		// counts as sent.
		return QPSurveySession.SURVEY_STATE.pending.name().equals(completedPoll.getState())
				? QPSurveySession.SURVEY_STATE.pending : QPSurveySession.SURVEY_STATE.sent;
	}

	@Override
	public QPSurveySession.SURVEY_STATE getCompletedPollState(String surveySessionId, String surveyId, String attendeeId) {
		// One row with the number of distinct questions answered in the session and the number of
		// answer rows still pending; surveyId plays no part in this query.
		Cursor answered = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("count(distinct " + QPCompletedPoll.SurveyQuestionId + "), sum(case when " + QPCompletedPoll.State + " = '"
						+ QPSurveySession.SURVEY_STATE.pending.name() + "' then 1 else 0 end)")
				.setFrom(QPCompletedPoll.TABLE_NAME)
				.setWhereClause(QPCompletedPoll.SurveySessionId, surveySessionId)
				.setWhereClause(QPCompletedPoll.AttendeeId, attendeeId)
				.setWhereClause(QPCompletedPoll.QmActive, "1")
				.execute();
		int answeredCount = 0;
		int pendingCount = 0;
		if (answered.moveToFirst()) {
			answeredCount = answered.getInt(0);
			pendingCount = answered.getInt(1);
		}
		answered.close();
		// One pending answer makes the whole poll pending, whatever the counts.
		if (pendingCount > 0) {
			return QPSurveySession.SURVEY_STATE.pending;
		}
		Cursor questions = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("count(*)")
				.setFrom(SurveyQuestionsSurveyDAOImpl.TABLE_NAME)
				.setWhereClause("surveyId", surveyId)
				.setWhereClause("qmActive", "1")
				.execute();
		int questionCount = questions.moveToFirst() ? questions.getInt(0) : 0;
		questions.close();
		// Sent needs at least one answer and no fewer answered questions than active ones: 3 of 4
		// gives notSent, 4 of 4 gives sent, and 0 answers gives notSent even for a survey with 0
		// questions.
		return answeredCount > 0 && answeredCount >= questionCount ? QPSurveySession.SURVEY_STATE.sent : QPSurveySession.SURVEY_STATE.notSent;
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPCompletedPoll first(Cursor cursor) {
		// Never null, and a found row is read before the cursor is closed.
		QPCompletedPoll object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
