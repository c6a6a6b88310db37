/*
 * Logs in as A1, opens the Session QA component from its main view intent, taps a session and
 * follows to the question screen, then sends with the send menu item. The checks read the
 * SessionQuestions table on the test server.
 */
package com.dralatix.conference.sessionqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Asking a session's speakers a question, from the sessions that take questions to the conference server. */
@RunWith(RobolectricTestRunner.class)
public class SessionQATest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    /**
     * Builds the activity class named by the component's main view intent, using that intent, and
     * settles before returning.
     */
    private Activity open(String componentName) throws Exception {
        QPComponent component = mEvent.getQPComponentsByName().get(componentName);
        Intent intent = component.getMainViewIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    private Activity askAbout(String session, String question) throws Exception {
        Activity list = open("Session QA");
        ListRows.tap(list, session);
        // The question screen is the one the tap started, picked up through StartWalk.follow.
        Activity ask = StartWalk.follow(list, false);
        ((EditText) ask.findViewById(R.id.questionAndAnswerEditText)).setText(question);
        shadowOf(ask).clickMenuItem(R.id.send);
        StartWalk.settle();
        return ask;
    }

    @Test
    public void questionAskedIsOnTheServer() throws Exception {
        Activity ask = askAbout("Opening Keynote", "Will the slides be shared?");

        // The whole table is compared as JSON text, so it must hold exactly one question, for
        // session E1 from A1, with the text as typed.
        assertEquals("[{\"eventId\":\"E1\",\"attendeeId\":\"A1\",\"comments\":\"Will the slides be shared?\"}]",
                mServer.rows("SELECT eventId, attendeeId, comments FROM SessionQuestions").toString());
        // A question that was sent closes its screen.
        assertTrue(ask.isFinishing());
    }

    @Test
    public void emptyQuestionGetsTheAlertAndIsNotSent() throws Exception {
        // Whitespace alone counts as empty: three spaces bring up the alert and nothing reaches
        // the table.
        Activity ask = askAbout("Opening Keynote", "   ");

        assertEquals(ask.getString(R.string.ALERT_QA_EMPTY_MESSAGE), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(mServer.rows("SELECT * FROM SessionQuestions").isEmpty());
    }

    /** Tapping Send twice before the server answers posts the question once. */
    @Test
    public void sendTappedTwiceSendsTheQuestionOnce() throws Exception {
        Activity list = open("Session QA");
        ListRows.tap(list, "Opening Keynote");
        Activity ask = StartWalk.follow(list, false);
        ((EditText) ask.findViewById(R.id.questionAndAnswerEditText)).setText("Will the slides be shared?");
        shadowOf(ask).clickMenuItem(R.id.send);
        // The second send comes straight after the first with no settle between, so the first post
        // is still unanswered when it is tapped again.
        shadowOf(ask).clickMenuItem(R.id.send);
        StartWalk.settle();

        assertEquals(1, mServer.rows("SELECT * FROM SessionQuestions").size());
    }
}
