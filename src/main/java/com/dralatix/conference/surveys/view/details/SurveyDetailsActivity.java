/*
 * Shows one survey session's questions as a list, lets the user answer each question in a dialog,
 * and sends the answers. onCreate resolves the session and its survey from the "ID" extra and
 * builds a SurveyFactory whose per-position answer buckets are edited by the dialogs and drawn by
 * the list adapter. A survey is sent as a whole from the submit button after a confirmation
 * prompt, while a poll is sent one question at a time from that question's dialog. The callback
 * from updateUICallback records a completed poll or survey row, shows a toast, awards game points,
 * and then refreshes the list for a poll or finishes the activity for a survey. A broadcast
 * receiver, registered in onStart and unregistered in onStop, refreshes poll rows when a cached
 * web request for this session reports back.
 */
package com.dralatix.conference.surveys.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.dao.GameActivityDAO;
import com.dralatix.conference.gamification.dao.GameSurveyLinkDAO;
import com.dralatix.conference.gamification.model.QPGameActivity;
import com.dralatix.conference.gamification.model.QPGameSurveyLink;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.polls.QPPollsComponent;
import com.dralatix.conference.polls.dao.CompletedPollDAO;
import com.dralatix.conference.polls.model.QPCompletedPoll;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyAnswerDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionDAO;
import com.dralatix.conference.surveys.dao.SurveyQuestionsSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.model.QPCompletedSurvey;
import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveyAnswer;
import com.dralatix.conference.surveys.model.QPSurveyQuestion;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsListActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Detail screen for one survey session that acts as the factory's callback target. The same class
 * serves both polls and surveys: the component type decides which DAOs are loaded, and isPoll
 * decides the submission flow.
 */
public class SurveyDetailsActivity extends QMDetailsListActivity implements SurveyFactory.SurveyFactoryCallback {

	/**
	 * Set in bindContents as the negation of mSurvey.isSurvey(). It controls whether the submit
	 * button is shown, whether answers go out per question or all at once, and whether the
	 * activity stays open or finishes after a successful send.
	 */
	protected boolean isPoll;

    /**
     * Fixed dialog ids. Question dialogs are opened with showDialog(position), so list positions
     * share this id space, and any id not listed here falls into the default answer-dialog branch
     * of onCreateDialog.
     */
    protected static final int DIALOG_SUBMIT_PROGRESS = 320;
    protected static final int DIALOG_SUBMIT_SUCCESSFUL = 325;
    protected static final int DIALOG_SUBMIT_INCOMPLETE_WARNING = 326;
    protected static final int DIALOG_SUBMIT_FAIL = 327;

    protected ImageView mGotoEventButton;
    protected TextView mSurveyHeaderTextView;
    protected Button mSubmitButton;

    protected QPSurvey mSurvey;
    protected QPSurveySession mSurveySession = null;

    protected SurveyFactory mFactory;

    /**
     * Rebuilt on every row click and read by onCreateDialog and initTempSelection. It holds the
     * position, the open-ended and multi-select flags, the choice titles, the question id and any
     * earlier comment, so it must be filled before showDialog(position) is called.
     */
    protected Bundle questionSelectionBundle;
    protected SurveyAnswerDAO mSurveyAnswerDAO;
    protected CompletedPollDAO mCompletedPollDAO;
    protected CompletedSurveyDAO mCompletedSurveyDAO;
    protected SurveySessionDAO mSurveySessionDAO;
    protected SurveyDAO mSurveyDAO;
    
    protected Context mContext;
    /**
     * Working copy of the selected flags for the bucket at the current position, one entry per
     * answer. Dialog clicks change only this list. It is copied back into the factory's answers
     * only on OK or Submit, or at once for a single-choice survey answer, so Cancel leaves the
     * factory's answers unchanged.
     */
    private ArrayList<Boolean> mTempSelection;
    
    protected QPSurveyQuestion mPollingSurveyQuestion;
    /**
     * Question being sent as a poll. submitSurvey sets it from the cursor, updateUICallback reads
     * it to key the completed-poll row, and the callback then clears it to null.
     */
    protected QPSurveyQuestion mCurrentPollSurveyQuestion;
    protected SurveyQuestionsSurveyDAO mSurveyQuestionsSurveyDAO;
    protected SurveyQuestionDAO mSurveyQuestionDAO;
    /**
     * Holds the last answer read while building check-box choices; onDestroy invalidates it if it
     * is set.
     */
    protected QPSurveyAnswer mSurveyAnswer = null;
    /**
     * Adapter built in bindListViewContents over mCursor and returned by getQuestionCursorAdapter.
     */
    private SurveyQuestionRowCursorAdapter mQuestionCursorAdapter;
    /**
     * Assigned from getQuestionCursorAdapter() at the end of onCreate, so it holds whatever
     * mQuestionCursorAdapter held at that moment. Dialogs and callbacks push factory answers into
     * it and refresh it.
     */
    protected SurveyQuestionRowCursorAdapter mSurveyQuestionCursorAdapter;
    protected LinearLayout ll;
    /**
     * Question cursor opened in bindListViewContents and closed in onDestroy.
     */
    private Cursor mCursor;
    /**
     * Created lazily by getSurveyCallbackBroadcastReceiver, so the register call in onStart and
     * the unregister call in onStop use the same instance.
     */
    private BroadcastReceiver mSurveyCallbackBroadcastReceiver;

