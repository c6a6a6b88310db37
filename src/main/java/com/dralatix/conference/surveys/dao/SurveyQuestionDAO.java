/*
 * Declares data access for survey questions. It adds a lookup of one survey's questions in their
 * order within that survey, which the implementation answers with a cursor.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveyQuestion;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class SurveyQuestionDAO extends QPBaseDAO<QPSurveyQuestion> {

	public SurveyQuestionDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The questions of the survey, in their order in it.
	 */
	public abstract Cursor getSurveyQuestionsBySurveyId(String surveyId);

}
