/*
 * Runs quick meetings end to end against the test server from ServerTestBase, switching the
 * logged-in attendee with logIn so one user's action can be checked from the other user's screens.
 * Each test starts as A1, and tests that log in as A2 log back in as A1 before checking the
 * organiser's side. Screens are built from the intents the app itself starts, and the checks read
 * visible texts or server rows through mServer. The pager is reopened for every read, so it
 * reflects the server state the step before left.
 */
package com.dralatix.conference.quickmeetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.messaging.MessagingTest;
import com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity;
import com.dralatix.conference.quickmeetings.view.details.QuickMeetingDetailsActivity;
import com.dralatix.conference.quickmeetings.view.details.QuickMeetingResponseDetailsActivity;
import com.dralatix.ita.napaexpo2015.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick meetings of the sample attendees (A1 John Miller, A2 Sarah Chen) through the server: the schedule and meetings
 * pager, a new meeting, and an invitation answered and seen by the organiser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class QuickMeetingsTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    /**
     * Page indexes passed to MessagingTest.pageTexts: 0 is the schedule and 1 is the invitations.
     */
    private static final int SCHEDULE = 0;
    private static final int INVITATIONS = 1;

    /** The texts of one page (SCHEDULE or INVITATIONS) of the screen the home screen's Meetings icon opens. */
    private List<String> page(int page) throws Exception {
        // Opens a new pager on each call rather than reusing one, so a read made after an action
        // sees the state that action left.
        return MessagingTest.pageTexts(MessagingTest.open(mEvent, QPQuickMeetingsComponent.getComponentName()), page);
    }

    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps the list row showing the text and builds the screen it starts. */
    private static Activity tapRow(Activity screen, String text) throws Exception {
        // Starts at the view showing the text and climbs parents until the next parent is the
        // ListView, because the click has to be made on the row view the list holds, not on a
        // nested label.
        View row = StartWalk.findText(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // Position and item id come from the list itself, so performItemClick calls the listener
        // with the same arguments a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The click starts the next screen through the application, so the intent is read from the
        // application's shadow; the class is loaded by name and built with that same intent, so
        // the screen gets the extras the app put in.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        StartWalk.settle();
        return activity;
    }

    @Test
    public void pagerShowsTheScheduleAndTheInvitations() throws Exception {
        Activity pager = MessagingTest.open(mEvent, QPQuickMeetingsComponent.getComponentName());

        assertTrue(texts(pager).contains("My Schedule"));
        assertTrue(texts(pager).contains("Meeting Invitations"));
        assertTrue(MessagingTest.pageTexts(pager, SCHEDULE).contains("Opening Keynote"));
        // Until it is answered, the invitation appears on the invitations page and not in the
        // schedule.
        assertFalse(MessagingTest.pageTexts(pager, SCHEDULE).contains("Filter line review"));
        assertTrue(MessagingTest.pageTexts(pager, INVITATIONS).contains("Filter line review"));
        assertTrue(MessagingTest.pageTexts(pager, INVITATIONS).contains("Booth 101"));
    }

    @Test
    public void aNewMeetingWithAnAttendeeGoesToTheServerAndIntoMySchedule() throws Exception {
        QPAttendeesComponent attendees = (QPAttendeesComponent) mEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        QPQuickMeetingsComponent meetings = (QPQuickMeetingsComponent) mEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        // The form is opened with one invitee: A2's attendee id, as the DAO initialises it, goes
        // in the ID extra.
        Intent intent = meetings.getNewMeetingIntent(RuntimeEnvironment.getApplication(), null)
                .putExtra("ID", attendees.getQPAttendeeDAO().init("A2").getId());
        Activity form = Robolectric.buildActivity(NewQuickMeetingActivity.class, intent).setup().get();
        assertTrue(texts(form).contains("Invitees: Sarah Chen"));
        List<EditText> fields = new ArrayList<>();
        // Fields are filled by index in the depth-first order collectEdits finds them: title,
        // place, date, start time, end time; moving an EditText in the form's layout shifts these
        // indexes.
        collectEdits(form.getWindow().getDecorView(), fields);
        fields.get(0).setText("Catalogue review");
        fields.get(1).setText("Booth 212");
        fields.get(2).setText("2015-09-24");
        fields.get(3).setText("14:00");
        fields.get(4).setText("14:30");
        StartWalk.findText(form.getWindow().getDecorView(), "Send").performClick();
        StartWalk.settle();

        // A sent form finishes itself; the new meeting is then looked up on the server by its
        // title.
        assertTrue(form.isFinishing());
        JSONObject meeting = mServer.rows("SELECT * FROM posted.Meetings WHERE title = 'Catalogue review'").get(0);
        assertEquals("A1", meeting.getString("ownerId"));
        assertEquals("2015-09-24", meeting.getString("meetingDate"));
        // The invitee's link row is matched by the new meeting's id, passed as a query parameter,
        // and must start as Pending.
        assertEquals("Pending", mServer.rows("SELECT * FROM posted.AttendeeMeetingsLinks WHERE meetingId = ? AND attendeeId = 'A2'",
                meeting.getString("meetingId")).get(0).getString("status"));
        assertTrue(page(SCHEDULE).contains("Catalogue review"));
    }

    @Test
    public void anAcceptedInvitationShowsInTheOrganisersResponses() throws Exception {
        QPQuickMeetingsComponent meetings = (QPQuickMeetingsComponent) mEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        ArrayList<String> invitees = new ArrayList<>();
        invitees.add("A2");
        // Creates the meeting directly through the component rather than through the form, with A1
        // as the owner and A2 as the only invitee; the times are passed as strings.
        meetings.createMeeting(null, "Pricing chat", "1443103200", "1443105000", "", "Cafe", "Activated", invitees, "A1", "Attendee", null);
        StartWalk.settle();

        logIn("sarah.chen@example.com", "chen2");
        // As the invitee, the meeting is not in the schedule before it is answered, and tapping it
        // opens the response screen rather than the details screen.
        assertFalse(page(SCHEDULE).contains("Pricing chat"));
        Activity invitation = tapRow(MessagingTest.open(mEvent, QPQuickMeetingsComponent.getComponentName()), "Pricing chat");
        assertTrue(invitation instanceof QuickMeetingResponseDetailsActivity);
        assertTrue(texts(invitation).contains("Invitation from John Miller"));
        StartWalk.findText(invitation.getWindow().getDecorView(), "Accept").performClick();
        StartWalk.settle();
        assertTrue(page(SCHEDULE).contains("Pricing chat"));

        // Back as the organiser, the same title opens the details screen, which must list A2 with
        // the accepted label.
        logIn("john.miller@example.com", "miller1");
        Activity details = tapRow(MessagingTest.open(mEvent, QPQuickMeetingsComponent.getComponentName()), "Pricing chat");
        assertTrue(details instanceof QuickMeetingDetailsActivity);
        assertTrue(texts(details).contains("Sarah Chen"));
        assertTrue(texts(details).contains(details.getString(R.string.LABEL_ACCEPTED)));
        // ownerHasViewedResponse is checked only after the details screen was opened and settled,
        // and must then read 1.
        StartWalk.settle();
        assertEquals("1", mServer.rows("SELECT * FROM posted.AttendeeMeetingsLinks WHERE attendeeId = 'A2' AND status = 'Accepted'")
                .get(0).getString("ownerHasViewedResponse"));
    }

    /** An invitee who acknowledged the meeting's cancellation shows in the organiser's invitee list, marked accepted. */
    @Test
    public void anInviteeWhoAcknowledgedACancellationShowsInTheOrganisersInvitees() throws Exception {
        QPQuickMeetingsComponent meetings = (QPQuickMeetingsComponent) mEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        ArrayList<String> invitees = new ArrayList<>();
        invitees.add("A2");
        meetings.createMeeting(null, "Pricing chat", "1443103200", "1443105000", "", "Cafe", "Activated", invitees, "A1", "Attendee", null);
        StartWalk.settle();
        String meetingId = mServer.rows("SELECT * FROM posted.Meetings WHERE title = 'Pricing chat'").get(0).getString("meetingId");

        logIn("sarah.chen@example.com", "chen2");
        // Sent as A2 directly through the component, with CancelAcknowledged as the response and
        // the server-assigned meeting id.
        meetings.sendMeetingResponse(null, "CancelAcknowledged", "", meetingId, "A2", null);
        StartWalk.settle();

        logIn("john.miller@example.com", "miller1");
        Activity details = tapRow(MessagingTest.open(mEvent, QPQuickMeetingsComponent.getComponentName()), "Pricing chat");
        assertTrue(texts(details).contains("Sarah Chen"));
        // The acknowledging invitee shows with the same accepted label as an accepted invitation.
        assertTrue(texts(details).contains(details.getString(R.string.LABEL_ACCEPTED)));
    }

    /**
     * Walks depth-first in child order, so the list follows the on-screen order of the fields; the
     * children of an EditText are not searched.
     */
    private static void collectEdits(View view, List<EditText> edits) {
        if (view instanceof EditText) {
            edits.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEdits(group.getChildAt(i), edits);
            }
        }
    }
}
