/*
 * Checks how the interactive maps are reached: from the maps list, from a landmark search, and
 * from a session's details. The first test starts its own ConferenceServer and walks from the
 * launcher through the home screen. The other two reset the app data and build the screens
 * directly from component intents. next() reads the application's next started activity, checks
 * its class and builds it. The landmark search and session tests instead check the started
 * intent's extras, where mapId names the map and the long "ID" is a landmark row id resolved
 * through the maps component's landmark DAO.
 */
package com.dralatix.conference.interactivemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.SessionsTest;
import com.dralatix.conference.events.view.details.EventDetailsMappingTabFragmentActivity;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsFragmentActivity;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.conference.sessionmapping.view.LandmarkLinksFragmentActivity;
import com.dralatix.conference.sessionmapping.view.search.LandmarkSearchActivity;
import com.dralatix.core.view.map.MapElement;
import com.dralatix.core.view.map.QMapView;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.server.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The class name is asserted before building, so a navigation to the wrong screen fails here
     * with both class names in the message.
     */
    private static Activity next(Class<? extends Activity> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    /** The maps list from the home screen after the start's data update; a map shows its downloaded image and landmarks, a tap on a landmark lists its sessions, and a session tapped there opens its details. */
    @Test
    public void aMapFromTheListShowsItsLandmarksAndALandmarkTappedListsItsSessions() throws Exception {
        // The server is stopped in finally, so it stops even when an assertion fails.
        ConferenceServer server = ConferenceServer.start();
        try {
            Activity home = StartWalk.walkFromLauncher(false);
            StartWalk.findText(home.getWindow().getDecorView(), "Maps").performClick();
            Activity maps = StartWalk.follow(home, false);
            SessionsTest.clickRow(maps, "Expo Hall");
            Activity details = next(InteractiveMapDetailsFragmentActivity.class);
            QMapView map = (QMapView) details.findViewById(R.id.map);
            assertTrue(map.isShown());
            // The map counts as loaded once it is shown with its five landmark regions.
            assertEquals(5, map.getRegions().size());

            MapElement room = map.search("L4");
            // Landmark L4's map coordinates become view pixels, so the touch lands on it at the
            // map's current scale.
            float[] at = map.toViewPixels(room.getOptions().getX(), room.getOptions().getY());
            long time = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart at the same point make a single tap.
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a single tap is confirmed after the double-tap wait
            Activity links = next(LandmarkLinksFragmentActivity.class);
            List<String> texts = StartWalk.visibleTexts(links.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Growing Your AutoCare Center") && texts.contains("Marketing Your Store Online"));

            SessionsTest.clickRow(links, "Marketing Your Store Online");
            assertTrue(StartWalk.visibleTexts(StartWalk.follow(links, false).getWindow().getDecorView()).contains("Marketing Your Store Online"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void landmarkSearchForPartOfAnExhibitorsNameOpensTheMapOnItsBooth() throws Exception {
        QPQuickEvent event = AppTestSupport.reset();
        // The landmark search comes from the session mapping component; "filt" is part of an
        // exhibitor name and is enough to list it.
        Intent intent = event.getQPComponentsByName().get(QPSessionMappingComponent.getComponentName()).getSearchIntent(RuntimeEnvironment.getApplication());
        LandmarkSearchActivity search = Robolectric.buildActivity(LandmarkSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("filt");
        StartWalk.settle();
        SessionsTest.clickRow(search, "NAPA Filters");
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InteractiveMapDetailsFragmentActivity.class.getName(), map.getComponent().getClassName());
        // The "ID" extra defaults to -1 when it is absent, so a missing id cannot resolve to L1.
        assertEquals("MAP1", map.getStringExtra("mapId"));
        assertEquals("L1", ((QPInteractiveMapsComponent) event.getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName()))
                .getLandmarkDAO().init(map.getLongExtra("ID", -1)).getObjectId());
    }

    @Test
    public void aSessionsMapItemOpensTheMapOnItsRoom() throws Exception {
        QPQuickEvent event = AppTestSupport.reset();
        QPEventsComponent events = (QPEventsComponent) event.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        // The detail intent gets the row id of event E3 through its "ID" extra.
        Intent intent = events.getDetailIntent(RuntimeEnvironment.getApplication(), null)
                .putExtra("ID", events.getEventDAO().getEventByField("eventId", "E3").getId());
        EventDetailsMappingTabFragmentActivity details = Robolectric.buildActivity(EventDetailsMappingTabFragmentActivity.class, intent).setup().get();
        // clickMenuItem returns true only when the activity handled the map item.
        assertTrue(shadowOf(details).clickMenuItem(R.id.map));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(map);
        assertEquals("MAP2", map.getStringExtra("mapId"));
        assertEquals("L5", ((QPInteractiveMapsComponent) event.getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName()))
                .getLandmarkDAO().init(map.getLongExtra("ID", -1)).getObjectId());
    }
}
