/*
 * Game tests run logged in as John Miller, with a camera reported to the package manager before
 * each test. Screens open through ContactExchangeTest.open by component name. Codes go in through
 * enterGameCode or a faked scanner result, and each server reply is checked as the latest toast.
 * Points are read back by pulling the leaderboard down in myPointsAfterRefresh and reading the
 * header score. The leaderboard activity can stay open while another game screen is used, and it
 * is refreshed afterwards.
 */
package com.dralatix.conference.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.contactexchange.ContactExchangeTest;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMGamificationCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The game as the sample user John Miller (A1): the games list, game codes entered or scanned in the QR zone (game codes
 * BOOTH7 15 points and NAPA2015 25 points), the actions other screens report, and the leaderboard with its search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class GamificationTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /**
     * Opens the screen of the game component registered under that name in the logged-in event.
     */
    private Activity openGame(String componentName) throws Exception {
        return ContactExchangeTest.open(mEvent, componentName);
    }

    /**
     * settle runs after the click so the server's reply, shown as a toast, is there before any
     * assert.
     */
    private void enterGameCode(Activity qrZone, String code) throws Exception {
        ((EditText) qrZone.findViewById(R.id.checkInEditText)).setText(code);
        qrZone.findViewById(R.id.checkInButton).performClick();
        StartWalk.settle();
    }

    /** Pulls the leaderboard down to refresh it; the user's total points as its header then shows them. */
    private String myPointsAfterRefresh(Activity leaderboard) throws Exception {
        // A pull gesture is built by hand. It presses at y=10, moves in 30-pixel steps to y=600
        // (20 moves, each event y milliseconds after the press) and lifts at 700 ms, so the list
        // is pulled 590 pixels down, far enough to start a refresh.
        PullToRefreshListView list = (PullToRefreshListView) leaderboard.findViewById(R.id.listView);
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        StartWalk.settle();
        // After settle, the refreshed score row holds the label followed by the user's points.
        return ((android.widget.TextView) leaderboard.findViewById(R.id.rowAttendeeScore)).getText().toString();
    }

    @Test
    public void theGamesListShowsTheLeaderboardAndTheQRZone() throws Exception {
        Activity games = openGame(QPGamificationComponent.getComponentName());

        View root = games.getWindow().getDecorView();
        // Labels are looked up from string resources, so the test does not depend on the app's
        // language.
        assertNotNull(StartWalk.findText(root, games.getString(R.string.LABEL_LEADERBOARD)));
        assertNotNull(StartWalk.findText(root, games.getString(R.string.LABEL_GAME_QR_ZONE)));
    }

    @Test
    public void aGameCodeEnteredRaisesMyPointsOnTheLeaderboardAfterRefresh() throws Exception {
        Activity leaderboard = openGame(QPGameLeaderboardComponent.getComponentName());
        // The expected text is the label plus a space and the points, so "<label> 0" before the
        // code and "<label> 15" after it.
        String points = leaderboard.getString(R.string.LABEL_GAME_TOTAL_POINTS) + " ";
        assertEquals(points + "0", myPointsAfterRefresh(leaderboard));

        // The QR zone opens on top while the leaderboard instance from above is kept, and that
        // instance is then refreshed again.
        enterGameCode(openGame(QPGameQRZoneComponent.getComponentName()), "BOOTH7");

        assertEquals("You earned 15 points. Your total is 15 points.", ShadowToast.getTextOfLatestToast());
        assertEquals(points + "15", myPointsAfterRefresh(leaderboard));
    }

    @Test
    public void aQRZoneScannedRaisesMyPointsOnTheLeaderboard() throws Exception {
        Activity qrZone = openGame(QPGameQRZoneComponent.getComponentName());

        qrZone.findViewById(R.id.qrCodeScanButton).performClick();
        // The scan button starts the scanner for a result, and the test answers it with
        // SCAN_RESULT "NAPA2015", the code worth 25 points.
        ShadowActivity.IntentForResult scanner = shadowOf(qrZone).getNextStartedActivityForResult();
        shadowOf(qrZone).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NAPA2015"));
        StartWalk.settle();

        assertEquals("You earned 25 points. Your total is 25 points.", ShadowToast.getTextOfLatestToast());
        Activity leaderboard = openGame(QPGameLeaderboardComponent.getComponentName());
        assertEquals(leaderboard.getString(R.string.LABEL_GAME_TOTAL_POINTS) + " 25", myPointsAfterRefresh(leaderboard));
    }

    /** A leaderboard refresh that fails, on the server or offline, ends the pull to refresh; the server's failure says so. */
    @Test
    public void aFailedLeaderboardRefreshEnds() throws Exception {
        Activity leaderboard = openGame(QPGameLeaderboardComponent.getComponentName());
        PullToRefreshListView list = (PullToRefreshListView) leaderboard.findViewById(R.id.listView);
        // With the server stopped, the refresh fails on the server side and shows
        // ALERT_ERROR_MESSAGE. Clearing both network types then makes the device look offline, and
        // only the end of the pull is checked there.
        mServer.stop();
        myPointsAfterRefresh(leaderboard);
        assertFalse(list.isRefreshing());
        assertEquals(leaderboard.getString(R.string.ALERT_ERROR_MESSAGE), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) leaderboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        myPointsAfterRefresh(leaderboard);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aWrongGameCodeShowsTheServersAlert() throws Exception {
        enterGameCode(openGame(QPGameQRZoneComponent.getComponentName()), "WRONG1");

        assertEquals("Invalid game code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGameCodeScoresOnceThenTheLimitAlertShows() throws Exception {
        Activity qrZone = openGame(QPGameQRZoneComponent.getComponentName());
        enterGameCode(qrZone, "BOOTH7");

        // The lowercase "booth7", entered after "BOOTH7", is expected to count as the same code
        // and gets the limit alert instead of points.
        enterGameCode(qrZone, "booth7");

        assertEquals("Your Daily limit / Total limit reached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anActionAnotherScreenReportsScoresItsPoints() throws Exception {
        // The component comes from the event's map of components by name. A one-element array lets
        // the anonymous callback hand its bundle back to the test.
        QPGamificationComponent game = (QPGamificationComponent) mEvent.getQPComponentsByName().get(QPGamificationComponent.getComponentName());
        final Bundle[] answer = new Bundle[1];

        game.submitGameActivity(new QMGamificationCallback<Boolean>() {
            @Override
            public void done(Boolean success, Bundle bundle, Exception e) {
                answer[0] = bundle;
            }
        }, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.mySchedule.name(), "");
        StartWalk.settle();

        // The mySchedule action, sent with an empty second argument, is expected to score 5
        // points.
        assertEquals(5, answer[0].getInt("points"));
    }

    @Test
    public void theLeaderboardSearchFindsAnAttendeeByName() throws Exception {
        FragmentActivity leaderboard = (FragmentActivity) openGame(QPGameLeaderboardComponent.getComponentName());
        // Selecting the search item adds the fragment tagged "SearchLeaderboardFragment", and
        // settle lets it create its view before that view is looked up.
        leaderboard.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        StartWalk.settle();
        View search = leaderboard.getSupportFragmentManager().findFragmentByTag("SearchLeaderboardFragment").getView();

        ((EditText) search.findViewById(R.id.leaderboardEditText)).setText("Chen");
        search.findViewById(R.id.leaderboardSearchButton).performClick();
        StartWalk.settle();

        // Searching "Chen" must list Sarah Chen and leave out the logged-in John Miller.
        assertNotNull(StartWalk.findText(search, "Sarah Chen"));
        assertNull(StartWalk.findText(search, "John Miller"));
    }
}
