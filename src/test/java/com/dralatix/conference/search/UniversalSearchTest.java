/*
 * Opens the search and about screens by name through ActivityFeedTest.open on a freshly reset
 * event, then types text or picks filters and reads back the list rows or the HTML handed to the
 * WebView.
 */
package com.dralatix.conference.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.activityfeed.ActivityFeedTest;
import com.dralatix.core.view.search.QMSearchFilterSpinnerView;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The search and the web page components of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UniversalSearchTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        // Each test gets a new event from AppTestSupport.reset, kept in mEvent for opening
        // screens.
        mEvent = AppTestSupport.reset();
    }

    @Test
    public void searchForAWordListsTheMatchingSessions() throws Exception {
        Activity search = ActivityFeedTest.open(mEvent, "search");

        ((EditText) search.findViewById(R.id.searchEditText)).setText("Diagnostics");
        StartWalk.settle();

        List<String> rows = ActivityFeedTest.rowTexts(search);
        // The whole row list is the failure message, so a miss shows what was found instead.
        assertTrue(rows.toString(), rows.contains("Advanced Diagnostics Workshop"));
        assertTrue(rows.toString(), !rows.contains("Opening Keynote"));
    }

    @Test
    public void aWordIsFoundAsASpeakerASessionAndAnExhibitorUnderTheirFilters() throws Exception {
        Activity search = ActivityFeedTest.open(mEvent, "search");
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Care");
        QMSearchFilterSpinnerView filters = (QMSearchFilterSpinnerView) search.findViewById(R.id.scopeSpinner);

        List<String> sessions = resultsUnder(search, filters, "Sessions");
        assertTrue(sessions.toString(), sessions.contains("Growing Your AutoCare Center") && !sessions.contains("Opening Keynote"));
        assertTrue(resultsUnder(search, filters, "Speakers").contains("Kevin Brooks"));
        assertTrue(resultsUnder(search, filters, "Exhibitors").contains("Balkamp"));
    }

    private static List<String> resultsUnder(Activity search, QMSearchFilterSpinnerView filters, String header) throws Exception {
        // Finds the filter by the text of its adapter item, not by position, so reordering the
        // filters does not break the tests; selecting it and settling yields that filter's rows,
        // and a missing header fails with its name.
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if (header.equals(filters.getAdapter().getItem(i).toString())) {
                filters.setSelection(i);
                StartWalk.settle();
                return ActivityFeedTest.rowTexts(search);
            }
        }
        throw new AssertionError("no filter " + header);
    }

    @Test
    public void htmlPageComponentShowsItsPageFromTheEventsLiterals() throws Exception {
        Activity page = ActivityFeedTest.open(mEvent, "about");

        WebView webView = find(page.getWindow().getDecorView());
        // The page is loaded with loadDataWithBaseURL, so its HTML is read from the shadow's
        // record of the last such call, not from a URL.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("About NAPA Expo 2015"));
    }

    /**
     * Searches the view tree depth-first and returns the first WebView in child order, or null
     * when there is none.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
