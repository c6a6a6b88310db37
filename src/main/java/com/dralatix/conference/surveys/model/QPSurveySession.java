package com.dralatix.conference.surveys.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.localization.L;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey (or poll) as offered to the attendees, for the whole event or for one of its sessions.
 */
public class QPSurveySession extends QPObject {

	public static final String SurveySessionId = "surveySessionId";
	public static final String SurveyId = "surveyId";
	public static final String EventId = "eventId";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "SurveySessions";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPSurveySession(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSurveySession(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSurveySession(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSurveySession(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSurveySession(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSurveySession(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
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

	public String getSurveySessionId() {
		return getDataMapper().getString(SurveySessionId);
	}

	public void setSurveySessionId(String surveySessionId) {
		getDataMapper().setValue(SurveySessionId, surveySessionId);
	}

	public String getSurveyId() {
		return getDataMapper().getString(SurveyId);
	}

	public void setSurveyId(String surveyId) {
		getDataMapper().setValue(SurveyId, surveyId);
	}

	public String getEventId() {
		return getDataMapper().getString(EventId);
	}

	public void setEventId(String eventId) {
		getDataMapper().setValue(EventId, eventId);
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

	/**
	 * True when the survey is about one session (event) of the conference.
	 */
	public boolean isEventSurveySession() {
		String eventId = getEventId();
		return !TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventId.trim());
	}

	/**
	 * The state of the user's answers: of one poll question when surveyQuestionId is given, else of the whole survey or poll.
	 */
	public SURVEY_STATE getState(String surveyQuestionId, SurveyDAO surveyDAO, CompletedSurveyDAO completedSurveyDAO, CompletedPollDAO completedPollDAO) {
		String attendeeId = QPUserManagerCore.sharedUserManager().getUserAttendeeId();
		boolean isPoll = false;
		if (surveyDAO != null) {
			QPSurvey survey = surveyDAO.init(getSurveyId());
			isPoll = survey.getIsPoll();
			survey.invalidate();
		}
		if (isPoll) {
			if (completedPollDAO == null) {
				return SURVEY_STATE.notSent;
			}
			if (!TextUtils.isEmpty(surveyQuestionId)) {
				return completedPollDAO.getCompletedPollStateWithSurveyTemplateEventLinkId(getSurveySessionId(), surveyQuestionId, attendeeId);
			}
			return completedPollDAO.getCompletedPollState(getSurveySessionId(), getSurveyId(), attendeeId);
		}
		if (completedSurveyDAO == null) {
			return SURVEY_STATE.notSent;
		}
		return completedSurveyDAO.getCompletedSurveyState(getSurveySessionId(), attendeeId);
	}

	/**
	 * True when the user has sent (or queued) his answers: to one poll question when surveyQuestionId is given.
	 */
	public boolean isCompleted(String surveyQuestionId, SurveyDAO surveyDAO, CompletedSurveyDAO completedSurveyDAO, CompletedPollDAO completedPollDAO) {
		return !SURVEY_STATE.notSent.equals(getState(surveyQuestionId, surveyDAO, completedSurveyDAO, completedPollDAO));
	}

	/**
	 * The section header of the survey in lists: session surveys apart from the general ones.
	 */
	public String getSurveyHeaderType(String surveyId, String eventId, SurveyDAO surveyDAO) {
		if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventId.trim())) {
			return L.getString(L.LABEL_SESSIONS, "Sessions");
		}
		return L.getString(L.LABEL_GENERAL, "General");
	}

//	------------------------------------------------------------
//	Internal Enumeration Types
//	------------------------------------------------------------
	/**
	 * notSent: no answer yet; pending: answered, waiting to reach the server; sent: answered and sent.
	 */
	public static enum SURVEY_STATE {
		notSent,
		pending,
		sent
	}

}
