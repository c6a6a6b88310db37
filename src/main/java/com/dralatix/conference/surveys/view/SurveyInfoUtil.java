/*
 * Turns a list of survey sessions into list rows, pairing each session with its survey and with
 * the DAOs the row needs to find its state. Rows hold the objects by reference, and invalidating a
 * row releases both its session and its survey.
 */
package com.dralatix.conference.surveys.view;

import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;

import java.util.ArrayList;

/**
 * Builds the rows of the surveys and polls lists.
 */
public class SurveyInfoUtil {

	/**
	 * Static helpers only; no instances.
	 */
	private SurveyInfoUtil() {
	}

	/**
	 * One SurveyInfo for each survey session whose survey exists.
	 */
	public static ArrayList<SurveyInfo> getSurveyInfo(ArrayList<QPSurveySession> surveySessions, SurveyDAO surveyDAO,
			CompletedSurveyDAO completedSurveyDAO, CompletedPollDAO completedPollDAO) {
		ArrayList<SurveyInfo> infos = new ArrayList<SurveyInfo>();
		// A null list gives an empty list, not null; a non-null list needs a non-null surveyDAO.
		if (surveySessions == null) {
			return infos;
		}
		for (QPSurveySession surveySession : surveySessions) {
			QPSurvey survey = surveyDAO.init(surveySession.getSurveyId());
			// A session whose survey does not exist gets no row, and its survey object is released
			// at once. For example, three sessions with one missing survey give two rows, in the
			// input order.
			if (survey.exists()) {
				infos.add(new SurveyInfoImpl(surveySession, survey, surveyDAO, completedSurveyDAO, completedPollDAO));
			} else {
				survey.invalidate();
			}
		}
		return infos;
	}

	private static class SurveyInfoImpl implements SurveyInfo {

		private final QPSurveySession mSurveySession;
		private final QPSurvey mSurvey;
		private final SurveyDAO mSurveyDAO;
		private final CompletedSurveyDAO mCompletedSurveyDAO;
		private final CompletedPollDAO mCompletedPollDAO;

		SurveyInfoImpl(QPSurveySession surveySession, QPSurvey survey, SurveyDAO surveyDAO,
				CompletedSurveyDAO completedSurveyDAO, CompletedPollDAO completedPollDAO) {
			mSurveySession = surveySession;
			mSurvey = survey;
			mSurveyDAO = surveyDAO;
			mCompletedSurveyDAO = completedSurveyDAO;
			mCompletedPollDAO = completedPollDAO;
		}

		@Override
		public QPSurveySession getSurveySession() {
			return mSurveySession;
		}

		@Override
		public QPSurvey getSurvey() {
			return mSurvey;
		}

		@Override
		public SurveyDAO getSurveyDAO() {
			return mSurveyDAO;
		}

		@Override
		public CompletedSurveyDAO getCompletedSurveyDAO() {
			return mCompletedSurveyDAO;
		}

		@Override
		public CompletedPollDAO getCompletedPollDAO() {
			return mCompletedPollDAO;
		}

		@Override
		public void invalidate() {
			// Releases both objects the row was built with, so the session and the survey should
			// not be used through this row afterwards.
			mSurveySession.invalidate();
			mSurvey.invalidate();
		}
	}
}
