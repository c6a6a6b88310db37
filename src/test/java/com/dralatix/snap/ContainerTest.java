/*
 * Exercises the multi-event container screen, SnapMainFragmentActivity, against the local server
 * from ServerTestBase. It covers searching for events, entering an event ID, downloading a
 * password-locked event, opening it and deleting it. setUp turns the container on through a system
 * property, resets the app and starts ApplicationStart as a first start. It then builds the main
 * activity from the intent that start sent for a result; tearDown clears the property again.
 * Private helpers tap through dialogs found by fragment tag, calling StartWalk.settle after each
 * step. The assertions read My events, the SnapAppDB rows and the summit's application XML and
 * ConferenceDB files.
 */
package com.dralatix.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.dralatix.AppTestSupport;
import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.ApplicationStartTest;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPDatabaseFileManager;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The container (the globals' containerEnabled turned on): find, download, open and delete the server's second event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class ContainerTest extends ServerTestBase {

    /**
     * App id of the second event the server offers; SUMMIT16 is the event ID typed to find it.
     */
    private static final String SUMMIT = "napasummit2016";

    private ActivityController<ApplicationStart> mStart;
    /**
     * Kept so that ApplicationStart can later be handed the main activity's result for this same
     * request intent.
     */
    private ShadowActivity.IntentForResult mToMain;
    private SnapMainFragmentActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Set before the reset and the start activity that follow; tearDown clears it again after
        // each test.
        System.setProperty(QMGlobalsXMLParser.CONTAINER_ENABLED_PROPERTY, "true");
        AppTestSupport.reset();
        mStart = Robolectric.buildActivity(ApplicationStart.class, ApplicationStartTest.firstStart()).setup();
        // ApplicationStart opens the main screen for a result, and that request is taken off its
        // shadow here.
        mToMain = shadowOf(mStart.get()).getNextStartedActivityForResult();
        // Discards the application's next started activity, so later getNextStartedActivity reads,
        // as in the open test, see only what follows.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The main activity is built from the very intent ApplicationStart sent.
        mMain = Robolectric.buildActivity(SnapMainFragmentActivity.class, mToMain.intent).setup().get();
        StartWalk.settle();
    }

    @After
    public void tearDown() {
        System.clearProperty(QMGlobalsXMLParser.CONTAINER_ENABLED_PROPERTY);
    }

    @Test
    public void searchFindsTheEventTheServerOffers() throws Exception {
        List<String> found = search("summit");

        assertTrue(found.toString(), found.contains("NAPA AutoCare Summit 2016"));
        // The current event's own title must not appear for this query.
        assertFalse(found.toString(), found.contains("NAPA Expo 2015"));
    }

    @Test
    public void lockedEventDownloadedWithItsPasswordJoinsMyEventsWithItsFiles() throws Exception {
        // "nashville" is the password the server accepts for the locked event; "vegas" in the next
        // test is rejected.
        download("nashville");

        assertTrue(myEvents().isMySnapEvent(SUMMIT));
        assertTrue(applicationXml().exists());
        assertTrue(conferenceDb().exists());
    }

    @Test
    public void wrongPasswordShowsItsAlertAndDownloadsNothing() throws Exception {
        download("vegas");

        // The rejection shows as a toast, read back through ShadowToast with the LegacyToastShadow
        // from @Config in place.
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertFalse(myEvents().isMySnapEvent(SUMMIT));
    }

    @Test
    public void openingTheDownloadedEventReachesItsOwnHomeScreen() throws Exception {
        download("nashville");

        // Launches the downloaded event through its My events entry; the main activity then sets a
        // result for its caller.
        mMain.onMySnapEventLaunch(myEvents().init(SUMMIT));
        StartWalk.settle();
        // Pausing, handing ApplicationStart the main activity's result code and intent for the
        // original request, and resuming acts out the main screen returning.
        mStart.pause();
        shadowOf(mStart.get()).receiveResult(mToMain.intent, shadowOf(mMain).getResultCode(), shadowOf(mMain).getResultIntent());
        mStart.resume();
        // the chain opens the event's splash (for its result) and then, not waiting, the event's home screen
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checked by class name before the home activity is built from that same intent.
        assertEquals(MainEventActivity.class.getName(), next.getComponent().getClassName());
        MainEventActivity home = Robolectric.buildActivity(MainEventActivity.class, next).setup().get();
        StartWalk.settle();

        // Opening switched the multi-event manager's current event to the summit.
        assertEquals(SUMMIT, QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId());
        List<String> texts = StartWalk.visibleTexts(home.getWindow().getDecorView());
        // The home screen must show the summit's own components: its speakers title is present and
        // no Attendees entry appears.
        assertTrue(texts.toString(), texts.contains("Summit Speakers") && !texts.contains("Attendees"));
    }

    @Test
    public void deletingTheEventRemovesItAndItsFiles() throws Exception {
        download("nashville");

        delete();

        assertFalse(myEvents().isMySnapEvent(SUMMIT));
        assertFalse(applicationXml().exists());
        assertFalse(conferenceDb().exists());
    }

    @Test
    public void wrongEventKeyShowsTheInvalidKeyAlert() throws Exception {
        enterEventId("NOSUCHKEY");

        // The error dialog is found by its fragment tag, snapErrorDialogFrag.
        assertTrue(StartWalk.visibleTexts(dialog("snapErrorDialogFrag")).contains("No event has this event ID. Check it and try again."));
    }

    @Test
    public void lookingTheEventUpTwiceLeavesOneRow() throws Exception {
        enterEventId("SUMMIT16");
        search("summit");

        // Looking the event up by ID and then by search must still leave only one row for the app
        // id in the snap events table.
        assertEquals(1, rows(QPSnapEvent.TABLE_NAME));
    }

    @Test
    public void deletedEventIsShownByItsEventIdAndAddedAgainInItsOneRow() throws Exception {
        download("nashville");
        delete();

        enterEventId("SUMMIT16");
        // After deletion, the ID lookup shows the info dialog, whose download button leads to the
        // lock dialog that unlock fills in.
        dialog(SnapFactory.INFO_TAG).findViewById(R.id.downloadButton).performClick();
        StartWalk.settle();
        unlock("nashville");

        assertTrue(myEvents().isMySnapEvent(SUMMIT));
        // Downloading again reuses the event's single My events row rather than adding a second
        // one.
        assertEquals(1, rows(QPMySnapEvent.TABLE_NAME));
    }

    /** Types the event id (key) in the Event id dialog and taps its find button. */
    private void enterEventId(String key) throws Exception {
        // Tapping the pin layout opens the dialog tagged PIN_TAG.
        mMain.findViewById(R.id.pinLayout).performClick();
        StartWalk.settle();
        ((EditText) dialog(SnapFactory.PIN_TAG).findViewById(R.id.pinEditText)).setText(key);
        dialog(SnapFactory.PIN_TAG).findViewById(R.id.addEventButton).performClick();
        StartWalk.settle();
    }

    /** Opens the search (the find button) and types the text; the texts the search list shows. */
    private List<String> search(String text) throws Exception {
        // Opens the search screen, types the text and settles so the results fill, then reads the
        // texts from SnapFindEventsFragment's view.
        mMain.onSnapSearchClicked();
        StartWalk.settle();
        ((EditText) mMain.findViewById(R.id.search_editText)).setText(text);
        StartWalk.settle();
        return StartWalk.visibleTexts(findFragment(SnapFindEventsFragment.class).getView());
    }

    /** Finds the event, taps its download button (the event is locked) and enters the password. */
    private void download(String password) throws Exception {
        search("summit");
        // Starts the summit's download directly on the main activity with an empty second
        // argument; because the event is locked, the LOCK_TAG dialog appears after settling.
        mMain.downloadSnapEvent(SUMMIT, "");
        StartWalk.settle();
        unlock(password);
    }

    /** Enters the password in the locked event's dialog; the download runs. */
    private void unlock(String password) throws Exception {
        ((EditText) dialog(SnapFactory.LOCK_TAG).findViewById(R.id.passwordEditText)).setText(password);
        dialog(SnapFactory.LOCK_TAG).findViewById(R.id.unlockButton).performClick();
        StartWalk.settle();
        // The download runs in started services, so they are run explicitly and then settled again
        // so their results reach the screen.
        StartWalk.runStartedServices();
        StartWalk.settle();
    }

    /** Deletes the event from My events (its delete dialog's OK). */
    private void delete() throws Exception {
        // A SnapFactory given only the main activity and the My events DAO, with the remaining
        // arguments null, shows the delete dialog.
        new SnapFactory(mMain, myEvents(), null, null, null).showDeleteEventDialog(SUMMIT);
        StartWalk.settle();
        dialog(SnapFactory.DELETE_TAG).findViewById(R.id.okButton).performClick();
        StartWalk.settle();
    }

    /** The rows of the event in that table of the container's SnapAppDB. */
    private int rows(String table) {
        // Counts the rows in the given table whose app id equals SUMMIT, querying SnapAppDB
        // through My events' database context; the cursor is closed even if counting throws.
        Cursor cursor = new QPDatabaseQuery(myEvents().getDbContext(), "SnapAppDB").setSelect("*").setFrom(table)
                .setWhereClause(QPSnapEvent.AppId, SUMMIT).execute();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private View dialog(String tag) {
        // The DialogFragment under that tag is found in the main activity's support fragment
        // manager, and its view is returned.
        return ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private <T extends Fragment> T findFragment(Class<T> type) {
        // Returns the first fragment of that type; when none matches, the test fails with an
        // AssertionError naming the type.
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private MySnapEventDAO myEvents() {
        return QPMultiEventManagerImpl.getInstance().getMySnapEventDAO();
    }

    private File applicationXml() {
        // Built from a QPContext for SUMMIT rather than the current event, so this is the summit's
        // own AppRoot copy of the application XML.
        return new QPFileManagerCore(RuntimeEnvironment.getApplication()).getFile(new QPContext(SUMMIT),
                QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, QMGlobalsXMLParser.APPLICATION_XML);
    }

    private File conferenceDb() {
        // The summit's English ConferenceDB file, whose presence marks a completed download.
        return new QPDatabaseFileManager(RuntimeEnvironment.getApplication()).getDBFile(new QPDBContext(SUMMIT, "en"), "ConferenceDB");
    }
}
