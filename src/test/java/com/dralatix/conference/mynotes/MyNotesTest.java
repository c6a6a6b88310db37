/*
 * Tests the my notes component without a server. Each test resets the app and marks attendee A1
 * logged in, so the sample notes load. notesListScreen builds the notes list from the component's
 * intent, optionally with the extras a session's details pass, and newNote follows its new-note
 * menu item to the editor. The tests write, save, discard and delete notes, then read a fresh list
 * to check its rows, its section headers and the export share intent. One test stops and restarts
 * a session's list to check that the list shows the new note when it comes back.
 */
package com.dralatix.conference.mynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.documents.DocumentsTest;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.mynotes.view.details.MyNotesDetailsViewActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** My notes, from the home screen: the list and a note's view, writing a note on a session, export. */
@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

    /**
     * One note text is used throughout, so each test can look for it in lists and in the export.
     */
    private static final String NOTE = "Bring the filter catalogue to the workshop.";

    @Before
    public void setUp() {
        // The reset comes first, so the attendee id and login state below are set on the fresh
        // app.
        AppTestSupport.reset();
        // the sample event's user, whose notes the sample data holds
        QPUserManagerCore.sharedUserManager().setUserAttendeeId("A1", AppTestSupport.APP_ID);
        QPUserManagerCore.sharedUserManager().setUserLoggedIn(true, AppTestSupport.APP_ID);
    }

    private static QPQuickEvent event() {
        // Looked up on every call rather than stored, so calls after AppTestSupport.reset get the
        // event as it is then.
        return QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(AppTestSupport.APP_ID);
    }

    /** The notes list as the home screen opens it, or with extras as a session's details open it. */
    private static ActivityController<QPFragmentActivity> notesListScreen(Intent extras) throws InterruptedException {
        Intent intent = event().getQPComponentsByName().get(QPMyNotesComponent.getComponentName()).getMainViewIntent(RuntimeEnvironment.getApplication());
        // Null extras give the plain list, and otherwise the session's extras are merged into the
        // component's own intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The controller is returned rather than just the activity, so a test can drive the list's
        // lifecycle.
        ActivityController<QPFragmentActivity> list = Robolectric.buildActivity(QPFragmentActivity.class, intent).setup();
        StartWalk.settle();
        return list;
    }

    private static Activity notesList(Intent extras) throws InterruptedException {
        return notesListScreen(extras).get();
    }

    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    private static long sessionId(String eventId) {
        // Turns a session's string event id, such as E2, into the numeric row id the notes screens
        // expect under "ID".
        return ((QPEventsComponent) event().getQPComponentsByName().get(QPEventsComponent.getComponentName())).getEventDAO().init(eventId).getId();
    }

    /** The extras a session's details open its notes with. */
    private static Intent fromSession(String eventId) {
        // activity_title is given the event id, and the object type is named from
        // FROM_TYPE.EVENT_TYPE, so a new note is tied to that session.
        return new Intent().putExtra("ID", sessionId(eventId)).putExtra("activity_title", eventId)
                .putExtra("myNotesObjectType", QPMyNotesComponent.FROM_TYPE.EVENT_TYPE.name());
    }

    /** A new note's screen, started from a notes list. */
    private static Activity newNote(Activity notes) throws Exception {
        shadowOf(notes).clickMenuItem(R.id.new_note);
        return StartWalk.follow(notes, false);
    }

    /** A new note's screen, started from the notes of a session as the session's details open them. */
    private static Activity newNoteOnSession(String eventId) throws Exception {
        return newNote(notesList(fromSession(eventId)));
    }

    @Test
    public void theListShowsTheNotesAndANoteOpensWithWhatItIsAbout() throws Exception {
        Activity list = notesList(null);
        assertTrue(texts(list).containsAll(List.of("Pick up the show specials order form.", "Ask about the new training calendar.")));

        Activity view = DocumentsTest.tapRow(list, "Ask about the new training calendar.");

        assertTrue(view instanceof MyNotesDetailsViewActivity);
        assertTrue(texts(view).containsAll(List.of("Opening Keynote", "Ask about the new training calendar.")));
    }

    @Test
    public void aNoteWrittenOnASessionIsListedUnderItsNameAfterARestartAndIsExported() throws Exception {
        Activity edit = newNoteOnSession("E2");
        // The editor shows the session's title, which confirms the extras reached it.
        assertTrue(texts(edit).contains("Growing Your AutoCare Center"));
        ((EditText) edit.findViewById(R.id.myNoteText)).setText(NOTE);
        shadowOf(edit).clickMenuItem(R.id.save);
        // Saving finishes the editor at once, without any settling.
        assertTrue(edit.isFinishing());

        // Resetting between the save and the listing checks that the note survives as stored data,
        // not only in memory.
        AppTestSupport.reset();
        Activity list = notesList(null);
        ListView rows = DocumentsTest.list(list.getWindow().getDecorView());
        List<String> row = StartWalk.visibleTexts(rows.getChildAt(0));
        // The row's texts at index 0 and index 2 are compared, and the text between them is
        // skipped.
        assertEquals(List.of("Growing Your AutoCare Center", NOTE), List.of(row.get(0), row.get(2)));

        shadowOf(list).clickMenuItem(R.id.export);
        // Export starts a chooser, and the share intent it wraps is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a failing check shows the export body, and
        // the session title must be followed by a blank line.
        assertTrue(text, text.contains("Growing Your AutoCare Center\n\n") && text.contains(NOTE));
    }

    @Test
    public void eachSectionOfNotesShowsItsHeaderAboveItsFirstNoteOnly() throws Exception {
        Activity edit = newNoteOnSession("E1");
        ((EditText) edit.findViewById(R.id.myNoteText)).setText(NOTE);
        shadowOf(edit).clickMenuItem(R.id.save);

        // the two notes on the Opening Keynote, then the general one
        ListView rows = DocumentsTest.list(notesList(null).getWindow().getDecorView());
        // Row 0 starts with the section header, row 1 is a second note of the same session and
        // must not repeat it, and row 2 begins the next section.
        assertEquals("Opening Keynote", StartWalk.visibleTexts(rows.getChildAt(0)).get(0));
        assertFalse(StartWalk.visibleTexts(rows.getChildAt(1)).contains("Opening Keynote"));
        assertEquals("General", StartWalk.visibleTexts(rows.getChildAt(2)).get(0));
    }

    @Test
    public void aSessionsNotesListComingBackShowsTheNoteSavedFromIt() throws Exception {
        ActivityController<QPFragmentActivity> sessionNotes = notesListScreen(fromSession("E2"));
        assertFalse(texts(sessionNotes.get()).contains(NOTE));
        Activity edit = newNote(sessionNotes.get());
        // The list is paused and stopped as when the editor covers it, so the restart below goes
        // through the list's return to the foreground.
        sessionNotes.pause().stop();
        ((EditText) edit.findViewById(R.id.myNoteText)).setText(NOTE);
        shadowOf(edit).clickMenuItem(R.id.save);
        StartWalk.settle();

        // Restart and resume bring the list back, and the new note shows only if the list reloads
        // at that point.
        sessionNotes.restart().resume();
        StartWalk.settle();

        assertTrue(texts(sessionNotes.get()).contains(NOTE));
    }

    @Test
    public void leavingUnsavedChangesAsksFirstAndDiscardKeepsNothing() throws Exception {
        Activity edit = newNoteOnSession("E2");
        ((EditText) edit.findViewById(R.id.myNoteText)).setText(NOTE);

        // Back is sent to the editor as a key press, so its unsaved-changes check runs instead of
        // finishing.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(edit.isFinishing());
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE), shadowOf(alert).getMessage().toString());
        // The positive button discards, so the editor finishes and the note is never stored.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        assertTrue(edit.isFinishing());
        assertFalse(texts(notesList(null)).contains(NOTE));
    }

    @Test
    public void aDeletedNoteLeavesTheList() throws Exception {
        Activity view = DocumentsTest.tapRow(notesList(null), "Pick up the show specials order form.");

        // Deleting first asks for confirmation in a dialog, and nothing leaves the list until it
        // is confirmed.
        shadowOf(view).clickMenuItem(R.id.delete);
        StartWalk.settle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartWalk.settle();

        assertTrue(view.isFinishing());
        assertFalse(texts(notesList(null)).contains("Pick up the show specials order form."));
    }
}
