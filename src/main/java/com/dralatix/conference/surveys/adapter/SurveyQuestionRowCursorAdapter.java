/*
 * Fills each survey-question row from the current cursor row, showing the question text and a
 * subtitle built from the answers chosen so far. When the adapter is set to poll mode, rows for
 * questions the session reports as completed are greyed out and labelled completed, with a pending
 * icon if the stored poll state is pending. bindView always runs bindContents before
 * styleContents, because styling reads the view fields that binding has just set. Chosen answers
 * come from the public selectedSurveyAnswers array, which is indexed by cursor position.
 */
package com.dralatix.conference.surveys.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.model.QPSurveyAnswer;
import com.dralatix.conference.surveys.model.QPSurveyQuestion;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyQuestionRowCursorAdapter extends QMCursorAdapter{

	/**
	 * Chooses the poll layout in bindContents; false until setSurveyIsPoll is called.
	 */
	private boolean surveyIsPoll = false;
	private SurveyQuestionDAO mSurveyQuestionDAO;
	private CompletedPollDAO mCompletedPollDAO;
	private QPSurveySession mSurveySession;
	private SurveyDAO mSurveyDAO;
	public SurveyQuestionRowCursorAdapter(Context context, QPStyleSheet styleSheet, Cursor c, int rowResource, SurveyQuestionDAO surveyQuestionDAO, CompletedPollDAO completedPollDAO, SurveyDAO surveyDAO, QPSurveySession surveySession) {
		
		super(context, styleSheet, c, rowResource, true);
		this.mSurveySession = surveySession;
		this.mSurveyQuestionDAO = surveyQuestionDAO;
		this.mCompletedPollDAO = completedPollDAO;
		this.mSurveyDAO = surveyDAO;
	}
	
	/**
	 * Filled by the most recent bindContents call and read by styleContents, so these point at
	 * whichever row was bound last.
	 */
	protected TextView qTitleTextView;
	protected TextView qSubtitleTextView;
	protected ImageView qRowArrowImageView;
	/**
	 * One bucket per cursor position; when set, its length must cover the cursor's row count,
	 * since bindContents indexes it directly by position.
	 */
	public ArrayList<QPSurveyAnswer>[] selectedSurveyAnswers; 
	

	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		bindContents(view, context, cursor);
		styleContents();
    }
	
	public void refresh(){
		if(surveyIsPoll){
			
		}
		this.notifyDataSetChanged();
	}
	
	public boolean isSurveyIsPoll() {
		return surveyIsPoll;
	}

	public void setSurveyIsPoll(boolean surveyIsPoll) {
		this.surveyIsPoll = surveyIsPoll;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Moves the shared cursor to the position but reports true for every row.
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return true;
	}

	private boolean isEnabled(Cursor cursor) {
		boolean isEnabled = true;
		
		// Reads the question from the cursor's current row, so the caller must have positioned the
		// cursor first.
		QPSurveyQuestion qSurveyQuestion = mSurveyQuestionDAO.init(cursor);
		String surveyQuestionId = qSurveyQuestion.getSurveyQuestionId();
		if (mSurveySession.isCompleted(surveyQuestionId, mSurveyDAO, null, mCompletedPollDAO)) {
			isEnabled = false;
		}

		return isEnabled;
	}
	
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor){
		QPSurveyQuestion qSurveyQuestion = mSurveyQuestionDAO.init(cursor);
		qTitleTextView = ((TextView)view.findViewById(R.id.listSubtitleRowTitle));
		qSubtitleTextView = (TextView)view.findViewById(R.id.listSubtitleRowSubtitle);
		qRowArrowImageView = (ImageView)view.findViewById(R.id.rowArrow);
		
		if(surveyIsPoll){
			// True means the session does not report the question as completed, so the row stays
			// selectable with a blank subtitle and no arrow.
			if(isEnabled(cursor)) {
				TextUtility.setText(qSubtitleTextView, " ");
				view.setBackgroundResource(R.drawable.list_transparent_row_selector);
				TextUtility.setViewVisibility(qRowArrowImageView, View.GONE);		
			} else {
				// State is looked up by session object id, question object id and the current
				// attendee id.
				QPSurveySession.SURVEY_STATE questionState = mCompletedPollDAO.getCompletedPollStateWithSurveyTemplateEventLinkId(mSurveySession.getObjectId(), qSurveyQuestion.getObjectId(), QPUserManagerCore.sharedUserManager().getUserAttendeeId());

				if(QPSurveySession.SURVEY_STATE.pending.equals(questionState)){
					TextUtility.setViewVisibility(qRowArrowImageView, View.VISIBLE);		
					qRowArrowImageView.setImageResource(R.drawable.image_pending);
					TextUtility.setText(qSubtitleTextView, context.getResources().getString(R.string.Survey_pollQuestionCompleted));

				} else {
					TextUtility.setViewVisibility(qRowArrowImageView, View.GONE);
					TextUtility.setText(qSubtitleTextView, context.getResources().getString(R.string.Survey_pollQuestionCompleted));
					
				}
				view.setBackgroundColor(Color.LTGRAY);
			}
		}

		TextUtility.setText(qTitleTextView, qSurveyQuestion.getQuestion());
		String type = qSurveyQuestion.getType();
		
		int position = cursor.getPosition();
		
		// This runs after the poll branch, so when answers are present it overwrites any subtitle
		// set there.
		if(selectedSurveyAnswers != null){
			qSubtitleTextView.setVisibility(View.VISIBLE);
			ArrayList<QPSurveyAnswer> aBucket = selectedSurveyAnswers[position];
			// A null bucket means nothing is recorded for this row, so the subtitle is cleared.
			if(aBucket == null){
				qSubtitleTextView.setText("");
			} else if (type.equals(QPSurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())){
				// Joins the titles of selected answers with newlines; with A and C selected out of
				// A, B, C the subtitle reads "A\nC", and with none selected it is empty.
				String tempSelection = "";
				for(int i = 0; i<aBucket.size(); i++){
					QPSurveyAnswer anAnswer = aBucket.get(i);
					if( anAnswer != null && anAnswer.selected){
						if(tempSelection.equals("")){
							tempSelection = anAnswer.getTitle();
						} else {
							tempSelection = tempSelection + "\n" + anAnswer.getTitle();
						}
					}
				}
				qSubtitleTextView.setText(tempSelection);
			} else if (type.equals(QPSurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())){
				// Shows the first selected title and stops; each non-null unselected answer met
				// before it clears the text, so with no selection the subtitle ends empty.
				for(int i = 0; i<aBucket.size(); i++){
					QPSurveyAnswer anAnswer = aBucket.get(i);
					if(anAnswer != null){
						if(anAnswer.selected){
							qSubtitleTextView.setText(anAnswer.getTitle());
							break;
						} else {
							qSubtitleTextView.setText("");
						}
					}
				}

			} else {
				
				// Other question types show the free-text response of the first answer; an empty
				// bucket throws here, and the exception is only printed, leaving the subtitle as
				// it was.
				try{
					QPSurveyAnswer anAnswer = aBucket.get(0);
					qSubtitleTextView.setText(anAnswer.response);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(qTitleTextView, styleSheet);
		TextUtility.setTextStyleSecondary(qSubtitleTextView, styleSheet);
	}
}
