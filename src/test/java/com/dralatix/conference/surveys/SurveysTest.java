/*
 * Drives the survey, poll and like-minded screens as a signed-in attendee and checks what reaches
 * the conference server. Each test opens a component's main screen through open, taps list rows to
 * reach a details activity, and answers questions through the dialogs those rows open. It then
 * submits, and serverAnswers reads the stored rows back as questionId=response strings, so one
 * formatted list can be compared. serverAnswers reads only rows of attendee 'A1', which the
 * assertions expect to hold the answers of the user signed in by setUp.
 */
package com.dralatix.conference.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.likeminded.view.details.LikeMindedSurveyDetailsActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Surveys, polls and the like-minded attendees, from their screens to the conference server and back. */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest extends ServerTestBase {

    /**
     * Runs before every test so answers are sent for a signed-in attendee; logIn, mEvent and
     * mServer are inherited from ServerTestBase.
     */
    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    /**
     * Looks up the component by its display name, so a name absent from the event's map gives null
     * and the next line throws a NullPointerException.
     */
    private Activity open(String componentName) throws Exception {
        QPComponent component = mEvent.getQPComponentsByName().get(componentName);
        Intent intent = component.getMainViewIntent(RuntimeEnvironment.getApplication());
        // Class.forName plus asSubclass lets Robolectric build whichever activity the component's
        // intent targets, and setup() takes it through create, start and resume with that intent
        // attached.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    /** Taps the question and picks the answers of the dialog it opens (by position); returns the dialog. */
    private static AlertDialog answer(Activity survey, String question, int... choices) {
        ListRows.tap(survey, question);
        // The dialog is read as the latest one shown, with no waiting, so the tap must open it at
        // once.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each choice is clicked with its position as both position and id, so passing 0 and 2
        // ticks the first and third items; passing no choices leaves the dialog open with nothing
        // picked.
        for (int choice : choices) {
            dialog.getListView().performItemClick(dialog.getListView(), choice, choice);
        }
        return dialog;
    }

    /**
     * Types free text into the open-question dialog and confirms with its OK button; the view ids
     * belong to that dialog's layout, so if a different dialog opened, findViewById would return
     * null and the cast call would throw.
     */
    private static void answerOpenQuestion(Activity survey, String question, String text) {
        ListRows.tap(survey, question);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commentEditText1)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
    }

    /**
     * Clicks submit, then the positive button of the dialog that opens, and waits so the answers
     * reach the server before the caller queries it.
     */
    private static void submitAndConfirm(Activity survey) throws Exception {
        survey.findViewById(R.id.submitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
    }

    /**
     * Rows are ordered by _id so answers appear in the order they were stored; a multi-choice
     * question gives one row per picked answer, for example [Q3=SA4, Q3=SA6].
     */
    private List<String> serverAnswers(String surveySessionId) throws Exception {
        List<String> answers = new ArrayList<>();
        for (JSONObject row : mServer.rows("SELECT surveyQuestionId, response FROM SurveyResponses WHERE attendeeId = 'A1' AND surveySessionId = ? ORDER BY _id", surveySessionId)) {
            answers.add(row.getString("surveyQuestionId") + "=" + row.getString("response"));
        }
        return answers;
    }

    /**
     * Answers one rating and one open question, submits, then checks the two server rows, that the
     * survey screen finishes, and that the taken survey no longer opens.
     */
    @Test
    public void takenSurveyIsOnTheServerAndCannotBeTakenAgain() throws Exception {
        Activity list = open("Surveys");
        ListRows.tap(list, "Growing Your AutoCare Center");
        Activity survey = StartWalk.follow(list, false);
        answer(survey, "How would you rate the Expo?", 1);
        answerOpenQuestion(survey, "What should we add next year?", "More training rooms");
        submitAndConfirm(survey);

        // Position 1 of the rating question is expected to be stored as response SA2, while the
        // open question stores the typed text itself.
        assertEquals("[Q1=SA2, Q2=More training rooms]", serverAnswers("SS2").toString());
        assertTrue(survey.isFinishing());
        // Tapping the taken survey in a freshly opened list must start no activity, which is seen
        // as a null next started activity.
        list = open("Surveys");
        ListRows.tap(list, "Growing Your AutoCare Center");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Only the first of the two questions is answered, so submitting must show the answer-all
     * warning, send nothing and leave the screen open.
     */
    @Test
    public void surveyWithAnUnansweredQuestionIsNotSent() throws Exception {
        Activity list = open("Surveys");
        ListRows.tap(list, "Growing Your AutoCare Center");
        Activity survey = StartWalk.follow(list, false);
        answer(survey, "How would you rate the Expo?", 0);

        // Clicked directly rather than through submitAndConfirm, because no confirmation dialog is
        // expected here.
        survey.findViewById(R.id.submitButton).performClick();
        StartWalk.settle();

        assertEquals(survey.getString(R.string.Survey_answerAllWarning),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(serverAnswers("SS2").isEmpty());
        assertFalse(survey.isFinishing());
    }

    @Test
    public void pollAnswerIsOnTheServerAndTheQuestionIsClosed() throws Exception {
        Activity list = open("Polls");
        ListRows.tap(list, "Opening Keynote");
        Activity poll = StartWalk.follow(list, false);
        // Picks positions 0 and 2 of a multi-choice poll question and confirms with the dialog's
        // positive button; there is no separate submit, so confirming alone must send both
        // answers.
        answer(poll, "Which product lines interest you most?", 0, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();

        assertEquals("[Q3=SA4, Q3=SA6]", serverAnswers("SS3").toString());
        // Keeps the latest dialog, taps the question again and compares by identity: the same
        // object means no new dialog opened for the answered question.
        Dialog last = ShadowDialog.getLatestDialog();
        ListRows.tap(poll, "Which product lines interest you most?");
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    @Test
    public void likeMindedListShowsTheAttendeesWhoAnsweredAlike() throws Exception {
        Activity likeMinded = open("Like Minded");
        // Opening the component starts the survey activity by itself, with no row tapped.
        Activity survey = StartWalk.follow(likeMinded, false);
        assertTrue(survey instanceof LikeMindedSurveyDetailsActivity);
        answer(survey, "What is your main line of business?", 0);
        // The second question is multi-choice, so positions 0 and 1 are both picked before its
        // positive button confirms them, giving two server rows for one question.
        answer(survey, "Which topics interest you?", 0, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        submitAndConfirm(survey);
        assertEquals("[Q4=SA7, Q5=SA10, Q5=SA11]", serverAnswers("SS4").toString());

        // Reopens the screen after submitting; two attendees must be listed, one before the other,
        // and a third must be left out. Each message carries the whole text list so a failure
        // shows what was visible.
        List<String> texts = StartWalk.visibleTexts(open("Like Minded").getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Mike Johnson") && texts.contains("Sarah Chen"));
        assertFalse(texts.toString(), texts.contains("Emily Davis"));
        assertTrue(texts.toString(), texts.indexOf("Mike Johnson") < texts.indexOf("Sarah Chen"));
    }
}
