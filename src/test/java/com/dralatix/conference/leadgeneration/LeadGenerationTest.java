/*
 * Exercises the lead generation component against the test server, with the user logged in before
 * each test. Scanning and manual entry reuse ContactExchangeTest's open, scan and enter helpers,
 * passed the lead generation component's name. The notes test builds the notes activity directly
 * from the component's intent. Each test checks the toast shown and, where data is written, the
 * row posted to the server.
 */
package com.dralatix.conference.leadgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.contactexchange.ContactExchangeTest;
import com.dralatix.conference.leadgeneration.view.details.LeadGenerationNotesActivity;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Lead generation as the sample user (A1, whose sample lead is Mike Johnson, A3): a scanned visitor joins the leads,
 * here and on the server; a lead's note is saved to the server; a visitor already a lead shows the duplicate alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class LeadGenerationTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        // Logging in as A1 first is why the lead ids below end in A1.
        logIn("john.miller@example.com", "miller1");
    }

    @Test
    public void scanningAVisitorsCodeAddsTheLeadHereAndOnTheServer() throws Exception {
        Activity screen = ContactExchangeTest.open(mEvent, QPLeadGenerationComponent.getComponentName());

        // Code 1004 resolves to attendee A4, so the posted lead id joins visitor and owner: A4
        // followed by A1 gives A4A1.
        ContactExchangeTest.scan(screen, "1004");

        // The expected text is the resource string with its {0} placeholder replaced by the
        // visitor's name, so the check follows the string resource rather than fixed wording.
        assertEquals(screen.getString(R.string.LABEL_LEAD_GENERATED).replace("{0}", "Emily Davis"), ShadowToast.getTextOfLatestToast());
        assertNotNull(StartWalk.findText(screen.getWindow().getDecorView(), "Emily Davis"));
        assertNotNull(mServer.row("posted.MyLeadGenerations", "myLeadGenerationId", "A4A1"));
    }

    @Test
    public void aLeadsNoteIsSavedOnTheServer() throws Exception {
        QPLeadGenerationComponent leads = (QPLeadGenerationComponent) mEvent.getQPComponentsByName().get(QPLeadGenerationComponent.getComponentName());
        // activeRecordObjectID selects the existing lead A3A1, whose note is edited.
        Intent intent = leads.getEditNotesIntent(RuntimeEnvironment.getApplication()).putExtra("activeRecordObjectID", "A3A1");
        LeadGenerationNotesActivity notes = Robolectric.buildActivity(LeadGenerationNotesActivity.class, intent).setup().get();

        ((EditText) notes.findViewById(R.id.leadGenerationNoteEditText)).setText("Call back on Monday");
        notes.findViewById(R.id.leadGenerationNoteSaveButton).performClick();
        StartWalk.settle();

        // Saving finishes the screen, and the note must then appear on the server's posted row for
        // the same lead id.
        assertTrue(notes.isFinishing());
        assertEquals("Call back on Monday", mServer.row("posted.MyLeadGenerations", "myLeadGenerationId", "A3A1").getString("note"));
    }

    @Test
    public void aVisitorAlreadyALeadShowsTheDuplicateAlert() throws Exception {
        // Code 1003 belongs to A3, who is already A1's lead from the sample data, so entering it
        // by hand yields the duplicate toast instead of a new lead.
        ContactExchangeTest.enter(ContactExchangeTest.open(mEvent, QPLeadGenerationComponent.getComponentName()), "1003");

        assertEquals("Mike Johnson is already one of your leads", ShadowToast.getTextOfLatestToast());
    }
}
