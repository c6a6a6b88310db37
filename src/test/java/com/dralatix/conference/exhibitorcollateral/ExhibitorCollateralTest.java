/*
 * Tests the exhibitor collateral component, looked up by its display name, after logging in as the
 * sample user with the camera feature reported as present. start builds the activity a component's
 * intent names. scan presses the scan button, answers the recorded scanner request with a code and
 * returns the latest toast's text. The tests cover which documents are listed before any unlock,
 * title search, unlocking with a valid code, the alert for an unknown code, and the duplicate
 * alert on a second scan of the same code.
 */
package com.dralatix.conference.exhibitorcollateral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The exhibitors' documents: the unlocked ones listed and searched, and a document unlocked by scanning its code. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorCollateralTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
        // The camera feature is set before any screen opens, so every screen in these tests sees a
        // device with a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    private Activity open() throws Exception {
        // The component is keyed by its display name here rather than by a static
        // getComponentName.
        return start(mEvent.getQPComponentsByName().get("Exhibitor Collateral").getMainViewIntent(RuntimeEnvironment.getApplication()));
    }

    private static List<String> texts(Activity activity) {
        return StartWalk.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps Scan and hands the scanner app's result back to the screen; returns the alert shown. */
    private static String scan(Activity documents, String code) throws Exception {
        documents.findViewById(R.id.inputHeaderButtonTop).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(documents).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // Only SCAN_RESULT is supplied, without the format extra that the contact exchange scan
        // sends.
        shadowOf(documents).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        StartWalk.settle();
        // String.valueOf turns a missing toast into "null", so the helper always returns a String.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListShowsTheUnlockedDocumentsAndItsSearchFindsThem() throws Exception {
        Activity documents = open();
        assertTrue(texts(documents).contains("Filter Show Specials"));
        // The catalog stays locked until its code is scanned, so it is absent at first.
        assertFalse(texts(documents).contains("Brake Pad Catalog"));

        // The search intent is built with the list screen as its context and started the same way
        // as the main screen.
        Activity search = start(mEvent.getQPComponentsByName().get("Exhibitor Collateral").getSearchIntent(documents));
        ((EditText) search.findViewById(R.id.searchEditText)).setText("specials");
        StartWalk.settle();
        assertTrue(texts(search).contains("Filter Show Specials"));
    }

    @Test
    public void scanningAValidCodeUnlocksItsDocument() throws Exception {
        Activity documents = open();
        assertEquals("Collateral unlocked", scan(documents, "NAPA-D5-BRAKES"));
        // The unlocked document must appear on the same list activity without reopening it, and
        // the visible texts are printed on failure.
        assertTrue(texts(documents).toString(), texts(documents).contains("Brake Pad Catalog"));
    }

    @Test
    public void scanningAnUnknownCodeShowsTheInvalidCodeAlert() throws Exception {
        Activity documents = open();
        assertEquals("Invalid code", scan(documents, "NAPA-X9-UNKNOWN"));
        assertFalse(texts(documents).contains("Brake Pad Catalog"));
    }

    @Test
    public void scanningACodeAgainShowsTheDuplicateAlert() throws Exception {
        Activity documents = open();
        scan(documents, "NAPA-D5-BRAKES");
        // The first scan unlocks the documents, so the same code a second time gets the duplicate
        // alert.
        assertEquals("You have already unlocked these documents.", scan(documents, "NAPA-D5-BRAKES"));
    }
}
