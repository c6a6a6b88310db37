package com.dralatix.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.dralatix.AppTestSupport;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.events.view.EventsViewPagerActivity;
import com.dralatix.conference.venues.view.details.VenueDetailsMapActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** Speakers, sponsors, info booths, articles, videos, tracks and venues: lists, details and search, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit intent has no component and
        // fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts and resumes the activity; settle then lets its loads finish
        // before the screen is read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    /** Opens the component's screen as its home-screen icon does. */
    private Activity open(String componentName) throws Exception {
        // A component name the event does not configure gives null here and fails the test.
        return start(mEvent.getQPComponentsByName().get(componentName).getMainViewIntent(RuntimeEnvironment.getApplication()));
    }

    private static Activity tap(Activity list, String text) throws Exception {
        ListRows.tap(list, text);
        // Returns the screen the tap started, or the list itself if nothing was started.
        return StartWalk.follow(list, false);
    }

    /** Opens the component's search from its list and types the text. */
    private Activity search(String componentName, String text) throws Exception {
        // The search intent is built from the opened list activity and started as a screen of its
        // own.
        Activity search = start(mEvent.getQPComponentsByName().get(componentName).getSearchIntent(open(componentName)));
        ((EditText) search.findViewById(R.id.searchEditText)).setText(text);
        // Lets the typed text filter the results before they are read.
        StartWalk.settle();
        return search;
    }

    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The HTML the first web view under the view was given. */
    private static String webContent(View view) {
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // Prefers HTML given with a base URL and falls back to plain loadData. A web view
            // given neither fails here.
            return data != null ? data.data : shadowOf((WebView) view).getLastLoadData().data;
        }
        // Searches depth-first in child order and returns the first web view's content; returns
        // null when no web view has any.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String content = webContent(((ViewGroup) view).getChildAt(i));
            if (content != null) {
                return content;
            }
        }
        return null;
    }

    @Test
    public void speakersListDetailsWithSessionsAndBioAndSearchByName() throws Exception {
        Activity list = open("Speakers");
        List<String> rows = texts(list);
        // retainAll keeps screen order, so this checks that each section letter precedes its
        // speaker. For example, "A" comes before "Dan Askin", which is sorted by surname.
        rows.retainAll(Arrays.asList("A", "B", "M", "Dan Askin", "Kevin Brooks", "Laura Mendez"));
        assertEquals(Arrays.asList("A", "Dan Askin", "B", "Kevin Brooks", "M", "Laura Mendez"), rows);

        Activity details = tap(list, "Laura Mendez");
        assertTrue(texts(details).toString(), texts(details).containsAll(
                Arrays.asList("Laura Mendez", "Director of Training", "NAPA Autotech", "Opening Keynote")));
        // The bio is HTML in a web view, not a text view, so texts() does not show it.
        assertTrue(webContent(details.getWindow().getDecorView()).contains("technician training programs"));

        // "men" matches part of "Mendez" only.
        List<String> found = texts(search("Speakers", "men"));
        assertTrue(found.toString(), found.contains("Laura Mendez"));
        assertFalse(found.toString(), found.contains("Dan Askin") || found.contains("Kevin Brooks"));
    }

    @Test
    public void sponsorsListDetailsAndSearch() throws Exception {
        Activity list = open("Sponsors");
        assertTrue(texts(list).containsAll(Arrays.asList("Genuine Parts Company", "NAPA Filters", "NAPA Batteries")));

        Activity details = tap(list, "NAPA Filters");
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("NAPA Filters", "Mark Ellis", "Sales Director")));
        assertTrue(webContent(details.getWindow().getDecorView()).contains("cabin filters"));

        List<String> found = texts(search("Sponsors", "bat"));
        assertTrue(found.toString(), found.contains("NAPA Batteries"));
        assertFalse(found.toString(), found.contains("NAPA Filters"));
    }

    @Test
    public void infoBoothsListAndDetails() throws Exception {
        Activity list = open("InfoBooths");
        assertTrue(texts(list).containsAll(Arrays.asList("Registration Desk", "Lost and Found", "Shuttle Service")));

        String content = webContent(tap(list, "Lost and Found").getWindow().getDecorView());
        assertTrue(content, content.contains("Items found in the Expo Hall"));
    }

    @Test
    public void articlesListAndDetails() throws Exception {
        Activity list = open("Articles");
        assertTrue(texts(list).containsAll(Arrays.asList("NAPA Expo 2015 opens in Las Vegas", "New training calendar announced")));

        Activity details = tap(list, "New training calendar announced");
        assertTrue(texts(details).toString(), texts(details).contains("New training calendar announced"));
        assertTrue(webContent(details.getWindow().getDecorView()).contains("forty courses"));
    }

    @Test
    public void aVideoPlaysItsAddressAndAYouTubeVideoOpensInTheBrowser() throws Exception {
        Activity list = open("Videos");
        assertTrue(texts(list).containsAll(Arrays.asList("Welcome to NAPA Expo 2015", "Opening Keynote Recap")));

        Activity player = tap(list, "Opening Keynote Recap");
        assertTrue(player instanceof VideoPlayActivity);
        VideoView video = (VideoView) player.findViewById(R.id.VideoView);
        assertEquals("http://media.napaexpo.example/videos/keynote.mp4", shadowOf(video).getVideoURIString());

        ListRows.tap(list, "NAPA AutoCare on YouTube");
        // getNextStartedActivity consumes the intent. The player's start was already taken by
        // follow, so this is the YouTube tap's intent.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/watch?v=napaexpo2015", browser.getDataString());
        // The tap started exactly one activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tracksListOpensTheSessionsOfATrack() throws Exception {
        Activity list = open("Tracks");
        assertTrue(texts(list).containsAll(Arrays.asList("Business", "Technical")));

        Activity sessions = tap(list, "Technical");
        assertTrue(sessions instanceof EventsViewPagerActivity);
        List<String> shown = texts(sessions);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Growing Your AutoCare Center", "Advanced Diagnostics Workshop")));
        // "Opening Keynote" is outside the Technical track, so showing it would mean the sessions
        // are not filtered by track.
        assertFalse(shown.toString(), shown.contains("Opening Keynote"));
    }

    @Test
    public void venuesListDetailsAndTheMapAtTheVenue() throws Exception {
        Activity list = open("Venues");
        assertTrue(texts(list).containsAll(Arrays.asList("Mandalay Bay Convention Center", "Delano Las Vegas")));

        Activity details = tap(list, "Delano Las Vegas");
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("Delano Las Vegas", "3940 Las Vegas Blvd S")));
        assertTrue(webContent(details.getWindow().getDecorView()).contains("The official hotel of the Expo."));

        details.findViewById(R.id.venueMapIB).performClick();
        Activity map = StartWalk.follow(details, false);
        assertTrue(map instanceof VenueDetailsMapActivity);
        MapView mapView = (MapView) map.findViewById(R.id.venueDetailsMapView);
        // E6 values are microdegrees: 36092100 is 36.0921° and -115176400 is -115.1764°.
        assertEquals(36092100, mapView.getMapCenter().getLatitudeE6());
        assertEquals(-115176400, mapView.getMapCenter().getLongitudeE6());
    }

    /** Recreating the Speakers list (e.g. on rotation) shows one list, not a second one stacked over the restored one. */
    @Test
    public void recreatedSpeakersListHasOneListFragment() throws Exception {
        Intent intent = mEvent.getQPComponentsByName().get("Speakers").getMainViewIntent(RuntimeEnvironment.getApplication());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        StartWalk.settle();
        // recreate() destroys the activity and builds it again from its saved state, as a rotation
        // does.
        Activity list = controller.recreate().get();
        StartWalk.settle();

        // Two children would mean the restored list fragment and a newly added one are stacked.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.content)).getChildCount());
    }
}
