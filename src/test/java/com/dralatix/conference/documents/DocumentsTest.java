/*
 * Tests the documents component end to end against the test server; setUp first runs the data
 * update service so each document row carries its server address. The helpers open a screen, find
 * its ListView, tap a row and follow the activity it starts. The tests cover listing and title
 * search, downloading into the DralaTix folder of external storage and comparing the bytes with
 * the server's, and the connection alert when the server is stopped. They also cover the alert
 * when no viewer resolves, adding to and removing from the briefcase, the hidden add item without
 * the briefcase, and naming a spreadsheet file from its MIME type.
 */
package com.dralatix.conference.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.dralatix.AppTestSupport;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.documents.view.search.DocumentsSearchActivity;
import com.dralatix.conference.mydocuments.QPMyDocumentsComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.IOUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** The documents, from the home screen: list and search, details with download and view, the briefcase. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        // the data update the home screen runs: it brings the documents' addresses on the server
        Robolectric.buildService(DatabaseUpdateService.class).create().startCommand(0, 1);
        StartWalk.settle();
    }

    /** Opens a component's screen as its home-screen item does. */
    public static Activity open(String componentName) throws Exception {
        Intent intent = event().getQPComponentsByName().get(componentName).getMainViewIntent(RuntimeEnvironment.getApplication());
        // The class is fixed to QPFragmentActivity rather than read from the intent, so the
        // intent's component does not choose the screen class.
        Activity activity = Robolectric.buildActivity(QPFragmentActivity.class, intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, the starting view
     * included; a tree without one yields null.
     */
    public static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group, so a leaf is never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row showing this text and follows to the screen it opens. */
    public static Activity tapRow(Activity list, String text) throws Exception {
        ListView rows = list(list.getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (StartWalk.findText(rows.getChildAt(i), text) != null) {
                // Child i is only the i-th laid-out row, so adding the first visible position
                // gives the adapter position; for example, child 2 with row 5 first on screen is
                // position 7.
                int position = rows.getFirstVisiblePosition() + i;
                rows.performItemClick(rows.getChildAt(i), position, rows.getItemIdAtPosition(position));
                return StartWalk.follow(list, false);
            }
        }
        // Only rows that are currently laid out are searched, so the message lists their texts.
        throw new AssertionError("No row " + text + " in " + StartWalk.visibleTexts(rows));
    }

    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    private Activity floorPlanDetails() throws Exception {
        return tapRow(open(QPDocumentsComponent.getComponentName()), "Expo Floor Plan");
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        StartWalk.settle();
    }

    private static File downloaded() {
        // The download must leave exactly one file in the folder, so the byte check and the
        // viewer's path both refer to that file.
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "DralaTix").listFiles(File::isFile);
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void listShowsTheDocumentsAndSearchFindsByTitle() throws Exception {
        Activity list = open(QPDocumentsComponent.getComponentName());
        assertTrue(texts(list).containsAll(List.of("Expo Floor Plan", "Keynote Slides", "Diagnostics Workbook")));

        shadowOf(list).clickMenuItem(R.id.search);
        Activity search = StartWalk.follow(list, false);
        assertTrue(search instanceof DocumentsSearchActivity);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("keynote");
        StartWalk.settle();
        ListView results = list(search.getWindow().getDecorView());
        // The lower-case query still matches "Keynote Slides", and it must match only that one of
        // the listed documents.
        assertEquals(1, results.getCount());
        // Results are cursor rows, so the title is read from its column rather than from a view.
        Cursor found = (Cursor) results.getItemAtPosition(0);
        assertEquals("Keynote Slides", found.getString(found.getColumnIndex("title")));
    }

    @Test
    public void downloadedDocumentHoldsTheServersBytesAndOpensInAViewer() throws Exception {
        Activity details = floorPlanDetails();
        assertTrue(texts(details).containsAll(List.of("Expo Floor Plan", "Download")));

        // The same button downloads on the first tap and, once it reads View document, opens the
        // file on the second.
        tap(details, R.id.summaryDetailsButton);

        File file = downloaded();
        // The expected bytes are fetched fresh from the address stored for D1, so the check holds
        // for whatever the server serves.
        String url = documents().getDocumentDAO().init("D1").getDocumentUrl();
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertTrue(texts(details).contains("View document"));

        tap(details, R.id.summaryDetailsButton);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer is given the local file's path, not the server address.
        assertEquals(file.getAbsolutePath(), viewer.getData().getPath());
    }

    @Test
    public void aFailedDownloadShowsTheConnectionAlertAndKeepsNoFile() throws Exception {
        Activity details = floorPlanDetails();
        // The server stops only after the list and details have loaded, so only the download
        // fails.
        mServer.stop();

        tap(details, R.id.summaryDetailsButton);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE), ShadowToast.getTextOfLatestToast());
        // No partial file may remain, and the button must still offer Download.
        assertEquals(0, new File(android.os.Environment.getExternalStorageDirectory(), "DralaTix").listFiles(File::isFile).length);
        assertTrue(texts(details).contains("Download"));
    }

    @Test
    public void withNoViewerAppTheDocumentIsNotOpenedAndTheUserIsTold() throws Exception {
        Activity details = floorPlanDetails();
        tap(details, R.id.summaryDetailsButton);
        // After the first tap has downloaded the file, checkActivities(true) makes Robolectric
        // refuse any intent that no activity resolves, so the second tap's ACTION_VIEW finds no
        // viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        tap(details, R.id.summaryDetailsButton);

        assertEquals("No Application Available to View Document", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDocumentAddedFromItsDetailsIsInTheBriefcaseUntilRemoved() throws Exception {
        Activity details = floorPlanDetails();
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        details.finish();

        Activity briefcase = open(QPMyDocumentsComponent.getComponentName());
        assertTrue(texts(briefcase).contains("Expo Floor Plan"));

        final ListView rows = list(briefcase.getWindow().getDecorView());
        // No long press happens in the test, so the context-menu selection is made by hand with a
        // RoboMenuItem whose menu info names the first row at position 0.
        briefcase.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
            }
        });
        QPMyDocumentsComponent myDocuments = (QPMyDocumentsComponent) event().getQPComponentsByName().get(QPMyDocumentsComponent.getComponentName());
        // The count is read from the component's data, so it does not depend on the list being
        // redrawn.
        assertEquals(0, myDocuments.getListData(briefcase).getCount());
    }

    /** In an event without the briefcase, a document's details open and offer no "add to briefcase". */
    @Test
    public void withoutTheBriefcaseTheDetailsOpenWithoutItsMenuItem() throws Exception {
        // The briefcase is removed from the event's component map before the details screen is
        // built, so that screen sees an event without it.
        event().getQPComponentsByName().remove(QPMyDocumentsComponent.getComponentName());
        Activity details = floorPlanDetails();
        // The PopupMenu only supplies an empty Menu; the options-menu callbacks are called by hand
        // so the item's visibility after onPrepareOptionsMenu can be read.
        Menu menu = new PopupMenu(details, null).getMenu();
        details.onCreateOptionsMenu(menu);
        details.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.add_to_favourite).isVisible());
        assertTrue(texts(details).contains("Expo Floor Plan"));
    }

    /** A downloaded spreadsheet is named .xlsx, and the viewer is handed the file. */
    @Test
    public void aDownloadedSpreadsheetIsNamedXlsxAndOpensWithTheFile() throws Exception {
        String type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        // The name comes from the path and the MIME type alone; no download or server is involved.
        File file = IOUtility.getFileWithPathAndMimeType(new File(RuntimeEnvironment.getApplication().getCacheDir(), "workbook").getPath(), type);
        assertTrue(file.getName(), file.getName().endsWith(".xlsx"));
        Intent viewer = ActivityUtility.getOpenDocumentIntent(file.getPath());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(file.getAbsolutePath(), viewer.getData().getPath());
    }

    private static QPQuickEvent event() {
        // The event is looked up by the test app id on each call rather than kept in a field, so
        // the static helpers can use it too.
        return QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(AppTestSupport.APP_ID);
    }

    private static QPDocumentsComponent documents() {
        return (QPDocumentsComponent) event().getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
    }
}
