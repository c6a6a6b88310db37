/*
 * Tests the messaging component against the test server, with A1 logged in before each test and
 * the component kept in mMessaging for its DAO and unread count. open builds a component's main
 * screen from its intent, and startNext builds the activity whose intent was queued next. compose
 * chains the two through the box's new-message item to reach the composer. pickRecipient runs the
 * recipient adapter's query directly, write fills subject and body and sends, and pageTexts turns
 * the box's pager to read one folder. The sending tests check the toast, whether the composer
 * finished and the server's posted messages, and one switches login to A2 to read the receiver's
 * inbox.
 */
package com.dralatix.conference.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.messaging.adapter.MessageComposeSendeeAutoCompleterAdapter;
import com.dralatix.conference.messaging.view.MessageComposeFragmentActivity;
import com.dralatix.conference.messaging.view.details.MessageDetailsActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * In-app messages of the sample attendees (A1 John Miller, A2 Sarah Chen) through the server: the message boxes,
 * reading, and composing and sending with its refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class MessagingTest extends ServerTestBase {

    /**
     * Pager indexes of the two folders, passed to pageTexts.
     */
    private static final int INBOX = 0;
    private static final int SENT = 1;

    private QPMessagingComponent mMessaging;

    @Before
    public void setUp() throws Exception {
        // Kept for the whole test so assertions can read its DAO and unread count after the
        // screens have acted.
        mMessaging = (QPMessagingComponent) mEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
        logIn("john.miller@example.com", "miller1");
    }

    /** Opens the component's screen as its home-screen icon does. */
    public static Activity open(QPQuickEvent event, String componentName) throws Exception {
        // The Application serves as Context, and the class is taken by name from the intent's
        // component, so any activity type the component returns gets built.
        Intent intent = event.getQPComponentsByName().get(componentName).getMainViewIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // Settled so the screen's loading has finished before a caller reads it.
        StartWalk.settle();
        return activity;
    }

    private Activity startNext() throws Exception {
        // Each call takes the next intent from Robolectric's queue of started activities and
        // consumes it, so calls must match the starts in order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        StartWalk.settle();
        return activity;
    }

    /** The composer the message box's "new message" item opens. */
    private Activity compose() throws Exception {
        Activity box = open(mEvent, QPMessagingComponent.getComponentName());
        // The item's handler starts the composer, whose intent startNext then picks up from the
        // application.
        shadowOf(box).clickMenuItem(R.id.new_message);
        Activity composer = startNext();
        assertTrue(composer instanceof MessageComposeFragmentActivity);
        return composer;
    }

    /** Types the start of a name in the recipient field and picks the first suggestion, as the drop-down does. */
    private static void pickRecipient(Activity composer, String typed) {
        AutoCompleteTextView to = (AutoCompleteTextView) composer.findViewById(R.id.messageComposeToAutoComplete);
        MessageComposeSendeeAutoCompleterAdapter suggestions = (MessageComposeSendeeAutoCompleterAdapter) to.getAdapter();
        // The adapter's filtering query runs synchronously on the test thread rather than through
        // the drop-down's filter, so the matching rows are available at once.
        Cursor cursor = suggestions.runQueryOnBackgroundThread(typed);
        // Fails if no attendee matches the typed prefix.
        assertTrue(cursor.moveToFirst());
        // convertToString gives the chosen row's text for the field, and the ", " separator after
        // it matches a recipient picked from the drop-down.
        to.setText(suggestions.convertToString(cursor) + ", ");
        cursor.close();
    }

    private static void write(Activity composer, String subject, String body) throws Exception {
        ((EditText) composer.findViewById(R.id.messageComposeSubject)).setText(subject);
        ((EditText) composer.findViewById(R.id.messageComposeBody)).setText(body);
        // Send is a menu item, so it is clicked through the shadow, and settling lets the send
        // request and its toast finish.
        shadowOf(composer).clickMenuItem(R.id.send);
        StartWalk.settle();
    }

    private List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void messageBoxShowsTheInboxWithTheUnreadCountAndTheSentFolder() throws Exception {
        Activity box = open(mEvent, QPMessagingComponent.getComponentName());

        assertTrue(texts(box).contains("Inbox"));
        assertTrue(texts(box).contains("Sent"));
        assertTrue(pageTexts(box, INBOX).contains("Lunch on Thursday?"));
        assertTrue(pageTexts(box, INBOX).contains("Sarah Chen"));
        assertFalse(pageTexts(box, INBOX).contains("Filter quote"));
        // The sample data holds one unread inbox message, and the next test brings the count to
        // zero by opening it.
        assertEquals(1, mMessaging.getNumberOfUnreadMessages());
        assertTrue(pageTexts(box, SENT).contains("Filter quote"));
        assertTrue(pageTexts(box, SENT).contains("Mike Johnson"));
    }

    /** Turns the screen's pager to the page, as its tab does, and returns the page's texts (pages are its children in order). */
    public static List<String> pageTexts(Activity screen, int page) throws Exception {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Setting the current item turns the page, and settling lets the pager lay out the page
        // before its texts are read.
        pager.setCurrentItem(page);
        StartWalk.settle();
        return StartWalk.visibleTexts(pager.getChildAt(page));
    }

    @Test
    public void openingAnInboxMessageMarksItRead() throws Exception {
        Activity box = open(mEvent, QPMessagingComponent.getComponentName());
        View row = StartWalk.findText(box.getWindow().getDecorView(), "Lunch on Thursday?");
        // Climbs from the matching text view to the row that is a direct child of the list,
        // because the click needs that row and its position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView inbox = (ListView) row.getParent();
        int position = inbox.getPositionForView(row);
        // The item id is taken from the list for that position, so the click carries the same id a
        // real tap would.
        inbox.performItemClick(row, position, inbox.getItemIdAtPosition(position));
        Activity details = startNext();

        assertTrue(details instanceof MessageDetailsActivity);
        assertTrue(texts(details).contains("Lunch on Thursday?"));
        // MSG1 is that inbox message's id, and its read flag is read back through the component's
        // DAO.
        assertTrue(mMessaging.getMessageDAO().init("MSG1").getIsRead());
        assertEquals(0, mMessaging.getNumberOfUnreadMessages());
    }

    @Test
    public void aSentMessageIsInTheSentBoxAndUnreadInTheReceiversInbox() throws Exception {
        Activity composer = compose();
        // The prefix Sar matches A2 as the first suggestion.
        pickRecipient(composer, "Sar");
        write(composer, "Booth visit", "Come by booth 101 at ten.");

        assertEquals(composer.getString(R.string.messageSent), ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isFinishing());
        assertTrue(pageTexts(open(mEvent, QPMessagingComponent.getComponentName()), SENT).contains("Booth visit"));

        // Logging in as A2 makes the box load as the receiver, so the same message shows in A2's
        // inbox and counts as unread.
        logIn("sarah.chen@example.com", "chen2");
        Activity box = open(mEvent, QPMessagingComponent.getComponentName());
        assertTrue(pageTexts(box, INBOX).contains("Booth visit"));
        assertTrue(pageTexts(box, INBOX).contains("John Miller"));
        assertEquals(1, mMessaging.getNumberOfUnreadMessages());
    }

    @Test
    public void sendingWithoutARecipientIsRefused() throws Exception {
        Activity composer = compose();
        ((AutoCompleteTextView) composer.findViewById(R.id.messageComposeToAutoComplete)).setText("Nobody");
        write(composer, "Hello", "Hi");

        assertEquals(composer.getString(R.string.recipientEmptyError), ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        // No row with this subject reached the server's posted messages.
        assertTrue(mServer.rows("SELECT * FROM posted.Messages WHERE subject = 'Hello'").isEmpty());
    }

    @Test
    public void sendingWithoutASubjectIsRefused() throws Exception {
        Activity composer = compose();
        pickRecipient(composer, "Sar");
        // A subject of only spaces is refused like an empty one.
        write(composer, "  ", "Hi");

        assertEquals(composer.getString(R.string.subjectEmptyError), ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        // Checked by body, since the subject was blank.
        assertNull(mServer.row("posted.Messages", "body", "Hi"));
    }
}
