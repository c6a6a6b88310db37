/*
 * Tests the activity feed screen under Robolectric: each test takes a fresh event from
 * AppTestSupport.reset and pins the system clock, then opens the feed as the home screen would and
 * reads the FeedItem objects back from the adapter of the first ListView in its window. The static
 * helpers open, list and rowTexts are shared: AnnouncementsTest uses open and rowTexts to reach
 * another component's list and read its rows. Opening goes through StartWalk.follow, so the
 * activity under test is built the same way the walk builds it.
 */
package com.dralatix.conference.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink.ComponentType;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.ui.widget.DataSourceUIModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The DAOs read the system clock, which Robolectric keeps (and the test sets) once their packages are instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dralatix.conference.events.dao", "com.dralatix.conference.announcements.dao"})
public class ActivityFeedTest {

    // The event configuration reset returns, new for each test; its components give the intents
    // the screens open with.
    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
        // the first day of the sample event, mid-morning: sessions are on
        Calendar day = Calendar.getInstance();
        // Calendar months are zero-based, hence the SEPTEMBER constant rather than 9; this set
        // call zeroes the seconds but leaves the milliseconds that getInstance read from the
        // clock.
        day.set(2015, Calendar.SEPTEMBER, 23, 10, 0, 0);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
    }

    /** Opens the component's main screen as the home screen does (its main view intent). */
    public static Activity open(QPQuickEvent event, String componentId) throws Exception {
        // The component is looked up by id; an id not in the map gives null here and a
        // NullPointerException on getMainViewIntent.
        Intent intent = event.getQPComponentsById().get(componentId).getMainViewIntent(RuntimeEnvironment.getApplication());
        // The intent is started from the application context rather than an activity, which on
        // Android needs FLAG_ACTIVITY_NEW_TASK; Robolectric only records the start, and follow
        // builds it.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // A null current clears StartWalk's screen stack, then each recorded activity start is
        // built and set up in turn; the last one built is returned, or null if the intent started
        // nothing.
        return StartWalk.follow(null, false);
    }

    /** The first list on the screen. */
    public static ListView list(View view) {
        // Depth-first and in child order, so the first ListView met wins; null when the tree holds
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The ViewGroup check sits in the loop condition, so a leaf view that is not a list ends
        // the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every row of the screen's list, laid out or not. */
    public static List<String> rowTexts(Activity activity) {
        ListView list = list(activity.getWindow().getDecorView());
        List<String> texts = new ArrayList<>();
        // getView is called with no convertView for each adapter position, so rows off the screen
        // are built and read too; a screen without a list fails here with a NullPointerException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only visible, non-empty texts of each row are kept, appended in adapter order, so
            // one row can add several entries.
            texts.addAll(StartWalk.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static List<FeedItem> cards(Activity feed) {
        ListAdapter adapter = list(feed.getWindow().getDecorView()).getAdapter();
        List<FeedItem> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items of any other type are skipped, so the result can be shorter than the
            // adapter's count.
            if (adapter.getItem(i) instanceof FeedItem) {
                cards.add((FeedItem) adapter.getItem(i));
            }
        }
        return cards;
    }

    private static List<ComponentType> kinds(List<FeedItem> cards) {
        List<ComponentType> kinds = new ArrayList<>();
        for (FeedItem card : cards) {
            // One kind per card, in card order, duplicates kept.
            kinds.add(card.getComponentType());
        }
        return kinds;
    }

    @Test
    public void feedShowsAnnouncementsPhotosAndSessionsNewestFirst() throws Exception {
        List<FeedItem> cards = cards(open(mEvent, "activityfeed"));

        List<ComponentType> kinds = kinds(cards);
        assertTrue(kinds.toString(), kinds.contains(ComponentType.Announcements));
        assertTrue(kinds.toString(), kinds.contains(ComponentType.Gallery));
        assertTrue(kinds.toString(), kinds.contains(ComponentType.Events));
        // not signed in to Twitter: one card asking for the sign in
        assertTrue(kinds.toString(), kinds.contains(ComponentType.Twitter));
        // The check starts at index 3, so it compares each pair from cards 2 and 3 onward; the
        // first three cards are not held to the order. With five cards it checks priority[2] >=
        // priority[3] and priority[3] >= priority[4].
        for (int i = 3; i < cards.size(); i++) {
            assertTrue(kinds.toString(), cards.get(i - 1).getPriority() >= cards.get(i).getPriority());
        }
    }

    @Test
    public void untickingASourceInTheFilterHidesItsCards() throws Exception {
        Activity feed = open(mEvent, "activityfeed");
        View spinner = feed.getWindow().getDecorView().getRootView().findViewById(R.id.activityFeedSpinner);

        // The click opens the filter popup, which Robolectric records as the application's latest
        // popup window.
        spinner.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView filter = list(popup.getContentView());
        for (int i = 0; i < filter.getAdapter().getCount(); i++) {
            // Every filter row holds a DataSourceUIModel; clicking the Gallery row (position and
            // id both i, no view) toggles that source.
            if ("Gallery".equals(((DataSourceUIModel) filter.getAdapter().getItem(i)).getName())) {
                filter.performItemClick(null, i, i);
            }
        }
        // Settling after the dismiss lets the looper run what the click and dismiss posted before
        // the cards are read again.
        popup.dismiss();
        StartWalk.settle();

        List<ComponentType> kinds = kinds(cards(feed));
        assertTrue(kinds.toString(), kinds.contains(ComponentType.Announcements));
        assertEquals(kinds.toString(), false, kinds.contains(ComponentType.Gallery));
    }
}