    /**
     * Setup order matters: DAOs come first because the session and survey lookups use them, and
     * the factory prepares answer buckets for the survey's object id before any row click reads
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
       
        // The caller must put the survey session's local row id under "ID".
        long _id = extras.getLong("ID");

        mContext = this;

        initializeDAOs();
        
        // init returns an object even when no row matches, which is why exists() is checked rather
        // than null.
        mDetailObject = mSurveySessionDAO.init(_id);
        if (!mDetailObject.exists()) {
            QL.with(this).e("Couldn't find survey with _id " + _id);
            finish();
        }

        // The cast holds because mDetailObject was produced by the survey-session DAO just above.
        mSurveySession = (QPSurveySession) mDetailObject;

        mSurvey = mSurveyDAO.init(mSurveySession.getSurveyId());
        if (!mSurvey.exists()) {
            QL.with(this).e("Couldn't find survey with SurveyId " + mSurveySession.getSurveyId());
            finish();
        }

        setContentView(R.layout.survey_details);
        setupActivity();
        
        mFactory = SurveyFactory.defaultFactory(this, this, mSurveyQuestionDAO, mSurveyQuestionsSurveyDAO, mSurveyAnswerDAO);
        // Creates the answer buckets that populateSurveyAnswersForSurveyQuestionId,
        // initTempSelection and the dialogs later index by list position.
        mFactory.prepareSurveyAnswers(mSurvey.getObjectId());

        bindContents();
        setRowContentView(R.layout.list_subtitle_row_flexible_height);

        mSurveyQuestionCursorAdapter = getQuestionCursorAdapter();
        // Passes the poll flag worked out in bindContents to the adapter, so bindContents must
        // have run before this line.
        mSurveyQuestionCursorAdapter.setSurveyIsPoll(isPoll);
    }

    /**
     * Picks the DAO set from the component type. A polls component supplies mCompletedPollDAO and
     * leaves mCompletedSurveyDAO null; any other component is cast to QPSurveysComponent, which
     * supplies mCompletedSurveyDAO and leaves mCompletedPollDAO null.
     */
    private void initializeDAOs() {
    	if(qpComponent instanceof QPPollsComponent){
		    mCompletedPollDAO = ((QPPollsComponent) qpComponent).getCompletedPollsDAO();
		    mSurveyQuestionDAO = ((QPPollsComponent) qpComponent).getSurveyQuestionDAO();
		    mSurveyQuestionsSurveyDAO = ((QPPollsComponent) qpComponent).getSurveyQuestionsSurveyDAO();
		    mSurveySessionDAO = ((QPPollsComponent) qpComponent).getSurveySessionDAO();
		    mSurveyAnswerDAO = ((QPPollsComponent) qpComponent).getSurveyAnswerDAO();
		    mSurveyDAO = ((QPPollsComponent) qpComponent).getSurveyDAO();
		}else{
		    mSurveyQuestionDAO = ((QPSurveysComponent) qpComponent).getSurveyQuestionDAO();
		    mSurveyQuestionsSurveyDAO = ((QPSurveysComponent) qpComponent).getSurveyQuestionsSurveyDAO();
		    mCompletedSurveyDAO = ((QPSurveysComponent) qpComponent).getCompletedSurveysDAO();
		    mSurveySessionDAO = ((QPSurveysComponent) qpComponent).getSurveySessionDAO();
		    mSurveyAnswerDAO = ((QPSurveysComponent) qpComponent).getSurveyAnswerDAO();
		    mSurveyDAO = ((QPSurveysComponent) qpComponent).getSurveyDAO();
		}
    }
    
