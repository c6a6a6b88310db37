/*
 * Exercises Twitter sign-in, posting and the activity feed as seen in card texts. Sign-in avoids a
 * browser: authorize requests the authorize URL the web view loaded, reads the redirect's Location
 * header, and hands it to the web view client as if the page had navigated there. post opens the
 * Twitter screen and posts through its composer dialog, and pullToRefresh imitates a drag on the
 * feed list. The tests then check what ActivityFeedTest.rowTexts reports.
 */
package com.dralatix.conference.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.ListRows;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.activityfeed.ActivityFeedTest;
import com.dralatix.conference.twitter.view.TwitterOAuthFragment;
import com.dralatix.conference.twitter.view.TwitterPostFragment;
import com.dralatix.conference.twitter.view.details.TwitterDetailFragmentActivity;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Twitter in the activity feed, against the Twitter stand-in (served beside the conference server, starting empty). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class TwitterTest extends ServerTestBase {

    /**
     * Tests find the posted tweet by matching card texts against this exact string.
     */
    private static final String TWEET = "#NAPAExpo2015 Meet us at booth 7";

    /**
     * Signs in from the feed's Twitter card: the user fills in the authorize page the web view shows (its form asks the
     * screen name), which sends the web view on to the app's callback URL.
     */
    private static void signIn(Activity feed, String screenName) throws Exception {
        // The sign-in card is found by its label text from resources, so it has to be showing on
        // the feed.
        ListRows.tap(feed, feed.getString(R.string.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY));
        StartWalk.settle();
        authorize(feed, screenName);
    }

    private static void authorize(Activity activity, String screenName) throws Exception {
        // The OAuth dialog is found by its fragment tag; if it is not showing, dialog returns null
        // and getView throws.
        DialogFragment oauth = dialog(activity, TwitterOAuthFragment.TAG);
        WebView web = (WebView) oauth.getView().findViewById(R.id.qmWebViewWebView);
        // Adds the screen name as the authorize form would, and requests the page directly rather
        // than through the web view.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&screen_name=" + screenName).openConnection();
        // Redirects are not followed, so the response keeps the Location header that points at the
        // app's callback URL.
        page.setInstanceFollowRedirects(false);
        // Passes that callback URL to the web view client; true means the app handled the URL
        // itself instead of letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
        StartWalk.settle();
    }

    /**
     * Casts to FragmentActivity, so callers must pass a support-library activity; the result is
     * null when no fragment has the tag.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Tweets from the Twitter screen's menu, signing in on the way as signInAs when not null; returns the screen. */
    private Activity post(String text, String signInAs) throws Exception {
        Activity twitter = ActivityFeedTest.open(mEvent, "twitter");
        shadowOf(twitter).clickMenuItem(R.id.new_post);
        StartWalk.settle();
        // When signed out, the menu item is expected to show the OAuth dialog before the composer,
        // so authorize has to run before the composer is looked up.
        if (signInAs != null) {
            authorize(twitter, signInAs);
        }
        // The dialog is cast to AlertDialog so its positive button can be clicked; the text box id
        // belongs to the composer's layout.
        AlertDialog composer = (AlertDialog) dialog(twitter, TwitterPostFragment.TAG).getDialog();
        ((EditText) composer.findViewById(R.id.editText)).setText(text);
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartWalk.settle();
        return twitter;
    }

    /** Pulls the feed down as the user does: the data update it starts reloads the cards once it has run. */
    private static void pullToRefresh(Activity feed) throws Exception {
        View list = feed.findViewById(R.id.listView);
        // One down at y=10, twenty moves from y=30 to y=600 in steps of 30, and an up at y=600,
        // all at x=100 with event times rising with y, make a 590-pixel downward drag.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        StartWalk.settle();
        // The update runs only when runStartedServices runs the started service; without this call
        // the cards would not change.
        StartWalk.runStartedServices();
    }

    @Test
    public void signingInFromTheFeedReplacesItsSignInCardUntilSigningOut() throws Exception {
        Activity feed = ActivityFeedTest.open(mEvent, "activityfeed");
        String signInCard = feed.getString(R.string.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY);

        signIn(feed, "jmiller");
        assertFalse(ActivityFeedTest.rowTexts(feed).contains(signInCard));
        assertEquals("jmiller", ((QPTwitterComponent) mEvent.getQPComponentsById().get("twitter")).getScreenName());

        StartWalk.clickMenuItem(ActivityFeedTest.open(mEvent, "twitter"), feed.getString(R.string.BUTTON_LOGOUT));
        StartWalk.settle();
        assertTrue(ActivityFeedTest.rowTexts(feed).contains(signInCard));
    }

    @Test
    public void aPostedTweetShowsInTheFeedAfterRefresh() throws Exception {
        Activity feed = ActivityFeedTest.open(mEvent, "activityfeed");
        signIn(feed, "jmiller");

        post(TWEET, null);
        // Checked before refreshing to show that posting alone does not change the feed.
        assertFalse(ActivityFeedTest.rowTexts(feed).contains(TWEET));
        pullToRefresh(feed);

        List<String> texts = ActivityFeedTest.rowTexts(feed);
        assertTrue(texts.toString(), texts.contains(TWEET) && texts.contains("@jmiller"));
    }

    /**
     * A new feed activity is opened after posting, and tapping the tweet's card must start the
     * detail activity showing the tweet and its author.
     */
    @Test
    public void aTweetInTheFeedOpensItsDetails() throws Exception {
        signIn(ActivityFeedTest.open(mEvent, "activityfeed"), "jmiller");
        post(TWEET, null);

        Activity feed = ActivityFeedTest.open(mEvent, "activityfeed");
        ListRows.tap(feed, TWEET);
        Activity details = StartWalk.follow(feed, false);

        assertEquals(TwitterDetailFragmentActivity.class, details.getClass());
        List<String> texts = StartWalk.visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(TWEET) && texts.contains("@jmiller"));
    }

    @Test
    public void refreshListsEachTweetOnceNewestFirst() throws Exception {
        signIn(ActivityFeedTest.open(mEvent, "activityfeed"), "jmiller");
        String second = "#NAPAExpo2015 Second";
        post(TWEET, null);
        Activity twitter = post(second, null);

        StartWalk.clickMenuItem(twitter, twitter.getString(R.string.LABEL_REFRESH));
        StartWalk.settle();
        List<String> texts = ActivityFeedTest.rowTexts(twitter);
        // retainAll drops every other card but keeps duplicates, so equality with the two-item
        // list checks both that each tweet appears once and that the newer one comes first.
        texts.retainAll(Arrays.asList(TWEET, second));
        assertEquals(Arrays.asList(second, TWEET), texts);
    }

    @Test
    public void aTweetAskedForBeforeSigningInIsPostedAfterTheSignIn() throws Exception {
        // Posting while signed out makes post sign in through the OAuth dialog part-way, and the
        // tweet must still show on the Twitter screen.
        Activity twitter = post(TWEET, "jmiller");

        assertTrue(ActivityFeedTest.rowTexts(twitter).contains(TWEET));
    }
}
