/*
 * Runs the like-minded survey on the shared survey detail screen. Opening the screen marks the
 * feature as seen. Its submit callback saves the result locally: either a completed poll for the
 * current question or a completed survey for the session. The state is sent, or pending when the
 * callback gets an exception. On success it sets the user's survey-done flag and shows a
 * completion toast. A survey then closes with RESULT_OK and the intent it was started with, while
 * a poll stays open and refreshes its question list. The back key shows a reminder that the survey
 * can be finished later and otherwise behaves as usual.
 */
package com.dralatix.conference.likeminded.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.polls.QPPollsComponent;
import com.dralatix.conference.polls.model.QPCompletedPoll;
import com.dralatix.conference.surveys.QPSurveysComponent;
import com.dralatix.conference.surveys.model.QPCompletedSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.conference.surveys.view.details.SurveyDetailsActivity;
import com.dralatix.conference.surveys.view.details.SurveyFactory;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Activity that contains Like Minded Survey
 */
public class LikeMindedSurveyDetailsActivity extends SurveyDetailsActivity implements SurveyFactory.SurveyFactoryCallback {

    protected QPUserManagerCore mUserManager;
    protected Intent originalIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent is kept so it can be returned as result data when the survey
        // closes.
        originalIntent = getIntent();
        mUserManager = QPUserManagerCore.sharedUserManager();

        // The seen flag is set as soon as the screen opens, before any answer is sent.
        mUserManager.setUserHasSeenLikeMinded(true, qpQuickEvent.getAppId());
    }

    @Override
    protected QMCallback<Boolean> updateUICallback() {
        QMCallback<Boolean> updateUICallback = new QMCallback<Boolean>() {
            // msg is set only on failure, so an empty msg means success. It lives on the callback
            // object, so a value set by one failed call stays for later calls on the same
            // callback.
            String msg = "";

            @Override
            public void done(Boolean succeeded, Exception exception) {
                // The work is posted to the UI thread because it dismisses a dialog and updates
                // list views and toasts.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog(320);
                        // The state defaults to sent; an exception downgrades it to pending, and
                        // the record is still saved below.
                        QPSurveySession.SURVEY_STATE surveyState = QPSurveySession.SURVEY_STATE.sent;
                        if (exception != null) {
                            // save state as pending
                            surveyState = QPSurveySession.SURVEY_STATE.pending;
                            msg = (String) exception.getMessage();
                        }

                        try {
                            if (isPoll) {
                                // An existing completed-poll record for this session, question and
                                // user is reused and overwritten. If none exists, it is discarded
                                // and a new record is created.
                                QPCompletedPoll cp = (QPCompletedPoll) mCompletedPollDAO.init(mSurveySession.getSurveySessionId(), mCurrentPollSurveyQuestion.getSurveyQuestionId(), QPUserManagerCore.sharedUserManager().getUserAttendeeId());
                                if (!cp.exists()) {
                                    cp.invalidate();
                                    cp = (QPCompletedPoll) mCompletedPollDAO.init();
                                }
                                cp.setSurveySessionId(mSurveySession.getSurveySessionId());
                                cp.setSurveyQuestionId(mCurrentPollSurveyQuestion.getSurveyQuestionId());

                                // The completed-poll id is the current time in milliseconds.
                                long completedPollId = DateTimeExtensions.getCurrentTimeMillis();
                                cp.setCompletedPollId(completedPollId);
                                cp.setAttendeeId(QPUserManagerCore.sharedUserManager().getUserAttendeeId());
                                cp.setState(surveyState.name());
                                cp.save();
                                cp.invalidate();

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                                    }
                                });
                                reportAnalyticsWithName(QPPollsComponent.getComponentName(), "sent:secondary", mCurrentPollSurveyQuestion.getSurveyQuestionId());
                                // The current question is cleared so the next poll answer must set
                                // a new one.
                                mCurrentPollSurveyQuestion = null;
                            } else {
                                // The survey path always creates a new record, without looking up
                                // an earlier one.
                                QPCompletedSurvey cs = (QPCompletedSurvey) mCompletedSurveyDAO.init();
                                cs.setCompletedSurveyId(DateTimeExtensions.getCurrentTimeMillis());
                                cs.setSurveySessionId(mSurveySession.getSurveySessionId());
                                cs.setAttendeeId(mUserManager.getUserAttendeeId());
                                cs.setState(surveyState.name());
                                cs.save();

                                reportAnalyticsWithName(QPSurveysComponent.getComponentName(), "sent:primary", getAnalyticsParams());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The message is copied into a final local so the inner Runnable can read
                        // it.
                        final String message = msg;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(message)) {
                                    // The done flag is set only here on success; the list fragment
                                    // reads it to decide whether to fetch matches.
                                    mUserManager.setUserHasDoneLikeMindedSurvey(true, qpQuickEvent.getAppId());
                                    if (isPoll) {
                                        TextUtility.showToast(LikeMindedSurveyDetailsActivity.this, L.getString(L.LABEL_POLL_COMPLETE, getString(R.string.LABEL_POLL_COMPLETE)));
                                    } else {
                                        TextUtility.showToast(LikeMindedSurveyDetailsActivity.this, L.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.LABEL_SURVEY_COMPLETE)));
                                    }
                                } else {
                                    // The error text serves as both the localization key and its
                                    // fallback.
                                    TextUtility.showToast(LikeMindedSurveyDetailsActivity.this, L.getString(message,message));
                                }
                                if (isPoll) {
                                    mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                                } else {
                                    // The survey path returns RESULT_OK with the original intent
                                    // and closes, whether the submit succeeded or failed.
                                    setResult(RESULT_OK, originalIntent);
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        };
        return updateUICallback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is not blocked: the reminder is shown and the key still goes to the default
            // handling.
            ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_LIKE_MINDED_COMPLETE_SURVEY_LATER, getString(R.string.ALERT_LIKE_MINDED_COMPLETE_SURVEY_LATER)));
        }
        return super.onKeyDown(keyCode, event);
    }

}
