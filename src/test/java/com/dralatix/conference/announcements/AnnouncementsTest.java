/*
 * Tests which announcements the announcements list shows to whom: each test takes a fresh event,
 * optionally signs a user in as an attendee, opens the list with ActivityFeedTest.open and checks
 * the texts of all its rows. Targeting by attendee group is checked by comparing what a member and
 * a non-member see.
 */
package com.dralatix.conference.announcements;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.activityfeed.ActivityFeedTest;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    /**
     * A null attendee id leaves the user signed out; otherwise the id and the signed-in flag are
     * set for the app before the screen opens, so its first load already sees them.
     */
    private List<String> announcementsSeenBy(String attendeeId) throws Exception {
        if (attendeeId != null) {
            QPUserManagerCore user = QPUserManagerCore.sharedUserManager();
            user.setUserAttendeeId(attendeeId, AppTestSupport.APP_ID);
            user.setUserLoggedIn(true, AppTestSupport.APP_ID);
        }
        return ActivityFeedTest.rowTexts(ActivityFeedTest.open(mEvent, "announcements"));
    }

    @Test
    public void listShowsTheUntargetedAnnouncementsWhoseTimeHasCome() throws Exception {
        List<String> texts = announcementsSeenBy(null);

        // Both untargeted announcements must be present; either missing fails the test.
        assertTrue(texts.toString(), texts.contains("Keynote moved") && texts.contains("Welcome to NAPA Expo 2015"));
        // targeted at a group and a category, and one scheduled for later
        assertFalse(texts.toString(), texts.contains("Store owners breakfast") || texts.contains("Fleet buyers meetup")
                || texts.contains("Closing reception"));
    }

    @Test
    public void announcementTargetedAtAGroupShowsOnlyToItsMembers() throws Exception {
        // A1 is in the group Store Owners (AG1), A2 is not
        assertTrue(announcementsSeenBy("A1").contains("Store owners breakfast"));
        // The same event read as A2 must leave out the group announcement A1 saw.
        assertFalse(announcementsSeenBy("A2").contains("Store owners breakfast"));
    }
}
