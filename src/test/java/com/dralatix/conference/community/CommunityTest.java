/*
 * Drives the community and twitter components through the screens that ActivityFeedTest.open
 * builds, reading visible texts with StartWalk. Each activity the app starts is caught on the
 * application's shadow. One test taps rows and checks that a plain link opens the web activity
 * with its component id, while a row that needs a login leads to the user manager's log-on view.
 * The other test leaves the conference server unreachable before asking to post and expects the
 * unavailability toast.
 */
package com.dralatix.conference.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.activityfeed.ActivityFeedTest;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.server.ConferenceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The community links, and Twitter's sign-in card and the alert when Twitter can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    @Test
    public void communityLinkOpensItsPageAndALoginRequiredOneAsksForLoginFirst() throws Exception {
        Activity community = ActivityFeedTest.open(mEvent, "community");
        List<String> texts = StartWalk.visibleTexts(community.getWindow().getDecorView());
        // The visible texts are passed as the failure message, so a missing label shows what was
        // on screen instead.
        assertTrue(texts.toString(), texts.contains("Facebook") && texts.contains("Las Vegas City Guide") && texts.contains("Members Forum"));

        ListRows.tap(community, "Facebook");
        // getNextStartedActivity removes the intent it returns, so the read after the second tap
        // sees only the intent that tap started.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QMWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("community-facebook", page.getStringExtra("component_id"));

        ListRows.tap(community, "Members Forum");
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Comparing target components checks that the forum row led to the log-on screen and not
        // to its own page.
        assertEquals(mEvent.getQPUserManager().getLogOnView().getComponent(), login.getComponent());
    }

    @Test
    public void twitterAsksForTheSignInAndTellsWhenTwitterCannotBeReached() throws Exception {
        Activity twitter = ActivityFeedTest.open(mEvent, "twitter");
        String signIn = twitter.getString(R.string.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY);
        assertTrue(StartWalk.visibleTexts(twitter.getWindow().getDecorView()).contains(signIn));

        // posting needs the sign in, whose request fails while Twitter can't be reached (its stand-in has stopped)
        ConferenceServer.start().stop();
        shadowOf(twitter).clickMenuItem(R.id.new_post);
        // Settling runs the work that the menu tap queued before the latest toast is read.
        StartWalk.settle();
        assertEquals("Twitter is unavailable at the moment. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
