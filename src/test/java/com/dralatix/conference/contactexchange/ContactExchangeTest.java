/*
 * Exercises the contact exchange screen against the test server after logging in as the sample
 * user, whose attendee id is A1 and whose code is 1001. Codes come in either through a scanner
 * result faked with Robolectric or through the typed input. open, scan and enter are public for
 * reuse, and each ends with StartWalk.settle, so toasts and views are read only after the action
 * has been handled. The tests check the exchanged-contact toast, the new row on screen and the row
 * posted to the server, plus the alerts for unknown, own and repeated codes.
 */
package com.dralatix.conference.contactexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.logon.QPLogonComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact exchange as the sample user John Miller (A1, code 1001): scanning another attendee's code adds the contact,
 * on the server too; an unknown code, one's own code and an attendee already exchanged with show their alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class ContactExchangeTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        // Every test runs as the logged-in user, because an exchange pairs the scanned attendee
        // with that user.
        logIn("john.miller@example.com", "miller1");
    }

    /** Opens the component's screen as the home screen's icon does. */
    public static Activity open(QPQuickEvent event, String componentName) throws Exception {
        // The intent names the activity class, so the class is loaded by name, and setup drives it
        // through create, start and resume.
        Intent intent = event.getQPComponentsByName().get(componentName).getMainViewIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        StartWalk.settle();
        return activity;
    }

    /** Taps the screen's scan button and returns the code as the scanner app would. */
    public static void scan(Activity activity, String code) throws Exception {
        activity.findViewById(R.id.inputHeaderButtonTop).performClick();
        // The scan button starts the scanner for a result; Robolectric records the request instead
        // of running it, and checking the action makes a wrong intent fail here.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // receiveResult delivers these extras to the activity's onActivityResult under the request
        // code recorded for that intent.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        StartWalk.settle();
    }

    /** Types the code in the screen's input and submits it. */
    public static void enter(Activity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.inputHeaderEditText)).setText(code);
        // This button submits the typed code, while inputHeaderButtonTop, used by scan, starts the
        // scanner instead.
        activity.findViewById(R.id.inputHeaderButton).performClick();
        StartWalk.settle();
    }

    @Test
    public void scanningAnAttendeesCodeAddsTheContactHereAndOnTheServer() throws Exception {
        Activity screen = open(mEvent, QPContactExchangeComponent.getComponentName());

        scan(screen, "1003");

        // The label's {0} placeholder is replaced with the scanned attendee's name to build the
        // expected toast.
        assertEquals(screen.getString(R.string.LABEL_CONTACT_EXCHANGED).replace("{0}", "Mike Johnson"), ShadowToast.getTextOfLatestToast());
        assertNotNull(StartWalk.findText(screen.getWindow().getDecorView(), "Mike Johnson"));
        // The posted id joins the scanned attendee's id and the user's: code 1003 belongs to A3
        // and the user is A1, which gives A3A1.
        assertNotNull(mServer.row("posted.MyContactExchanges", "myContactExchangeId", "A3A1"));
    }

    @Test
    public void anUnknownCodeShowsTheServersInvalidCodeAlert() throws Exception {
        enter(open(mEvent, QPContactExchangeComponent.getComponentName()), "9999");

        // The expected text is the server's reply, compared literally rather than taken from a
        // string resource.
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownCodeShowsTheSelfCodeAlert() throws Exception {
        Activity screen = open(mEvent, QPContactExchangeComponent.getComponentName());

        enter(screen, "1001");

        // Entering the user's own code, 1001, must show the self-code alert from the app's
        // resources.
        assertEquals(screen.getString(R.string.ALERT_INVALID_SELF_CODE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAttendeeAlreadyExchangedWithShowsTheDuplicateAlert() throws Exception {
        // Code 1002 belongs to an attendee the sample data already pairs with the user, so the
        // duplicate alert names that attendee.
        enter(open(mEvent, QPContactExchangeComponent.getComponentName()), "1002");

        assertEquals("You have already exchanged contacts with Sarah Chen", ShadowToast.getTextOfLatestToast());
    }
}
