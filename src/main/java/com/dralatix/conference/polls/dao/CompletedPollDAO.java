package com.dralatix.conference.polls.dao;

import com.dralatix.conference.polls.model.QPCompletedPoll;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The poll questions the user has answered.
 */
public abstract class CompletedPollDAO extends QPBaseDAO<QPCompletedPoll> {

	public CompletedPollDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The user's answer to the poll question, an empty one when he has not answered it.
	 */
	public abstract QPCompletedPoll init(String surveySessionId, String surveyQuestionId, String attendeeId);

	/**
	 * The state of the user's answer to one question of the poll (survey session): notSent when he has not answered it.
	 */
	public abstract QPSurveySession.SURVEY_STATE getCompletedPollStateWithSurveyTemplateEventLinkId(String surveySessionId, String surveyQuestionId, String attendeeId);

	/**
	 * The state of the whole poll: sent once every question is answered and sent, pending while an answer waits
	 * to be sent, else notSent.
	 */
	public abstract QPSurveySession.SURVEY_STATE getCompletedPollState(String surveySessionId, String surveyId, String attendeeId);

}
