package com.dralatix.conference.surveys.view;

import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;

/**
 * A row of the surveys (or polls) list: a survey session, its survey and the DAOs that tell its state.
 */
public interface SurveyInfo {

	QPSurveySession getSurveySession();

	QPSurvey getSurvey();

	SurveyDAO getSurveyDAO();

	/**
	 * Null in the polls list.
	 */
	CompletedSurveyDAO getCompletedSurveyDAO();

	CompletedPollDAO getCompletedPollDAO();

	/**
	 * Releases the survey session and the survey.
	 */
	void invalidate();
}
