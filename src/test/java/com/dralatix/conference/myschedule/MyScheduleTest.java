/*
 * Tests the my schedule component against the test server, logged on as A1 through the logon
 * component before each test. tapMySchedule opens a session's details by its event id and toggles
 * it through the menu item and its confirmation dialog. serverLinks reads A1's link rows for that
 * session from the server, and myScheduleList reads the texts of a freshly opened list screen. The
 * tests check the server's qmActive flag after each toggle, a list that follows rows changed on
 * the server, the toast when the server is stopped, and the failure event posted on the bus when a
 * refresh is refused.
 */
package com.dralatix.conference.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.SessionsTest;
import com.dralatix.conference.events.view.details.EventDetailsMappingTabFragmentActivity;
import com.dralatix.conference.logon.QPLogonComponent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidFailRefreshMyScheduleEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.ita.napaexpo2015.R;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        QPLogonComponent logon = (QPLogonComponent) mEvent.getQPComponentsByName().get(QPLogonComponent.getComponentName());
        // The callback ignores the outcome, and the settle below is what waits for the logon to
        // finish.
        logon.logOn((loggedOn, e) -> { }, "john.miller@example.com", "miller1", true, null);
        StartWalk.settle();
        mEvent.getQPUserManager().setUserLoggedIn(true, "");
    }

    /** The session's details (as its row opens them) with its menu's "my schedule" item tapped and the question confirmed. */
    private Activity tapMySchedule(String eventId) throws Exception {
        QPEventsComponent events = (QPEventsComponent) mEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        // The session's numeric row id is looked up by its eventId field and put under "ID", the
        // key the details screen reads.
        Intent intent = events.getDetailIntent(RuntimeEnvironment.getApplication(), null)
                .putExtra("ID", events.getEventDAO().getEventByField("eventId", eventId).getId());
        Activity details = Robolectric.buildActivity(EventDetailsMappingTabFragmentActivity.class, intent).setup().get();
        shadowOf(details).clickMenuItem(R.id.my_schedule);
        // The same steps add or remove, because the item toggles and its confirmation dialog's
        // positive button is clicked each time.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        return details;
    }

    private List<JSONObject> serverLinks(String eventId) throws Exception {
        // Rows are bound by eventId, and the attendee is fixed as A1 because only A1 logs on here.
        return mServer.rows("SELECT * FROM AttendeeEventLinks WHERE attendeeId = 'A1' AND eventId = ?", eventId);
    }

    private List<String> myScheduleList() throws Exception {
        // The list screen is opened fresh on each call, so it shows what the component holds at
        // that moment.
        Activity list = SessionsTest.openMainView(mEvent.getQPComponentsByName().get(QPMyScheduleComponent.getComponentName()));
        return StartWalk.visibleTexts(list.getWindow().getDecorView());
    }

    @Test
    public void aSessionAddedFromItsDetailsIsOnTheServerAndInTheListAndRemovingItRemovesItFromBoth() throws Exception {
        tapMySchedule("E2");
        // The first tap posts a link with qmActive 1, and the second tap below sets the same row
        // to 0 rather than deleting it, so get(0) still finds it.
        assertEquals(1, serverLinks("E2").get(0).getInt("qmActive"));
        List<String> texts = myScheduleList();
        // Opening Keynote (E1) is in A1's schedule from the sample data and must stay through both
        // taps.
        assertTrue(texts.toString(), texts.contains("Growing Your AutoCare Center") && texts.contains("Opening Keynote"));

        tapMySchedule("E2");
        assertEquals(0, serverLinks("E2").get(0).getInt("qmActive"));
        texts = myScheduleList();
        assertFalse(texts.toString(), texts.contains("Growing Your AutoCare Center"));
        assertTrue(texts.contains("Opening Keynote"));
    }

    @Test
    public void theListRefreshesFromWhatTheServerHolds() throws Exception {
        // Only the server changes here, with a new active link for E5 and the E1 link deactivated,
        // and opening the list must reflect both.
        mServer.getData().execSQL("INSERT INTO AttendeeEventLinks (attendeeEventLinkId, eventId, attendeeId, createdBy, qmActive) VALUES ('E5-A1', 'E5', 'A1', 'admin', 1)");
        mServer.getData().execSQL("UPDATE AttendeeEventLinks SET qmActive = 0 WHERE attendeeEventLinkId = 'E1-A1'");
        List<String> texts = myScheduleList();
        assertTrue(texts.toString(), texts.contains("Marketing Your Store Online"));
        assertFalse(texts.contains("Opening Keynote"));
    }

    @Test
    public void withTheServerUnreachableTheAddFailsWithItsAlertAndTheListStaysAsItWas() throws Exception {
        // With the server stopped, the add request cannot connect.
        mServer.stop();
        Activity details = tapMySchedule("E3");
        assertEquals(details.getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE), ShadowToast.getTextOfLatestToast());
        List<String> texts = myScheduleList();
        assertTrue(texts.toString(), texts.contains("Opening Keynote"));
        // The E3 session was never added, so the list keeps only what it had before.
        assertFalse(texts.contains("Advanced Diagnostics Workshop"));
    }

    @Test
    public void aRefreshTheServerRefusesPostsTheFailure() throws Exception {
        final List<Object> failures = new ArrayList<>();
        // An anonymous object subscribes on the bus as a screen would and records each failure
        // event posted to it.
        Object screen = new Object() {
            @Subscribe
            public void onFail(QPMyScheduleDidFailRefreshMyScheduleEvent event) {
                failures.add(event);
            }
        };
        QPEventBus.getInstance().register(screen);
        // A token the server does not know makes it refuse the refresh.
        mEvent.getQPUserManager().setUserAuthenticationToken("not-a-token", "");
        mEvent.getQPComponentsByName().get(QPMyScheduleComponent.getComponentName()).refresh();
        StartWalk.settle();
        // Unregistering before the assertion keeps this subscriber from receiving events posted by
        // later tests.
        QPEventBus.getInstance().unregister(screen);
        // Exactly one failure event must arrive for the one refresh.
        assertEquals(1, failures.size());
    }
}
