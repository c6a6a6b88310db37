/*
 * Drives the "moreinfo" list screen under Robolectric, with each test opening it through
 * ActivityFeedTest.open on the event returned by AppTestSupport.reset. The first test checks the
 * row texts. It then checks that tapping a row whose component needs a login starts the logon
 * component and carries the tapped position with it. The second test checks that tapping the other
 * row leads, through StartWalk.follow, to a QMWebActivity showing that item's text.
 */
package com.dralatix.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.activityfeed.ActivityFeedTest;
import com.dralatix.qmactivity.QMWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GenericListTest {

    @Test
    public void listShowsItsSubComponentsAndALoginRequiredOneAsksForLoginFirst() throws Exception {
        Activity list = ActivityFeedTest.open(AppTestSupport.reset(), "moreinfo");
        assertEquals(Arrays.asList("Exhibitor Guide", "Members Area"), ActivityFeedTest.rowTexts(list));

        ListView rows = ActivityFeedTest.list(list.getWindow().getDecorView());
        // Position 1 is the second row, "Members Area" in the list asserted above.
        // performItemClick needs a row view, so one is built fresh from the adapter for that
        // position, and 1 is also passed as the id.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

        Intent started = shadowOf(list).getNextStartedActivity();
        // The tapped index travels in the started intent. The default -1 would only appear if the
        // extra were missing, which fails this check.
        assertEquals(1, started.getIntExtra("genericListListItemPositionToRelaunch", -1));
        assertEquals("logon", started.getStringExtra("component_id"));
    }

    @Test
    public void anItemOpensItsOwnPage() throws Exception {
        Activity list = ActivityFeedTest.open(AppTestSupport.reset(), "moreinfo");
        ListRows.tap(list, "Exhibitor Guide");
        Activity page = StartWalk.follow(list, false);
        assertTrue(page instanceof QMWebActivity);
        // The visible texts are joined through the list's toString and matched by substring, so
        // the sentence may sit inside a longer text view.
        assertTrue(StartWalk.visibleTexts(page.getWindow().getDecorView()).toString().contains("Move-in starts September 21"));
    }
}
