/*
 * Declares data access for survey answers. On top of the base DAO it adds a lookup of the answers
 * that belong to one question, which the implementation returns as an ordered cursor.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveyAnswer;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class SurveyAnswerDAO extends QPBaseDAO<QPSurveyAnswer> {

	public SurveyAnswerDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The answers offered for the question, in their order.
	 */
	public abstract Cursor getSurveyAnswerBySurveyQuestionId(String surveyQuestionId);

}
