/*
 * Exercises the My Profile screen reached through the settings component, with a user logged on
 * against the server that ServerTestBase provides as mServer, next to the event mEvent. setUp logs
 * the user on first. Each test then opens the settings screen, either through openSettings or by
 * following a launch from a plain activity, and drives its views. It checks the result in the user
 * manager, in the server's rows or in the attendee DAO. The upload test removes the user's server
 * row partway through so that the photo save fails.
 */
package com.dralatix.conference.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dralatix.LegacyToastShadow;
import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.ita.napaexpo2015.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** My profile from the settings the home screen opens, for a user logged in with the server (A1, John Miller). */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        mEvent.setGlobalLogin(true);
        // A one-element array lets the callback lambda record the result, since a lambda cannot
        // assign a local variable.
        final boolean[] done = new boolean[1];
        mEvent.getQPUserManager().getLogOnComponent().logOn((success, e) -> done[0] = success,
                "john.miller@example.com", "miller1", true, null);
        // settle runs the pending work so the log-on callback has run before done[0] is checked.
        StartWalk.settle();
        assertTrue(done[0]);
        mEvent.getQPUserManager().setUserLoggedIn(true, "");
    }

    private Activity openSettings() throws Exception {
        // The component is looked up by name in the event's component map; the cast throws
        // ClassCastException if another type is stored under that name.
        QPSettingsComponent settings = (QPSettingsComponent) mEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName());
        // This activity is never set up; it only serves as the context for building the settings
        // intent.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The class is loaded by the name in the intent's component, so the screen gets exactly
        // the intent the component builds, and setup carries it through create, start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(settings.getMainViewIntent(activity).getComponent().getClassName())
                .asSubclass(Activity.class), settings.getMainViewIntent(activity)).setup().get();
        StartWalk.settle();
        return screen;
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        Activity settings = openSettings();

        // While logged in this button logs out; the next test shows the same button offering the
        // login once logged out.
        settings.findViewById(R.id.myProfileLogoutButton).performClick();
        // follow returns the activity the click started, here expected to be the login screen.
        Activity next = StartWalk.follow(settings, false);

        assertTrue(next instanceof LoginActivity);
        assertFalse(mEvent.getQPUserManager().getUserLoggedIn());
        // Logout leaves empty strings, not null, for the attendee id and the token.
        assertEquals("", mEvent.getQPUserManager().getUserAttendeeId());
        assertEquals("", mEvent.getQPUserManager().getUserAuthenticationToken());
    }

    /** Logged out, the profile offers the login again. */
    @Test
    public void afterLogoutTheProfileOffersTheLogin() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.myProfileLogoutButton).performClick();
        StartWalk.follow(settings, false);

        // A new settings screen is opened because the first one was built while the user was still
        // logged in.
        settings = openSettings();
        Button login = (Button) settings.findViewById(R.id.myProfileLogoutButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(settings.getString(R.string.BUTTON_LOGIN), login.getText().toString());
        login.performClick();
        assertTrue(StartWalk.follow(settings, false) instanceof LoginActivity);
    }

    @Test
    public void savedProfileEditShowsOnTheAttendeesDetails() throws Exception {
        Activity settings = openSettings();
        // The company field is found by its current text, A1's company as the server holds it.
        EditText company = (EditText) StartWalk.findText(settings.getWindow().getDecorView(), "Miller Auto Parts");
        company.setText("Miller Parts Co");
        // The switch is found through its label's row, and it must start checked so that setting
        // it false is a real edit.
        CompoundButton allowPhone = toggleOf(StartWalk.findText(settings.getWindow().getDecorView(), "Allow Phone"));
        assertTrue(allowPhone.isChecked());
        allowPhone.setChecked(false);

        assertTrue(shadowOf(settings).clickMenuItem(R.id.save));
        // settle lets the save reach the server before its rows are read.
        StartWalk.settle();

        // The edit is checked in two places: the server's Attendees row, where allowPhone is
        // stored as a number, and the local attendee DAO.
        JSONObject onServer = mServer.row("Attendees", "attendeeId", "A1");
        assertEquals("Miller Parts Co", onServer.getString("company"));
        assertEquals(0, onServer.getInt("allowPhone"));
        QPAttendeesComponent attendees = (QPAttendeesComponent) mEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        QPAttendee attendee = attendees.getQPAttendeeDAO().init("A1");
        assertEquals("Miller Parts Co", attendee.getCompany());
        assertFalse(attendee.getAllowPhone());
    }

    /** A photo upload the server refuses takes the progress dialog down and shows the error. */
    @Test
    @Config(shadows = LegacyToastShadow.class)
    public void failedPhotoUploadDismissesTheProgressAndShowsTheError() throws Exception {
        // Unlike openSettings, the settings screen is started from a set-up activity and built
        // from that started intent by follow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(mEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName()).getMainViewIntent(home));
        Activity settings = StartWalk.follow(home, false);
        View photoRow = StartWalk.findText(settings.getWindow().getDecorView(), settings.getString(R.string.LABEL_EDIT_PHOTO));
        // The label text sits inside the clickable row, so parents are climbed until one has a
        // click listener.
        while (!photoRow.hasOnClickListeners()) {
            photoRow = (View) photoRow.getParent();
        }
        photoRow.performClick();
        StartWalk.settle();
        // Choosing item 0 of the latest dialog starts an activity for result, which is answered
        // below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 8 by 8 JPEG is written so the picked file can be decoded as an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file comes back as the data URI of a RESULT_OK result, answering the request
        // the dialog started.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity crop = StartWalk.follow(settings, false);
        mServer.deleteRow("Attendees", "attendeeId", "A1"); // the server now answers the upload with an error
        StartWalk.findText(crop.getWindow().getDecorView(), crop.getString(R.string.BUTTON_SAVE)).performClick();
        StartWalk.follow(crop, false);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings.getString(R.string.ALERT_ERROR_MESSAGE), ShadowToast.getTextOfLatestToast());
    }

    /** The switch in the profile row of a label. */
    private static CompoundButton toggleOf(View label) {
        // Only the direct children of the label's parent are searched, and the first
        // CompoundButton wins; if there is none, the call recurses with the parent as the label,
        // climbing one level per call.
        ViewGroup row = (ViewGroup) label.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) {
                return (CompoundButton) row.getChildAt(i);
            }
        }
        return toggleOf(row);
    }
}
