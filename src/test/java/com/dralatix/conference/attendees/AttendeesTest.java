/*
 * Tests the attendee screens: each test takes a fresh event, builds a screen straight from a
 * component's intent (found by name) with start, and checks the visible texts of its window. Taps
 * on list rows go through ListRows.tap, and the screen the tap started is picked up with
 * StartWalk.follow; search screens come from the component's search intent and filter after their
 * text box is filled and the looper settles. The favourites test signs in as an attendee first and
 * confirms each change in its dialog, then reopens the details to see the stored state.
 */
package com.dralatix.conference.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.attendees.view.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.attendees.view.search.AttendeeSearchActivity;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.view.search.QMSearchFilterSpinnerView;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.configuration.event.QPListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The attendee list and its search, the grouped list, and an attendee's details with privacy and My Attendees. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    /**
     * A fresh event from reset for each test, so changes made to its configuration in one test do
     * not carry into the next.
     */
    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    /** Starts the intent's activity and lets its list load. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name its component; asSubclass throws a ClassCastException if that class
        // is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through its start to a resumed state; it is built outside
        // StartWalk's screen stack.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Settling lets the list's background load finish and its results reach the views before
        // the caller reads them.
        StartWalk.settle();
        return activity;
    }

    /** Opens the component's screen as its home-screen icon does. */
    private Activity open(String componentName) throws Exception {
        // Unlike ActivityFeedTest.open, the component is found by its name, and an unknown name
        // fails with a NullPointerException.
        return start(mEvent.getQPComponentsByName().get(componentName).getMainViewIntent(RuntimeEnvironment.getApplication()));
    }

    /** Types the text into a search screen and lets the filter run. */
    static List<String> search(Activity search, String text) throws Exception {
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        // The search runs from the text change; the returned texts are the whole window's, so they
        // include the box and labels as well as result rows.
        box.setText(text);
        StartWalk.settle();
        return texts(search);
    }

    static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Each call opens a new Attendees list, taps the named row, and returns the activity the tap
     * started, or the list itself if none was.
     */
    private Activity details(String name) throws Exception {
        Activity list = open("Attendees");
        ListRows.tap(list, name);
        return StartWalk.follow(list, false);
    }

    @Test
    @Config(qualifiers = "h640dp") // a screen tall enough for the four attendees under their letters
    public void theListShowsTheAttendeesAndItsSearchFindsByCompany() throws Exception {
        Activity list = open("Attendees");
        assertTrue(texts(list).containsAll(Arrays.asList("Sarah Chen", "Emily Davis", "Mike Johnson", "John Miller")));

        // The search screen is built from the list's own search intent, with the list as its
        // context.
        Activity search = start(mEvent.getQPComponentsByName().get("Attendees").getSearchIntent(list));
        ((QMSearchFilterSpinnerView) search.findViewById(R.id.scopeSpinner)).setSelection(AttendeeSearchActivity.SEARCH_COMPANY);
        // With the company scope selected, the text is matched against companies rather than
        // names.
        List<String> found = search(search, "supply");
        assertTrue(found.toString(), found.contains("Mike Johnson"));
        assertFalse(found.toString(), found.contains("John Miller"));
    }

    @Test
    public void theGroupedListShowsEachGroupOnceThenItsAttendeesAndSearchesWithinTheGroup() throws Exception {
        Activity groups = open("Grouped Attendees");
        List<String> texts = texts(groups);
        // Equal first and last indexes mean Store Owners appears at most once; the tap below shows
        // it is there.
        assertEquals(texts.toString(), texts.indexOf("Store Owners"), texts.lastIndexOf("Store Owners"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("All", "AutoCare Centers")));

        ListRows.tap(groups, "Store Owners");
        Activity group = StartWalk.follow(groups, false);
        assertTrue(texts(group).toString(), texts(group).containsAll(Arrays.asList("Mike Johnson", "John Miller")));
        assertFalse(texts(group).contains("Sarah Chen"));
        ListRows.tap(group, "Mike Johnson");
        // The tap in the group list must open the details of that attendee.
        assertTrue(texts(StartWalk.follow(group, false)).contains("Mike Johnson"));

        // A search started from a group's screen only finds members of that group, so Sarah Chen
        // is not found though her name matches.
        Activity search = start(mEvent.getQPComponentsByName().get("Grouped Attendees").getSearchIntent(group));
        assertTrue(search(search, "Johnson").contains("Mike Johnson"));
        assertFalse(search(search, "Chen").contains("Sarah Chen"));
    }

    @Test
    public void detailsShowOnlyTheContactsTheAttendeeAllows() throws Exception {
        List<String> mike = texts(details("Mike Johnson"));
        assertTrue(mike.contains("Mike Johnson"));
        // Neither Mike Johnson's email nor his phone may show.
        assertFalse(mike.toString(), mike.contains("mike.johnson@example.com") || mike.contains("555-0103"));

        List<String> sarah = texts(details("Sarah Chen"));
        // Sarah Chen's email shows while her phone stays hidden, so each contact field is allowed
        // on its own.
        assertTrue(sarah.toString(), sarah.contains("sarah.chen@example.com"));
        assertFalse(sarah.toString(), sarah.contains("555-0102"));
    }

    @Test
    public void anAttendeeAddedToMyAttendeesStaysThereWhenTheScreenIsReopened() throws Exception {
        QPUserManagerCore user = QPUserManagerCore.sharedUserManager();
        // The user is signed in as A1 before any details screen opens.
        user.setUserAttendeeId("A1", AppTestSupport.APP_ID);
        user.setUserLoggedIn(true, AppTestSupport.APP_ID);

        Activity details = details("Sarah Chen");
        assertEquals("Add to My Attendees", favouriteTitle(details));
        // The item is selected on a freshly built menu; the confirmation dialog it opens is then
        // answered with its positive button.
        details.onOptionsItemSelected(menu(details).findItem(R.id.add_to_favourite));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the change be saved before the screen is opened again.
        StartWalk.settle();

        // A new list and details screen are built, so the title below reflects stored state, not
        // the first activity's.
        Activity reopened = details("Sarah Chen");
        assertEquals("Remove from My Attendees", favouriteTitle(reopened));
        reopened.onOptionsItemSelected(menu(reopened).findItem(R.id.add_to_favourite));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        // Removing and reopening once more must bring back the Add title.
        assertEquals("Add to My Attendees", favouriteTitle(details("Sarah Chen")));
    }

    /** Refreshed details still show each of the attendee's rows once. */
    @Test
    public void refreshedDetailsShowEachRowOnce() throws Exception {
        AttendeeDetailsFragmentActivity details = (AttendeeDetailsFragmentActivity) details("Sarah Chen");
        ((QMFragment) details.getSupportFragmentManager().findFragmentById(R.id.content)).refresh();
        StartWalk.settle();
        // After the refresh the email must appear exactly once, so rows added again by the reload
        // would fail here.
        assertEquals(1, Collections.frequency(texts(details), "sarah.chen@example.com"));
    }

    /** With the first name configured hidden, the list's rows show only the last names. */
    @Test
    public void aHiddenFirstNameIsLeftOutOfTheListsRows() throws Exception {
        for (QPListItem field : mEvent.getQPComponentsByName().get("Attendees").getComponentGeneralListItems()) {
            // Only the firstName field is changed, and only on this test's in-memory event, before
            // the list opens.
            if (field.getName().equals("firstName")) {
                field.setField("isVisible", "false");
            }
        }
        List<String> rows = texts(open("Attendees"));
        assertTrue(rows.toString(), rows.contains("Chen"));
        assertFalse(rows.toString(), rows.contains("Sarah Chen"));
    }

    /** The details screen's options menu, made and prepared as the action bar does. */
    private static Menu menu(Activity activity) {
        // The PopupMenu, anchored to no view, only supplies an empty Menu for the activity to
        // fill.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        // Create then prepare, in that order, as the action bar calls them, so anything set while
        // preparing is in the returned menu.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String favouriteTitle(Activity details) {
        // A wrong screen fails here with a clear assertion rather than later when the favourite
        // item is looked up.
        assertTrue(details instanceof AttendeeDetailsFragmentActivity);
        // String.valueOf turns the CharSequence title into a String for assertEquals, giving
        // "null" if there is no title.
        return String.valueOf(menu(details).findItem(R.id.add_to_favourite).getTitle());
    }
}
