/*
 * Each test logs in as A1 against the test server, opens the attendance screen through
 * ContactExchangeTest.open, and feeds it a code with ContactExchangeTest's scan or enter helper.
 * It then checks the latest toast, with LegacyToastShadow installed for the class.
 */
package com.dralatix.conference.sessionattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.contactexchange.ContactExchangeTest;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Session attendance as the sample user (A1, checked in to the Opening Keynote, E1): scanning a session's check-in
 * code records the attendance here and on the server; a session already attended and an unknown code show their alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class SessionAttendanceTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    @Test
    public void scanningASessionsCodeRecordsTheAttendanceHereAndOnTheServer() throws Exception {
        Activity screen = ContactExchangeTest.open(mEvent, QPSessionAttendanceComponent.getComponentName());

        ContactExchangeTest.scan(screen, "GROW15");

        // The expected toast is the checked-in label with its {0} placeholder replaced by the
        // session's title.
        assertEquals(screen.getString(R.string.LABEL_CHECKED_IN).replace("{0}", "Growing Your AutoCare Center"), ShadowToast.getTextOfLatestToast());
        assertNotNull(StartWalk.findText(screen.getWindow().getDecorView(), "Growing Your AutoCare Center"));
        // Besides the toast, the session must show on the screen and a posted attendance row must
        // exist on the server.
        assertNotNull(mServer.row("posted.MySessionAttendances", "mySessionAttendanceId", "E2A1"));
    }

    @Test
    public void aSessionAlreadyAttendedShowsTheDuplicateAlert() throws Exception {
        Activity screen = ContactExchangeTest.open(mEvent, QPSessionAttendanceComponent.getComponentName());

        // KEY15 belongs to the Opening Keynote, which A1 is already checked in to, so it gives the
        // duplicate alert naming that session.
        ContactExchangeTest.enter(screen, "KEY15");

        assertEquals(screen.getString(R.string.ALERT_DUPLICATE_ATTENDANCE_MESSAGE).replace("{0}", "Opening Keynote"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCodeShowsTheInvalidCodeAlert() throws Exception {
        Activity screen = ContactExchangeTest.open(mEvent, QPSessionAttendanceComponent.getComponentName());

        // A code that matches no session gets the plain invalid-code alert, with no session name
        // filled in.
        ContactExchangeTest.enter(screen, "NOPE");

        assertEquals(screen.getString(R.string.ALERT_INVALID_CODE), ShadowToast.getTextOfLatestToast());
    }
}
