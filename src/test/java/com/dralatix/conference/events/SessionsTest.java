/*
 * Checks the sessions and what's-on-now components on the sample event, which is reset before each
 * test. openMainView builds whichever activity a component's main intent names. clickRow climbs
 * from a matching text view to its row in the enclosing AdapterView and clicks it by position. The
 * tests cover the day pager's first page and a session's details with its schedule menu item, a
 * search by part of a title, and the sessions listed at a fixed clock time.
 */
package com.dralatix.conference.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.events.view.details.EventDetailsMappingTabFragmentActivity;
import com.dralatix.conference.events.view.search.EventSearchActivity;
import com.dralatix.conference.whatsonnow.QPWhatsOnNowComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    /** The screen a component's home-screen item opens. */
    public static Activity openMainView(QPComponent component) throws Exception {
        Intent intent = component.getMainViewIntent(RuntimeEnvironment.getApplication());
        // Loading the class named in the intent lets any component's main screen be built, and
        // setup brings it to resumed.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    /** Taps the list row showing the text. */
    public static void clickRow(Activity activity, String text) {
        View row = StartWalk.findText(activity.getWindow().getDecorView(), text);
        // The found text may sit deep inside its row, so parents are climbed until the next parent
        // is the AdapterView and the row is its direct child.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // getPositionForView already gives the adapter position, so no first-visible offset is
        // added.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void dayPagerListsTheFirstDaysSessionsAndARowOpensItsDetailsWithTheScheduleMenu() throws Exception {
        Activity pager = openMainView(mEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName()));
        List<String> texts = texts(pager);
        assertTrue(texts.toString(), texts.contains("Wed, Sep 23") && texts.contains("Thu, Sep 24") && texts.contains("Growing Your AutoCare Center"));
        // Only the first day's page is shown, so a session from the other day must be absent.
        assertFalse(texts.contains("Marketing Your Store Online"));

        clickRow(pager, "Growing Your AutoCare Center");
        // A started activity is only recorded, so the details activity is taken from that record
        // and built by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(EventDetailsMappingTabFragmentActivity.class, next).setup().get();
        StartWalk.settle();
        texts = texts(details);
        assertTrue(texts.toString(), texts.contains("Growing Your AutoCare Center") && texts.contains("Room 101, Mandalay Bay Convention Center"));
        // This passes only if the details screen's menu offers an item with this title.
        assertTrue(StartWalk.clickMenuItem(details, "Add to My Schedule"));
    }

    @Test
    public void searchFindsASessionByPartOfItsTitleOnEitherDay() throws Exception {
        Intent intent = mEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName()).getSearchIntent(RuntimeEnvironment.getApplication());
        // The search screen is built directly from the component's search intent rather than
        // reached through a menu tap.
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("market");
        StartWalk.settle();
        List<String> texts = texts(search);
        assertTrue(texts.toString(), texts.contains("Marketing Your Store Online"));
        assertFalse(texts.contains("Opening Keynote"));
    }

    /** The DAO reads the system clock, which Robolectric keeps (and the test sets) once the DAO's package is instrumented. */
    @Test
    @Config(instrumentedPackages = "com.dralatix.conference.events.dao")
    public void whatsOnNowListsTheSessionsRunningOrStartingWithinTwoHours() throws Exception {
        // Calendar.getInstance uses the default time zone, so the time set is local wall time; the
        // milliseconds are left from the current time.
        Calendar now = Calendar.getInstance();
        now.set(2015, Calendar.SEPTEMBER, 24, 10, 0, 0);
        // This moves Robolectric's clock to ten in the morning, so the two-hour window runs to
        // noon; sessions running then or starting before noon are expected, and the keynote is
        // not.
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        Activity whatsOn = openMainView(mEvent.getQPComponentsByName().get(QPWhatsOnNowComponent.getComponentName()));
        List<String> texts = texts(whatsOn);
        assertTrue(texts.toString(), texts.contains("Marketing Your Store Online") && texts.contains("Expo Hall Open"));
        assertFalse(texts.contains("Opening Keynote"));
    }
}
