/*
 * Robolectric tests that drive the exhibitor screens of one seeded event: the list and its scoped
 * search, the grouped list, an exhibitor's details, its menu and the My Exhibitors list. Each test
 * starts from setUp, which resets the app data and signs in attendee A1, so every test sees the
 * same data and user. The helpers chain together: start builds an activity from a component's
 * intent and lets queued work run; texts reads what is on screen; details opens the list, taps a
 * row and follows the activity that the tap started. The details tests edit one database row or
 * press menu items, then check a freshly built menu or a newly opened list.
 */
package com.dralatix.conference.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.componentcategory.dao.ComponentCategoryDAOImpl;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsFragmentActivity;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.view.search.QMSearchFilterSpinnerView;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    /**
     * The event returned by the reset in setUp; tests look up components by name through it, so it
     * is replaced before each test.
     */
    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        // The reset comes first; the user is then set on the user manager for the test app id, so
        // the signed-in state belongs to the reset data.
        mEvent = AppTestSupport.reset();
        QPUserManagerCore user = QPUserManagerCore.sharedUserManager();
        user.setUserAttendeeId("A1", AppTestSupport.APP_ID);
        user.setUserLoggedIn(true, AppTestSupport.APP_ID);
    }

    /**
     * Builds whichever activity class the intent names, through its full setup lifecycle, then
     * settles so loaded rows are on screen before any texts are read; asSubclass fails if the
     * named class is not an Activity.
     */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    private Activity open(String componentName) throws Exception {
        return start(mEvent.getQPComponentsByName().get(componentName).getMainViewIntent(RuntimeEnvironment.getApplication()));
    }

    static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Types the text into a search screen and lets the filter run. */
    static List<String> search(Activity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.searchEditText)).setText(text);
        StartWalk.settle();
        return texts(search);
    }

    /**
     * Opens the exhibitor list, taps the row with this company text, and returns the activity that
     * the tap started.
     */
    private Activity details(String company) throws Exception {
        Activity list = open("Exhibitors");
        ListRows.tap(list, company);
        return StartWalk.follow(list, false);
    }

    /** The details screen's options menu, made and prepared as the action bar does. */
    private static Menu menu(Activity activity) {
        // The PopupMenu only supplies an empty Menu. Create and then prepare run on a fresh menu
        // at each call, so a later call shows item visibility from the current database state, and
        // the category-link test relies on this.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theListShowsTheExhibitorsAndItsSearchFindsByCompanyOrBooth() throws Exception {
        Activity list = open("Exhibitors");
        assertTrue(texts(list).containsAll(Arrays.asList("NAPA Filters", "NAPA Brakes", "Balkamp")));

        // The search screen is built from the list's own search intent, so it searches the same
        // exhibitors.
        Activity search = start(mEvent.getQPComponentsByName().get("Exhibitors").getSearchIntent(list));
        List<String> found = search(search, "brakes");
        assertTrue(found.toString(), found.contains("NAPA Brakes"));
        assertFalse(found.toString(), found.contains("Balkamp"));
        ((QMSearchFilterSpinnerView) search.findViewById(R.id.scopeSpinner)).setSelection(1);
        found = search(search, "310");
        assertTrue(found.toString(), found.contains("Balkamp"));
        assertFalse(found.toString(), found.contains("NAPA Brakes"));
    }

    @Test
    public void theGroupedListShowsTheGroupsThenTheirExhibitorsAndSearchesWithinTheGroup() throws Exception {
        Activity groups = open("Grouped Exhibitors");
        // The grouped list shows an "All" row next to the categories; tapping a category opens a
        // list holding only that category's exhibitors.
        assertTrue(texts(groups).containsAll(Arrays.asList("All", "Parts", "Supplies")));
        ListRows.tap(groups, "Parts");
        Activity group = StartWalk.follow(groups, false);
        assertTrue(texts(group).containsAll(Arrays.asList("NAPA Filters", "NAPA Brakes")));
        assertFalse(texts(group).contains("Balkamp"));

        // The search intent is built from the group screen, so results stay within that group: an
        // exhibitor outside "Parts" searched by name shows no booth line.
        Activity search = start(mEvent.getQPComponentsByName().get("Grouped Exhibitors").getSearchIntent(group));
        assertTrue(search(search, "Brakes").contains("NAPA Brakes"));
        assertFalse(search(search, "Balkamp").contains("Booth number: 310"));
    }

    @Test
    public void anExhibitorAddedFromItsDetailsIsListedInMyExhibitorsUntilRemoved() throws Exception {
        Activity details = details("NAPA Brakes");
        // The same menu item adds on the first press and removes on the second; each press needs
        // the confirm dialog's positive button and a settle before My Exhibitors is reopened.
        details.onOptionsItemSelected(menu(details).findItem(R.id.add_to_favourite));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        assertTrue(texts(open("My Exhibitors")).containsAll(Arrays.asList("NAPA Filters", "NAPA Brakes")));

        details.onOptionsItemSelected(menu(details).findItem(R.id.add_to_favourite));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        assertFalse(texts(open("My Exhibitors")).contains("NAPA Brakes"));
    }

    @Test
    public void addToMyExhibitorsShowsOnlyWhileMyExhibitorsHasALinkRowForTheUsersCategory() throws Exception {
        Activity details = details("NAPA Brakes");
        assertTrue(menu(details).findItem(R.id.add_to_favourite).isVisible());

        // The user's category is turned into a category type. Deleting the My Exhibitors link row
        // for that type hides the add item on the next menu build of the same open details screen.
        String categoryType = ComponentCategoryDAOImpl.categoryTypeForCategoryId(mEvent.getQPUserManager().getUserCategory());
        QPDatabaseManagerImpl.getInstance(details).getQPDatabase(new QPDBContext(AppTestSupport.APP_ID, "en"), "ConferenceDB")
                .execSQL("DELETE FROM ComponentCategoryLinks WHERE componentId = 'myexhibitors' AND categoryId = '" + categoryType + "'");
        assertFalse(menu(details).findItem(R.id.add_to_favourite).isVisible());
    }

    @Test
    public void detailsShowTheInfoUnlockedDocumentsSurveysAndTheBoothOnTheMap() throws Exception {
        Activity details = details("NAPA Filters");
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("Booth number: 101",
                "Oil, air, fuel and cabin filters. Show specials on filter assortments.", "Filter Show Specials", "NAPA Expo 2015 Feedback")));

        // The map item starts the map screen. Its long "ID" extra is a landmark row id, which the
        // maps component's landmark DAO resolves to object id L1.
        details.onOptionsItemSelected(menu(details).findItem(R.id.map));
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(InteractiveMapDetailsFragmentActivity.class.getName(), map.getComponent().getClassName());
        QPInteractiveMapsComponent maps = (QPInteractiveMapsComponent) mEvent.getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
        assertEquals("L1", maps.getLandmarkDAO().init(map.getLongExtra("ID", 0)).getObjectId());
    }

    @Test
    public void anExhibitorsLockedDocumentIsNotShownOnItsDetails() throws Exception {
        // Only unlocked documents appear on details: another exhibitor's unlocked document is
        // listed in the details test, while this locked one is absent.
        assertFalse(texts(details("NAPA Brakes")).contains("Brake Pad Catalog"));
    }
}

