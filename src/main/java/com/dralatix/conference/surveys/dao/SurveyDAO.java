package com.dralatix.conference.surveys.dao;

import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The surveys and polls. Its listing data are the survey sessions of the surveys that are not polls.
 */
public abstract class SurveyDAO extends QPBaseDAO<QPSurvey> {

	public SurveyDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

}