    /**
     * Binds the header, the submit button and the optional go-to-event button, and decides isPoll.
     * Other code reads isPoll, so this method must run before it.
     */
    @Override
    protected void bindContents() {
        mGotoEventButton = (ImageView) findViewById(R.id.noteEventImageView);
        mSurveyHeaderTextView = (TextView) findViewById(R.id.headerTextView);

        mSubmitButton = (Button) findViewById(R.id.submitButton);
        mSubmitButton.setBackgroundResource(R.drawable.button_template_selector);
        mSubmitButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        mSubmitButton.setTextColor(styleSheet.getButtonTextColor());
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A negative position tells submitSurvey to send the whole survey rather than a
                // single poll question.
                submitSurvey(-1);
            }
        });
        
		// Only surveys make the submit button visible; polls are sent from each question's own
		// dialog.
		isPoll = !mSurvey.isSurvey();
		if(!isPoll){
			mSubmitButton.setVisibility(View.VISIBLE);
		}
        // Loads a separate survey instance for the header and invalidates it at the end, while
        // mSurvey stays alive until onDestroy.
        QPSurvey survey = mSurveyDAO.init(mSurveySession.getSurveyId());
        TextUtility.setText(mSurveyHeaderTextView, survey.getTitle());		
        TextUtility.setTextColor(mSurveyHeaderTextView, styleSheet.getRowHeaderTextColor());	

		String relatedEventId = mSurveySession.getEventId();
		// The session's event id is turned into the event's local row id, because the event detail
		// intent takes a long "ID" extra.
		if (!TextUtils.isEmpty(relatedEventId)) {
            // The button stays hidden from this code when the events component is not registered.
            final QPEventsComponent eventsComponent = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
            if (eventsComponent != null) {
	            EventDAO eventDAO  = eventsComponent.getEventDAO();
	            
	            QPEvent relatedEvent = eventDAO.init(relatedEventId);
	            final long event_id = relatedEvent.getId();
	            
	            mGotoEventButton.setVisibility(View.VISIBLE);
	            mGotoEventButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
				        if (eventsComponent != null) {
		               	 	Intent intent = eventsComponent.getDetailIntent(SurveyDetailsActivity.this, null);
		               	 	intent.putExtra("ID", event_id);
		               	 	SurveyDetailsActivity.this.startActivity(intent);
				        }
					}
	            });
	            // The click handler captures only the long row id, so the event object can be
	            // released right away.
	            relatedEvent.invalidate();
            }
		} else {
			// Without a related event, the header still shows the survey title.
			TextUtility.setText(mSurveyHeaderTextView, survey.getTitle());
		}
		survey.invalidate();
    }
    
    /**
     * Queries the questions for the survey id and gives the adapter the question, completed-poll
     * and survey DAOs plus the session, which it uses to draw each row.
     */
    @Override
    protected void bindListViewContents(int layout) {
    	mCursor = mSurveyQuestionDAO.getSurveyQuestionsBySurveyId(mSurvey.getSurveyId());
    	QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
    	mQuestionCursorAdapter = new SurveyQuestionRowCursorAdapter(this, styleSheet, mCursor, layout, mSurveyQuestionDAO, mCompletedPollDAO, mSurveyDAO, mSurveySession);
    	mListView.setAdapter(mQuestionCursorAdapter);
    	mListView.setOnItemClickListener(getItemClickListener());
    	mListView.setOnItemClickListener(getItemClickListener());
    }

    /**
     * Receives an open-ended comment and its question position from another activity. The comment
     * is stored in the factory's bucket and the list is redrawn. An exception from a bad position
     * or missing data is printed and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (intent != null && resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            String comment = extras.getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
            int questionPosition = extras.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
            
            try {
                mFactory.setOpenEndedAnswer(questionPosition, comment);
                mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
                mSurveyQuestionCursorAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            

        }
    }
    

    /**
     * Opens the answer dialog for a clicked row. The id argument is the question's row id. Answers
     * are loaded into the bucket at the row's position before the bundle is built, because the
     * check-box and open-ended branches read that bucket.
     */
    @Override
	public AdapterView.OnItemClickListener getItemClickListener(){
    	return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QPSurveyQuestion surveyQuestion = mSurveyQuestionDAO.init(id);
                String questionType = surveyQuestion.getType();
                String surveyQuestionId = surveyQuestion.getSurveyQuestionId();          
                mFactory.populateSurveyAnswersForSurveyQuestionId(surveyQuestionId, position);
                
                questionSelectionBundle = new Bundle();
                questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, position);
                // An analytics name override, when present, replaces the component name.
                String compNameForAnalytics = qpComponent.getName();
                if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
                	compNameForAnalytics = qComponentAnalyticsNameOverride;
                }
                // For a poll, a question already completed in this session returns early, with no
                // analytics event and no dialog.
                if(SurveyDetailsActivity.this.isPoll){
                	// check if this question is already completed
                	// if so, do not allow data entry for it
                	boolean completed = mSurveySession.isCompleted(surveyQuestionId,  
                			mSurveyDAO, mCompletedSurveyDAO, mCompletedPollDAO);
                	
                	if (completed) {
                		return;
                	} 
                    reportAnalyticsWithName(compNameForAnalytics, "details:secondary", mSurveySession.getSurveySessionId(), surveyQuestionId);
                }else{
                    reportAnalyticsWithName(compNameForAnalytics, "details:secondary", mSurveySession.getSurveySessionId(), surveyQuestionId);
                }
                // Check boxes: the choice titles come from the bucket in order, so index i in the
                // dialog matches index i in mTempSelection. A null answer leaves a null title.
                if (questionType.equals(QPSurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {
                    ArrayList<QPSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
                    ArrayList<QPSurveyAnswer> aBucket = surveyAnswers[position];
                    String[] choices = new String[aBucket.size()];
                    for (int i = 0; i < aBucket.size(); i++) {
                        mSurveyAnswer = aBucket.get(i);
                        if (mSurveyAnswer != null) {
                            choices[i] = mSurveyAnswer.getTitle();
                        }
                    }
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, true);
                    questionSelectionBundle.putStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES, choices);
                    
                    // The position doubles as the dialog id. The activity creates the dialog once
                    // per id and calls onPrepareDialog on every later show.
                    showDialog(position);
                    
                } else if (questionType.equals(QPSurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
                    questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);
                    
                    showDialog(position);
                    
                } else { 
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, true);
                    questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
                    questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);
                    ArrayList<QPSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
                    ArrayList<QPSurveyAnswer> aBucket = surveyAnswers[position];
                    if (aBucket != null) {
                        try {
                            QPSurveyAnswer anAnswer = aBucket.get(0);
                            
                            questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, position);
                            questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, anAnswer.response);
                        } catch (Exception e) {
                            questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, "");
                        }
                    }
                    showDialog(position);
                }
                surveyQuestion.invalidate();
            }
        };
    }
    
    /**
     * Copies each answer's selected flag at the current position into a new list. For example, a
     * bucket of three answers with only the second selected gives [false, true, false].
     */
    private void initTempSelection() {
        int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
        mTempSelection = new ArrayList<Boolean>();
        ArrayList<QPSurveyAnswer> answers = mFactory.getSurveyAnswers()[questionPosition]; 
        for (QPSurveyAnswer sa : answers) {
            mTempSelection.add(Boolean.valueOf(sa.selected));
        }   
    }

    /**
     * The fixed ids build the submit-flow dialogs. Any other id is a question position and builds
     * an open-ended, single-choice or multi-choice answer dialog based on the flags in
     * questionSelectionBundle.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) {

            // Shown when prepareSurvey throws in submitSurvey. Its OK button only closes it.
            case DIALOG_SUBMIT_INCOMPLETE_WARNING: {
                builder.setMessage(TextUtility.getTextFromResource(this, R.string.Survey_answerAllWarning))
                .setCancelable(false)
                .setTitle(L.getString(L.ALERT_ALERT_TITLE, getString(R.string.Alert)))
                .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, final int id) {
                    }
                });
                dialog = builder.create();
                break;
            }

            // On OK the list is redrawn. A survey then finishes the activity, while a poll stays
            // open for its other questions.
            case DIALOG_SUBMIT_SUCCESSFUL: {
                builder.setMessage(L.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.LABEL_POLL_COMPLETE)))
                .setCancelable(false)
                .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, final int id) {
                        //force redrawing of list after survey or poll submission
                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                        
                        if(!isPoll){
                            finish();
                        }
                    }
                });
                dialog = builder.create();
                break;
            }
            // Indeterminate progress dialog. The updateUICallback result dismisses it.
            case DIALOG_SUBMIT_PROGRESS: {
                dialog = ProgressDialog.show(this, "", L.getString(L.ALERT_SENDING, getString(R.string.sending)), true);
                break;
            }

            case DIALOG_SUBMIT_FAIL: {
                builder.setMessage(L.getString(L.LABEL_UNABLE_TO_SEND_SURVEY, getString(R.string.Survey_unableToSendMessage)))
                .setCancelable(false)
                .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Besides closing this alert, OK also dismisses the progress dialog.
                        dismissDialog(DIALOG_SUBMIT_PROGRESS);
                    }
                });
                dialog = builder.create();
                break;
            }
            
            default: {
                // Fills mTempSelection before building, so the dialog's initial checked states
                // reflect the factory's answers.
                initTempSelection();   
                
                // Copies the working selection back index by index. Both lists come from the same
                // bucket, so their sizes match. The adapter is then pointed at the updated answers
                // and redrawn.
                DialogInterface.OnClickListener onPositiveButtonClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(id);       
                        int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                        ArrayList<QPSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
                        for (int i = 0; i < surveyAnswers[questionPosition].size(); i++) {
                            surveyAnswers[questionPosition].get(i).selected = mTempSelection.get(i); 
                        }
                        mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();

                    }
                };
                
                // removeDialog drops the cached dialog, so the next open rebuilds it from the
                // factory and unsaved clicks are lost.
                DialogInterface.OnClickListener onNegativeButtonClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(id);
                    }
                };

                // Open-ended questions use a custom dialog whose text box is prefilled with any
                // earlier comment from the bundle.
                if (questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED)) {
                    dialog = new Dialog(this);
                    dialog.setContentView(R.layout.survey_open_ended_question);
                    dialog.setTitle("");
                    final EditText openEndedCommentText = (EditText) dialog.findViewById(R.id.commentEditText1);
                	String previousComment = questionSelectionBundle.getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
                	if (!TextUtils.isEmpty(previousComment)) {
                		openEndedCommentText.setText(previousComment);
                	}

                    Button openEndedOkButton = (Button) dialog.findViewById(R.id.okButton);
                    openEndedOkButton.setOnClickListener(new View.OnClickListener() {
                        // The text is always stored in the factory. A poll then needs non-blank
                        // text: for example, "   " trims to empty, so only the toast runs and the
                        // dialog stays open. Otherwise the dialog closes and this question is
                        // sent. A survey simply closes the dialog.
                        public void onClick(View v) {                            
                            int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                            String openEndedAnswer = openEndedCommentText.getText().toString();
                            mFactory.setOpenEndedAnswer(questionPosition, openEndedAnswer);

                            mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
                            mSurveyQuestionCursorAdapter.notifyDataSetChanged();

                            if(isPoll){
                            	if (TextUtils.isEmpty(openEndedAnswer) || TextUtils.isEmpty(openEndedAnswer.trim())) {
                            		runOnUiThread(invalidPollSubmission);
                            	} else {
                                    dismissDialog(id);
                                    runOnUiThread(confirmPollSubmit(questionPosition));	
                            	}
                            }else{
                                dismissDialog(id);
                            }
                        }
                    });
                    if(isPoll){
                        openEndedOkButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
                    }
                } else {
                	AlertDialog.Builder answerDialogBuilder; 
                	
	                // Single choice: the list rows come from the answer cursor, and the
	                // preselected row is the first true flag in mTempSelection, or -1 when none is
	                // set.
	                if (!questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE)) { //if not multi-select
	                    String surveyQuestionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
	                    Cursor answerC = mSurveyAnswerDAO.getSurveyAnswerBySurveyQuestionId(surveyQuestionId);
	
	                    int selectedIndex = -1;
	                    for (int i = 0; i < mTempSelection.size(); i++) {
	                        if (mTempSelection.get(i).booleanValue()) {
	                            selectedIndex = i;
	                            break;
	                        }
	
	                    }
	
	                    answerDialogBuilder = prepareSingleChoiceDialog(
	                    		L.getString(L.LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION, getString(R.string.LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION)),
	                    		answerC, 
	                    		new DialogInterface.OnClickListener() {
	                    		    // whichButton indexes both the cursor rows and mTempSelection,
	                    		    // so the cursor must list the answers in the same order as the
	                    		    // factory bucket. Tapping the third of four answers gives
	                    		    // [false, false, true, false].
	                    		    public void onClick(DialogInterface dialog, int whichButton) {
	                    		    	for (int i = 0; i < mTempSelection.size(); i++) {
	                                        mTempSelection.set(i, false); 
	                                    }
	                    		        mTempSelection.set(whichButton, true);
	                    		        
	                    		        //surveys apply the single choice right away; polls wait for the submit button
	                                    if(!isPoll){	                    		  
		                                    int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
		                                    ArrayList<QPSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
		                                    for (int i = 0; i < surveyAnswers[questionPosition].size(); i++) {
		                                        surveyAnswers[questionPosition].get(i).selected = mTempSelection.get(i); 
		                                    }
		                                    mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
		                                    mSurveyQuestionCursorAdapter.notifyDataSetChanged();	                    		        
		                                    dismissDialog(id);
	                                    }
	                    		    }
	                    		},
	                    		onNegativeButtonClick,
	                    		selectedIndex
	                    );
	
	                } else {
	                    // Multi-select: each toggle writes only to mTempSelection. The factory is
	                    // updated on OK, or on Submit for polls.
	                    answerDialogBuilder = prepareMultipleChoiceDialog(
	                    		L.getString(L.LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION, getString(R.string.LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION)),
	                    		questionSelectionBundle.getStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES),
	                    		mTempSelection, 
	                    		new DialogInterface.OnMultiChoiceClickListener() {
	                    		    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
	                    		        mTempSelection.set(whichButton, isChecked);
	
	                    		    }
	                    		},
	                    		onPositiveButtonClick,
	                    		onNegativeButtonClick
	                    );
	               }
	               
	               // For polls, a Submit button takes the positive slot. In the multi-choice
	               // builder it replaces the OK listener, so the Submit handler does the copy-back
	               // itself.
	               if(isPoll){
	                   answerDialogBuilder.setPositiveButton(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialogInterface, int which) {
	                           int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
	                           ArrayList<QPSurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
	                           ArrayList<QPSurveyAnswer> aBucket = surveyAnswers[questionPosition];
	                           for (int i = 0; i < surveyAnswers[questionPosition].size(); i++) {
	                               surveyAnswers[questionPosition].get(i).selected = mTempSelection.get(i); 
	                           }
	                           mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;                           
	                           mSurveyQuestionCursorAdapter.notifyDataSetChanged();
	                           
	                           // Looks for at least one selected answer. An entry that throws
	                           // while being read counts as unselected.
	                           boolean answerChosen = false;
	                           for(int i = 0; i < aBucket.size(); i ++){
	                               try{
	                                   if(aBucket.get(i).selected){
	                                       answerChosen = true;
	                                   }
	                               }catch(Exception e){
	                                   //answer wasn't choosen if exception
	                               }
	                           }
	                           // Something chosen sends this one question; otherwise only the
	                           // toast is shown and nothing is sent.
	                           if(answerChosen){
	                               mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
	                               dismissDialog(id);
	                               runOnUiThread(confirmPollSubmit(questionPosition)); 
	                           }else{
	                               runOnUiThread(invalidPollSubmission);
	                           }
	                           
	                       }
	                   });
	               }
	               dialog = answerDialogBuilder.create();
                }
                break;
            }
        }

        return dialog;
    }

    /**
     * Toast telling the user a poll question needs an answer. It is run when a poll is submitted
     * with no choice or blank text.
     */
    private Runnable invalidPollSubmission = new Runnable() {
    	@Override
		public void run(){
	        TextUtility.showToast(SurveyDetailsActivity.this, L.getString(L.ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE, 
		        getString(R.string.Survey_pollQuestionMustHaveAnswer)));
		}
    };
    
    /**
     * The four submit dialogs get the default preparation. Answer dialogs are cached per position
     * after creation, so mTempSelection is rebuilt from the factory on each reshow.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id){
            case DIALOG_SUBMIT_PROGRESS:
            case DIALOG_SUBMIT_SUCCESSFUL:
            case DIALOG_SUBMIT_INCOMPLETE_WARNING:
            case DIALOG_SUBMIT_FAIL:
                super.onPrepareDialog(id, dialog);
                break;

            default:
                initTempSelection();
        }
    }
    
    /**
     * Wraps a single-question send so that it can be handed to runOnUiThread.
     */
    private Runnable confirmPollSubmit(final int questionPosition) {
        return new Runnable() {
		    @Override
		    public void run() {
				submitSurvey(questionPosition);
			}
        };
    }    
    
    /**
     * A negative position builds the whole survey from the adapter's cursor; if prepareSurvey
     * throws, the incomplete warning is shown and nothing is sent. Any other position moves the
     * cursor to that row, stores the question for the callback and builds a single-question poll
     * body. Polls are sent at once; surveys first ask for confirmation.
     */
    public void submitSurvey(int questionPosition) {
    	
    	ArrayList<ArrayList<String>> _body = null;
        if (questionPosition < 0) {
            try {
                _body = mFactory.prepareSurvey(mSurveyQuestionCursorAdapter.getCursor());
            } catch (Exception e1) {
                showDialog(DIALOG_SUBMIT_INCOMPLETE_WARNING);
            } 
        } else {

            Cursor c = mSurveyQuestionCursorAdapter.getCursor();
            // Remembered here because updateUICallback needs this question's id to record the
            // completed poll.
            mCurrentPollSurveyQuestion = mSurveyQuestionDAO.init(c, questionPosition);
            _body = mFactory.preparePoll(mCurrentPollSurveyQuestion, questionPosition);
        }

        if(_body!=null){
            // Copied into a final local so the confirmation listener can capture it.
            final ArrayList<ArrayList<String>> body = _body;
            if(isPoll){         
                showDialog(DIALOG_SUBMIT_PROGRESS);
                ((QPPollsComponent) qpComponent).submitPoll(updateUICallback(), mSurveySession.getSurveySessionId(), body, null);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(SurveyDetailsActivity.this);
                builder.setMessage(L.getString(L.ALERT_CONFIRM_SUBMIT_SURVEY, getString(R.string.Survey_readyToSubmitMessage)))
                .setCancelable(false)
                .setTitle(L.getString(L.LABEL_CONFIRM, getString(R.string.Confirm)))
                .setPositiveButton(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, final int id) {
                        
                        showDialog(DIALOG_SUBMIT_PROGRESS);
                        ((QPSurveysComponent) qpComponent).submitSurvey(updateUICallback(), mSurveySession.getSurveySessionId(), body, null);
                    }
                }).setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining closes the prompt and sends nothing.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases the last check-box answer, closes the question cursor and invalidates the survey
     * before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (mSurveyAnswer != null) {
            mSurveyAnswer.invalidate();
        }
        
        if (mCursor != null) {
        	mCursor.close();
        }
        
        if (mSurvey != null) {
            mSurvey.invalidate();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for survey callback broadcasts only while the activity is started; onStop
        // removes the same receiver.
        IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        registerReceiver(getSurveyCallbackBroadcastReceiver(), filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(getSurveyCallbackBroadcastReceiver());
    }

    /**
     * Parses the cached request parameters as a JSON array and reads the session id from it. Only
     * a broadcast for this activity's session, on a poll, causes a list refresh, which is posted
     * half a second later.
     */
    private BroadcastReceiver getSurveyCallbackBroadcastReceiver() {
        if (mSurveyCallbackBroadcastReceiver == null) {
            mSurveyCallbackBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();
                    // the survey session id is the second cached request parameter
                    String webserviceParams = extras.getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS);
                    JSONArray jsonObject = null;
                    String surveySessionId = null;
                    try {
                        jsonObject = new JSONArray(webserviceParams);
                        surveySessionId = jsonObject.getString(1);
                    }  catch (Exception e) {
                        // If the parameters are missing or unparsable, the broadcast is logged and
                        // ignored.
                        QL.with(this).e("Could not find cached parameters", e);
                        return;
                    }
                    if (SurveyDetailsActivity.this.mDetailObject != null && SurveyDetailsActivity.this.mDetailObject.getObjectId().equals(surveySessionId)) {
                        if (mSurvey != null && !mSurvey.isSurvey()) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getQuestionCursorAdapter() != null) {
                                            getQuestionCursorAdapter().notifyDataSetChanged();
                                        }
                                    }
                                }, 500);
                        }
                    }
                }
            };
        }
        return mSurveyCallbackBroadcastReceiver;
    }

    /**
     * Builds the send callback. done may be called on any thread, so all handling is moved to the
     * UI thread. An exception sets the state to pending and takes its message; otherwise the state
     * is sent. A completion record is written in both cases.
     */
    protected QMCallback<Boolean> updateUICallback() {
        return new QMCallback<Boolean>() {
            // Holds the error message for this callback instance. It stays empty on success, and
            // the final toast chooses its text on that basis.
            String msg = "";
            @Override
            public void done(final Boolean success, final Exception e) {
                runOnUiThread(new Runnable() {
                	
                    @Override
                    public void run() {
                        dismissDialog(DIALOG_SUBMIT_PROGRESS);
                    	
                        QPSurveySession.SURVEY_STATE surveyState = QPSurveySession.SURVEY_STATE.sent;
                        if (e != null) {
                            surveyState = QPSurveySession.SURVEY_STATE.pending;
                            msg = e.getMessage();
                        }
                        
                        try {
                            if(isPoll){
                                // Looks up an existing completed-poll row for this session,
                                // question and attendee so that it can be updated rather than
                                // duplicated. When none exists, the empty result is released and a
                                // new row is created.
                                QPCompletedPoll cp = mCompletedPollDAO.init(
                                        mSurveySession.getSurveySessionId(),
                                        mCurrentPollSurveyQuestion.getSurveyQuestionId(), 
                                        QPUserManagerCore.sharedUserManager().getUserAttendeeId());
                                
                                if(!cp.exists()){ 
                                    cp.invalidate();
                                    cp = mCompletedPollDAO.init();
                                }
                                
                                cp.setSurveySessionId(mSurveySession.getSurveySessionId());
                                cp.setSurveyQuestionId(mCurrentPollSurveyQuestion.getSurveyQuestionId());
                                // The completed-poll id is taken from the current time in
                                // milliseconds.
                                cp.setCompletedPollId(DateTimeExtensions.getCurrentTimeMillis());
                                
                                cp.setAttendeeId(QPUserManagerCore.sharedUserManager().getUserAttendeeId());
                                cp.setState(surveyState.name());
                                cp.save();
                                cp.invalidate();
                                
                                runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                                    }
                                });
                                reportAnalyticsWithName(QPPollsComponent.getComponentName(), "sent:secondary", mCurrentPollSurveyQuestion.getSurveyQuestionId());
                            
                                // Cleared so that a later callback cannot reuse this question.
                                mCurrentPollSurveyQuestion = null;
                            }else{									
                                // Surveys always create a new completed-survey row, with its id
                                // taken from the current time in milliseconds.
                                QPCompletedSurvey cs = mCompletedSurveyDAO.init();
                                cs.setCompletedSurveyId(DateTimeExtensions.getCurrentTimeMillis());
                                cs.setSurveySessionId(mSurveySession.getSurveySessionId());
                                cs.setAttendeeId(QPUserManagerCore.sharedUserManager().getUserAttendeeId());
                                cs.setState(surveyState.name());
                                cs.save();
                                reportAnalyticsWithName(QPSurveysComponent.getComponentName(), "sent:primary", getAnalyticsParams());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        
                        final String message = msg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(message)) {
                                    if(isPoll){
                                        TextUtility.showToast(SurveyDetailsActivity.this, L.getString(L.LABEL_POLL_COMPLETE, getString(R.string.LABEL_POLL_COMPLETE)));
                                    }else{
                                        TextUtility.showToast(SurveyDetailsActivity.this, L.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.LABEL_SURVEY_COMPLETE)));
                                    }
                                } else {
                                    Resources res = getResources();
                                    // A non-empty message is used both as a string resource name
                                    // and as the localization key passed to L.valueOf.
                                    int id = res.getIdentifier(message, "string", mContext.getPackageName());
                                    TextUtility.showToast(SurveyDetailsActivity.this, L.getString(L.valueOf(message), getString(id)));
                                }
                    
                                // Game points are submitted whether the send ended as sent or
                                // pending.
                                submitGamePoints();
                    
                                if (isPoll) {
                                    //force redrawing of list after survey or poll submission
                                    mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        };
    }
    
    /**
     * Runs only when a gamification component is registered, and picks one activity in priority
     * order. A quiz activity whose reference value equals this session id comes first. Next is the
     * all-surveys activity, if it exists. Last is an activity linked to this session through a
     * game-survey link. Every object looked up is invalidated afterwards.
     */
    private void submitGamePoints() {
        if(qpQuickEvent.getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName())) {
            QPGamificationComponent comp = (QPGamificationComponent) this.qpQuickEvent.getQPComponentsByName().get(QPGamificationComponent.getComponentName());
            GameActivityDAO gameActivityDAO = comp.getGameActivityDAO();
            QPGameActivity quizActivity = gameActivityDAO.init(GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.quiz.toString(), true);
            QPGameActivity surveyActivity = gameActivityDAO.init(GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.allSurvey.toString(),true);
            String referenceValue = quizActivity.getReferenceValue();
            // The quiz match compares the reference value with the session id, ignoring case.
            if(referenceValue.equalsIgnoreCase(((QPSurveySession)this.mDetailObject).getSurveySessionId())) {
                comp.submitGameActivity(null,GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.quiz.name(),this.mDetailObject.getObjectId());
            } else if(surveyActivity.exists()) {
                comp.submitGameActivity(null,GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.allSurvey.name(),this.mDetailObject.getObjectId());
            } else {
                GameSurveyLinkDAO gameSurveyLinkDAO = comp.getGameSurveyLinkDAO();
                QPGameSurveyLink link = gameSurveyLinkDAO.init(((QPSurveySession)this.mDetailObject).getSurveySessionId(),true);
                if(link.exists()) {
                    QPGameActivity activity = gameActivityDAO.init(link.getGameActivityId());
                    if(activity.exists()) {
                        comp.submitGameActivity(null, activity.getGameActivityId(),((QPSurveySession)this.mDetailObject).getSurveySessionId());
                    }
                    activity.invalidate();
                }
                link.invalidate();
            }
            
            quizActivity.invalidate();
            surveyActivity.invalidate();

        }
    }

    @Override
    protected void styleViews() {

    }
    
	/**
	 * Returns the number of rows in the question cursor held by mQuestionCursorAdapter.
	 */
	public int getSurveyQuestionsCount() {
		return mQuestionCursorAdapter.getCursor().getCount();
	
	}

	public SurveyQuestionRowCursorAdapter getQuestionCursorAdapter() {
		return mQuestionCursorAdapter;
	}

    /**
     * Multi-choice builder with no initial checks: the null checked array starts every item
     * unchecked.
     */
    protected AlertDialog.Builder prepareMultipleChoiceDialog(String title, String[] selections,
        DialogInterface.OnMultiChoiceClickListener onItemClick, DialogInterface.OnClickListener onPositiveButtonClick, DialogInterface.OnClickListener onNegativeButtonClick) { 
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveyDetailsActivity.this);
            dialogBuilder.setTitle(title)
            .setMultiChoiceItems(selections, null, onItemClick)
            .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), onPositiveButtonClick)
            .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), onNegativeButtonClick);
        return dialogBuilder;
    }
    
    /**
     * Converts the Boolean list to the primitive array that the builder needs. The list must have
     * one entry per selection title.
     */
    protected AlertDialog.Builder prepareMultipleChoiceDialog(String title, String[] selections, ArrayList<Boolean> choices,
            DialogInterface.OnMultiChoiceClickListener onItemClick, DialogInterface.OnClickListener onPositiveButtonClick, DialogInterface.OnClickListener onNegativeButtonClick) { 
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveyDetailsActivity.this);
        boolean[] choicesArray = new boolean[choices.size()];
        for(int i = 0; i < choices.size(); i++){
            choicesArray[i] = choices.get(i);
        }
        dialogBuilder.setTitle(title)
        .setMultiChoiceItems(selections, choicesArray, onItemClick)
        .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), onPositiveButtonClick)
        .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), onNegativeButtonClick);
        return dialogBuilder;
    }
    
    /**
     * Single-choice builder with no item preselected (-1). Items are labelled from the cursor's
     * "title" column.
     */
    protected AlertDialog.Builder prepareSingleChoiceDialog(String title, Cursor cursor, 
        DialogInterface.OnClickListener onItemClick, DialogInterface.OnClickListener onNegativeButtonClick) {    
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveyDetailsActivity.this);
            dialogBuilder.setTitle(title)
            .setSingleChoiceItems(cursor, -1, "title", onItemClick)
            .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), onNegativeButtonClick);
        return dialogBuilder;
    }
    
    /**
     * Same as the overload above, but preselects selectedIndex; -1 leaves every item unselected.
     */
    protected AlertDialog.Builder prepareSingleChoiceDialog(String title, Cursor cursor, 
        DialogInterface.OnClickListener onItemClick, DialogInterface.OnClickListener onNegativeButtonClick, int selectedIndex) {    
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveyDetailsActivity.this);
            dialogBuilder.setTitle(title)
            .setSingleChoiceItems(cursor, selectedIndex, "title", onItemClick)
            .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), onNegativeButtonClick);
        return dialogBuilder;
    }

    /**
     * Passes the session's survey id as the only analytics parameter, which is sent with the
     * survey's sent event.
     */
    @Override
    public String[] getAnalyticsParams() {
        String[] params = {mSurveySession.getSurveyId()};
        return params;
    }
}
