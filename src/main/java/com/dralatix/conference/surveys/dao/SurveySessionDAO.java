package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public abstract class SurveySessionDAO extends QPBaseDAO<QPSurveySession> {

	public SurveySessionDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The survey sessions about the given event (session).
	 */
	public abstract Cursor getSurveyEventLinksByEventId(String eventId);

	/**
	 * The survey sessions offered at the given exhibitor's booth (linked through SurveyExhibitorLinks).
	 */
	public abstract Cursor getSurveyExhibitorLinksByExhibitorId(String exhibitorId);

	public abstract ArrayList<QPSurveySession> convertToList(Cursor cursor);

}
