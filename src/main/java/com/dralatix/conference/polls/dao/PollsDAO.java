/*
 * Abstract access to the survey sessions of polls, extending QPBaseDAO with a conversion from a
 * cursor to a list of QPSurveySession objects, which PollsDAOImpl implements.
 */
package com.dralatix.conference.polls.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * The survey sessions of the polls.
 */
public abstract class PollsDAO extends QPBaseDAO<QPSurveySession> {

	public PollsDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	public abstract ArrayList<QPSurveySession> convertToList(Cursor cursor);

}
