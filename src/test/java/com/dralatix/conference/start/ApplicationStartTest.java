/*
 * Tests how the app starts: the launcher walk to the home screen, the splash delay, and the steps
 * ApplicationStart chooses among the event login, the welcome video, the like-minded survey and
 * the home screen. Each test begins from the state AppTestSupport.reset returns. Most tests launch
 * ApplicationStart with firstStart, which marks every step as not run. They then read the next
 * started activity or request code through Robolectric shadows.
 */
package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dralatix.AppTestSupport;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.TheStartActivity;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.likeminded.view.details.LikeMindedSurveyDetailsActivity;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /**
     * Keys of the boolean extras, one per start step, that firstStart sets to false.
     */
    private static final String[] STEPS = {"purgeIncompleteQuickEvents", "goToMain", "showSnapEventSplash",
            "showEventLogin", "playSnapIntroVideo", "showLikeMinded", "goToConferenceMain"};

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        // reset returns the event that tests then configure, for example by turning on global
        // login.
        mEvent = AppTestSupport.reset();
    }

    /** ApplicationStart from its first step, none of its steps run yet. */
    public static Intent firstStart() {
        Bundle extras = new Bundle();
        for (String step : STEPS) {
            extras.putBoolean(step, false);
        }
        // Step 0 with every flag false describes a start that has run nothing yet.
        extras.putInt("step", 0);
        return new Intent(RuntimeEnvironment.getApplication(), ApplicationStart.class).putExtras(extras);
    }

    @Test
    public void launcherReachesTheHomeScreenWithTheComponentTitles() throws Exception {
        Activity home = StartWalk.walkFromLauncher(false);

        assertTrue(home instanceof MainEventActivity);
        List<String> texts = StartWalk.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sessions", "Speakers", "Attendees", "Exhibitors", "My Schedule")));
        // the full first icon page has rows of three, no placeholder added to a full row
        ViewGroup page = (ViewGroup) StartWalk.findText(home.getWindow().getDecorView(), "Sessions").getParent().getParent().getParent();
        for (int row = 0; row < page.getChildCount(); row++) {
            // The message counts rows from 1, so a failure names the row that is short.
            assertEquals("row " + (row + 1), 3, ((ViewGroup) page.getChildAt(row)).getChildCount());
        }
    }

    /** The splash screen stays up its five seconds without holding the main thread, then opens the start. */
    @Test
    public void splashScreenWaitsWithoutHoldingTheMainThread() throws Exception {
        ActivityController<TheStartActivity> splash = Robolectric.buildActivity(TheStartActivity.class).setup();
        // settle runs only the work that is due now, so the splash must still be up at this point.
        StartWalk.settle();
        assertFalse(splash.get().isFinishing());

        // idleFor moves the main looper's clock on by five seconds and runs the tasks that fall
        // due, which shows the wait is a posted delay rather than a blocked thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.get().isFinishing());
        assertEquals(ApplicationStart.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingGlobalLoginAsksForTheLoginBeforeTheHomeScreen() {
        mEvent.setGlobalLogin(true);

        // setup runs create through resume, and by then the start has already launched its first
        // step.
        ApplicationStart start = Robolectric.buildActivity(ApplicationStart.class, firstStart()).setup().get();

        ShadowActivity.IntentForResult next = shadowOf(start).getNextStartedActivityForResult();
        // The login is started for a result with the global login request code, and its intent
        // targets the user manager's log-on view.
        assertEquals(ApplicationStart.INTENT_LOGIN_EVENT_GLOBAL_REQUEST, next.requestCode);
        assertEquals(mEvent.getQPUserManager().getLogOnView().getComponent(), next.intent.getComponent());
    }

    @Test
    public void welcomeVideoPlaysOnceAndNotAgainAfterRestart() {
        // With a freshly reset user, the first start launches the video as a plain activity
        // carrying its URI extra.
        ApplicationStart start = Robolectric.buildActivity(ApplicationStart.class, firstStart()).setup().get();
        Intent video = shadowOf(start).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.napaexpo.example/videos/welcome.mp4", video.getStringExtra(QMBundleKeys.VIDEOS_URI));

        // The second start uses the same all-false extras, so skipping the video depends on state
        // kept by the first run, not on the intent.
        start = Robolectric.buildActivity(ApplicationStart.class, firstStart()).setup().get();
        assertEquals(MainEventActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGetsTheLikeMindedStepOnceEvenAfterRecreate() {
        // The user is set as attendee A1, logged in and past the intro video, so no login or video
        // step comes before the survey.
        QPUserManagerCore user = QPUserManagerCore.sharedUserManager();
        user.setUserAttendeeId("A1", AppTestSupport.APP_ID);
        user.setUserLoggedIn(true, AppTestSupport.APP_ID);
        user.setUserHasSeenIntroVideo(true, AppTestSupport.APP_ID);

        ActivityController<ApplicationStart> controller = Robolectric.buildActivity(ApplicationStart.class, firstStart()).setup();
        ShadowActivity.IntentForResult likeMinded = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(ApplicationStart.INTENT_LIKE_MINDED_SURVEY, likeMinded.requestCode);
        assertEquals(LikeMindedSurveyDetailsActivity.class.getName(), likeMinded.intent.getComponent().getClassName());

        // recreated (e.g. turned), the start keeps the steps it ran and goes on to the home screen
        controller.recreate();
        // The shadow of the recreated instance reports the home screen, not a second survey.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainEventActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Back pressed while the welcome video plays closes the video screen. */
    @Test
    public void backWhileTheWelcomeVideoPlaysClosesIt() {
        ApplicationStart start = Robolectric.buildActivity(ApplicationStart.class, firstStart()).setup().get();
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();

        // Both the down and the up event are sent, as a real key press delivers them.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(video.isFinishing());
    }
}
