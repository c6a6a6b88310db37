package com.dralatix.conference.surveys.dao;

import com.dralatix.conference.surveys.model.QPCompletedSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The surveys the user has submitted.
 */
public abstract class CompletedSurveyDAO extends QPBaseDAO<QPCompletedSurvey> {

	public CompletedSurveyDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The state of the user's submission of the survey session: notSent when he has not submitted it.
	 */
	public abstract QPSurveySession.SURVEY_STATE getCompletedSurveyState(String surveySessionId, String attendeeId);

}
