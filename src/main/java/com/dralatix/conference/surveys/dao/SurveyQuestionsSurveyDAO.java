package com.dralatix.conference.surveys.dao;

import com.dralatix.conference.surveys.model.QPSurveyQuestion;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * The questions of each survey, through the table linking surveys (surveyId) to their questions (surveyQuestionId).
 */
public abstract class SurveyQuestionsSurveyDAO extends QPBaseDAO<QPSurveyQuestion> {

	public SurveyQuestionsSurveyDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The ids of the questions of the survey, in their order in it.
	 */
	public abstract ArrayList<String> getSurveyQuestionIdsBySurveyId(String surveyId);

}
