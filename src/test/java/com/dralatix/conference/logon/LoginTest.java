/*
 * Tests logging on through the login screen, which ApplicationStart opens for a result when the
 * event's global login is on. startWithGlobalLogin builds ApplicationStart from step 0, and each
 * test takes the login intent it started. logIn builds LoginActivity from that intent, fills both
 * fields and clicks the button. The success test hands the login's result back to ApplicationStart
 * and follows its redirect to the home screen. The failure tests check the alert and the user
 * manager's state, and a last test checks the forgot-password page.
 */
package com.dralatix.conference.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dralatix.AppTestSupport;
import com.dralatix.ServerTestBase;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    /** ApplicationStart from its first step, with the event's global login on. */
    private ActivityController<ApplicationStart> startWithGlobalLogin() {
        // Global login must be on before ApplicationStart is built, because its setup is what
        // starts the login activity that tests later read through getNextStartedActivityForResult.
        mEvent.setGlobalLogin(true);
        Bundle extras = new Bundle();
        // Step 0 starts the redirect chain from its beginning.
        extras.putInt("step", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationStart.class).putExtras(extras);
        return Robolectric.buildActivity(ApplicationStart.class, intent).setup();
    }

    private static LoginActivity logIn(ShadowActivity.IntentForResult login, String user, String password) throws Exception {
        // The login screen is built from the exact intent ApplicationStart started, so it carries
        // the same extras.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) activity.findViewById(R.id.loginUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        activity.findViewById(R.id.loginLoginButton).performClick();
        // Settling lets the login request reach the server and its answer come back before the
        // caller checks the outcome.
        StartWalk.settle();
        return activity;
    }

    @Test
    public void globalLoginWithAnAttendeesCredentialsReachesTheHomeScreen() throws Exception {
        // John Miller (A1) has seen the like-minded survey (the flag is kept per app and attendee) and the welcome video before
        mEvent.getQPUserManager().setUserHasSeenLikeMinded(true, AppTestSupport.APP_ID + "A1");
        // With both flags set for A1, following the chain after login ends on the home screen.
        mEvent.getQPUserManager().setUserHasSeenIntroVideo(true, AppTestSupport.APP_ID + "A1");
        ActivityController<ApplicationStart> start = startWithGlobalLogin();
        ShadowActivity.IntentForResult login = shadowOf(start.get()).getNextStartedActivityForResult();

        LoginActivity activity = logIn(login, "john.miller@example.com", "miller1");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("A1", mEvent.getQPUserManager().getUserAttendeeId());
        // The token the client stored is resolved on the server side, which shows the server
        // issued it for A1.
        assertEquals("A1", com.dralatix.server.LogonMethods.attendeeFor(mServer, mEvent.getQPUserManager().getUserAuthenticationToken()));
        // back on ApplicationStart with the login's result, its redirect chain goes on
        shadowOf(start.get()).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Previously started activities are cleared so that follow below sees only what the
        // resumed ApplicationStart starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The pause and resume take ApplicationStart back to the foreground after its result has
        // been delivered, and only then does the test follow what it starts.
        start.pause().resume();
        Activity home = StartWalk.follow(start.get(), false);
        assertTrue(home instanceof MainEventActivity);
    }

    private static String alertMessage() {
        // Reads the message of the most recent dialog, and the cast assumes that dialog is an
        // AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheIncorrectLoginAlert() throws Exception {
        ActivityController<ApplicationStart> start = startWithGlobalLogin();

        // The password given belongs to another sample attendee, so the user exists but the pair
        // does not match.
        LoginActivity activity = logIn(shadowOf(start.get()).getNextStartedActivityForResult(), "john.miller@example.com", "chen2");

        assertFalse(activity.isFinishing());
        assertFalse(mEvent.getQPUserManager().getUserLoggedIn());
        assertEquals(activity.getString(R.string.ALERT_LOGIN_INCORRECT_MESSAGE), alertMessage());
    }

    @Test
    public void missingPasswordShowsTheMissingFieldsAlertWithoutAskingTheServer() throws Exception {
        ActivityController<ApplicationStart> start = startWithGlobalLogin();

        LoginActivity activity = logIn(shadowOf(start.get()).getNextStartedActivityForResult(), "john.miller@example.com", "");

        // With an empty password the button ends up disabled, and the empty token shows that no
        // login stored a token.
        assertFalse(activity.findViewById(R.id.loginLoginButton).isEnabled());
        assertEquals(activity.getString(R.string.ALERT_LOGIN_MISSING_FIELDS_MESSAGE), alertMessage());
        assertEquals("", mEvent.getQPUserManager().getUserAuthenticationToken());
    }

    @Test
    public void forgotPasswordOpensThePortalPage() {
        // getLogOnView supplies the intent the login screen is normally opened with, so no
        // ApplicationStart is needed here.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, mEvent.getQPUserManager().getLogOnView()).setup().get();

        activity.findViewById(R.id.loginForgetPasswordButton).performClick();

        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web view's address arrives in the intent's extras under QM_WEBVIEW_URL.
        assertEquals("http://www.napaexpo.com/forgot-password", web.getExtras().getString(QMBundleKeys.QM_WEBVIEW_URL));
    }
}
