/*
 * Checks the live-poll flow from a session's details for the logged-in sample attendee. The
 * session screen is built from the events component's detail intent for event E1, and its JoinIn
 * button is pressed. The test then follows the started web screen and checks three things: the
 * server recorded a login row for the user, the web view loaded the session's poll page, and the
 * back key raised a leave-confirmation dialog.
 */
package com.dralatix.conference.joinin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.joinin.view.QPJoinInWebActivity;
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

/** A session's live poll: JoinIn logs in to the poll site and opens the session's poll. */
@RunWith(RobolectricTestRunner.class)
public class JoinInTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    private Activity open(String componentName) throws Exception {
        QPComponent component = mEvent.getQPComponentsByName().get(componentName);
        Intent intent = component.getMainViewIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    @Test
    public void livePollOfASessionLogsInAndOpensItsPage() throws Exception {
        QPEventsComponent events = (QPEventsComponent) mEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        // init("E1") loads the event by its event id, and its row id becomes the detail intent's
        // "ID" extra.
        Intent intent = events.getDetailIntent(RuntimeEnvironment.getApplication(), null).putExtra("ID", events.getEventDAO().init("E1").getId());
        Activity session = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartWalk.settle();
        session.findViewById(R.id.eventDetailJoinInButton).performClick();
        Activity joinIn = StartWalk.follow(session, false);
        // A second settle lets the web screen's login call to the server finish before its results
        // are checked.
        StartWalk.settle();

        assertTrue(joinIn instanceof QPJoinInWebActivity);
        // The server's LumiLogins table holds exactly one row, with the user's attendee id and
        // name.
        assertEquals("[{\"qmUserId\":\"A1\",\"firstName\":\"John\",\"lastName\":\"Miller\"}]",
                mServer.rows("SELECT qmUserId, firstName, lastName FROM LumiLogins").toString());
        // The expected page is the server URL, then /lumi/poll/, then the session's poll id LP1.
        assertEquals(mServer.getUrl() + "/lumi/poll/LP1", shadowOf((WebView) joinIn.findViewById(R.id.qmWebViewWebView)).getLastLoadedUrl());
        // On the web screen, Back brings up the leave dialog; the test reads the dialog's texts
        // for the leave message.
        joinIn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartWalk.settle();
        assertTrue(StartWalk.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(joinIn.getString(R.string.ALERT_LUMI_LEAVE_JOININ_MESSAGE)));
    }
}
