package com.dralatix.conference.surveys.view.details;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.model.QPSurveyAnswer;
import com.dralatix.conference.surveys.model.QPSurveyQuestion;

import java.util.ArrayList;

/**
 * Keeps the user's answers to the questions of a survey (one bucket of answers for each question, by its
 * position in the list) and turns them into the responses sent to the server: one list for each question,
 * the survey question id followed by the ids of the chosen answers, or by the text of an open ended answer.
 */
public class SurveyFactory {

	/**
	 * The screen showing the survey's questions.
	 */
	public interface SurveyFactoryCallback {

		/**
		 * The number of questions the screen lists.
		 */
		int getSurveyQuestionsCount();
	}

	private SurveyFactoryCallback mCallback;
	private SurveyQuestionDAO mSurveyQuestionDAO;
	private SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
	private SurveyAnswerDAO mSurveyAnswerDAO;

	private ArrayList<String> mSurveyQuestionIds = new ArrayList<String>();
	private ArrayList<QPSurveyAnswer>[] mSurveyAnswers = newBuckets(0);

	public SurveyFactory(Context context, SurveyFactoryCallback callback, SurveyQuestionDAO surveyQuestionDAO,
			SurveyQuestionsSurveyDAO surveyQuestionsSurveyDAO, SurveyAnswerDAO surveyAnswerDAO) {
		mCallback = callback;
		mSurveyQuestionDAO = surveyQuestionDAO;
		mSurveyQuestionsSurveyDAO = surveyQuestionsSurveyDAO;
		mSurveyAnswerDAO = surveyAnswerDAO;
	}

	public static SurveyFactory defaultFactory(Context context, SurveyFactoryCallback callback, SurveyQuestionDAO surveyQuestionDAO,
			SurveyQuestionsSurveyDAO surveyQuestionsSurveyDAO, SurveyAnswerDAO surveyAnswerDAO) {
		return new SurveyFactory(context, callback, surveyQuestionDAO, surveyQuestionsSurveyDAO, surveyAnswerDAO);
	}

	/**
	 * Loads the answers offered for each question of the survey, none selected.
	 */
	public void prepareSurveyAnswers(String surveyId) {
		mSurveyQuestionIds = mSurveyQuestionsSurveyDAO.getSurveyQuestionIdsBySurveyId(surveyId);
		mSurveyAnswers = newBuckets(mSurveyQuestionIds.size());
		for (int i = 0; i < mSurveyQuestionIds.size(); i++) {
			populateSurveyAnswersForSurveyQuestionId(mSurveyQuestionIds.get(i), i);
		}
	}

	/**
	 * The answers of each question, by the question's position.
	 */
	public ArrayList<QPSurveyAnswer>[] getSurveyAnswers() {
		return mSurveyAnswers;
	}

	/**
	 * Loads the answers offered for the question at the position, unless they are loaded already.
	 */
	public void populateSurveyAnswersForSurveyQuestionId(String surveyQuestionId, int position) {
		ensureCapacity(position + 1);
		if (mSurveyAnswers[position] != null) {
			return;
		}
		ArrayList<QPSurveyAnswer> bucket = new ArrayList<QPSurveyAnswer>();
		Cursor cursor = mSurveyAnswerDAO.getSurveyAnswerBySurveyQuestionId(surveyQuestionId);
		for (int i = 0; i < cursor.getCount(); i++) {
			QPSurveyAnswer answer = mSurveyAnswerDAO.init(cursor, i);
			answer.selected = false;
			bucket.add(answer);
		}
		cursor.close();
		mSurveyAnswers[position] = bucket;
	}

	/**
	 * Keeps the text typed for the open ended question at the position.
	 */
	public void setOpenEndedAnswer(int position, String comment) {
		ensureCapacity(position + 1);
		QPSurveyAnswer answer = mSurveyAnswerDAO.init();
		if (position < mSurveyQuestionIds.size()) {
			answer.setSurveyQuestionId(mSurveyQuestionIds.get(position));
		}
		answer.response = comment;
		answer.selected = !TextUtils.isEmpty(comment);
		ArrayList<QPSurveyAnswer> bucket = new ArrayList<QPSurveyAnswer>();
		bucket.add(answer);
		mSurveyAnswers[position] = bucket;
	}

	/**
	 * The responses to all the questions of the cursor.
	 * @throws Exception when a question has no answer
	 */
	public ArrayList<ArrayList<String>> prepareSurvey(Cursor questions) throws Exception {
		ArrayList<ArrayList<String>> responses = new ArrayList<ArrayList<String>>();
		int count = questions != null ? questions.getCount() : mCallback.getSurveyQuestionsCount();
		for (int i = 0; i < count; i++) {
			QPSurveyQuestion question = questions != null ? mSurveyQuestionDAO.init(questions, i)
					: mSurveyQuestionDAO.init(mSurveyQuestionIds.get(i));
			ArrayList<String> response = getResponse(question, i);
			if (response == null) {
				throw new Exception("Survey question " + question.getSurveyQuestionId() + " has no answer");
			}
			responses.add(response);
		}
		return responses;
	}

	/**
	 * The response to one question of a poll, null when it has no answer.
	 */
	public ArrayList<ArrayList<String>> preparePoll(QPSurveyQuestion question, int position) {
		ArrayList<String> response = getResponse(question, position);
		if (response == null) {
			return null;
		}
		ArrayList<ArrayList<String>> responses = new ArrayList<ArrayList<String>>();
		responses.add(response);
		return responses;
	}

	/**
	 * The question id followed by the chosen answer ids (or the open ended text); null when nothing is answered.
	 */
	private ArrayList<String> getResponse(QPSurveyQuestion question, int position) {
		if (position >= mSurveyAnswers.length || mSurveyAnswers[position] == null) {
			return null;
		}
		ArrayList<String> response = new ArrayList<String>();
		response.add(question.getSurveyQuestionId());
		boolean openEnded = !QPSurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString().equals(question.getType())
				&& !QPSurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString().equals(question.getType());
		for (QPSurveyAnswer answer : mSurveyAnswers[position]) {
			if (openEnded) {
				if (!TextUtils.isEmpty(answer.response)) {
					response.add(answer.response);
				}
			} else if (answer.selected) {
				response.add(answer.getSurveyAnswerId());
			}
		}
		return response.size() > 1 ? response : null;
	}

	private void ensureCapacity(int size) {
		if (mSurveyAnswers.length < size) {
			ArrayList<QPSurveyAnswer>[] buckets = newBuckets(size);
			System.arraycopy(mSurveyAnswers, 0, buckets, 0, mSurveyAnswers.length);
			mSurveyAnswers = buckets;
		}
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<QPSurveyAnswer>[] newBuckets(int size) {
		return new ArrayList[size];
	}
}
