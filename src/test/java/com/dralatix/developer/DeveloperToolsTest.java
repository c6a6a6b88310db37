/*
 * Tests the developer tools on an event that setUp resets before every test. The first test
 * reaches them by clicking the left and right buttons on the settings screen in a set order. The
 * other two build the developer activity directly, with the event's app id as the snapEventAppId
 * extra, and press its export buttons. Results are checked from outside: the toast text, a file
 * written to external storage, and the zip attached to a mail intent.
 */
package com.dralatix.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dralatix.AppTestSupport;
import com.dralatix.LegacyToastShadow;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.settings.QPSettingsComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.IOUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** The developer tools: opened by the key sequence on My Profile; the export of the event's contents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public class DeveloperToolsTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    @Test
    public void keySequenceOnMyProfileOpensTheDeveloperSettings() throws Exception {
        Activity settings = openSettings();
        // The first six presses of the sequence must start nothing; the final R completes it and
        // must start the developer settings.
        press(settings, "LRLRLL");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        press(settings, "R");

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QMDeveloperSettingsFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void exportCopiesTheEventsFilesOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QMDeveloperSettingsFragmentActivity.class)
                .putExtra("snapEventAppId", mEvent.getAppId());
        Activity developer = Robolectric.buildActivity(QMDeveloperSettingsFragmentActivity.class, intent).setup().get();

        developer.findViewById(R.id.save_db).performClick();
        StartWalk.settle();

        assertEquals("Snap content export success!", ShadowToast.getTextOfLatestToast());
        // The export folder sits under external storage and is named by the app id followed by the
        // short name; the globals asset must be among the copied files.
        File target = new File(Environment.getExternalStorageDirectory(), "DralaTix/" + mEvent.getAppId() + mEvent.getAppShortName());
        assertTrue(new File(target, QMGlobalsXMLParser.GLOBALS_ASSET).isFile());
    }

    @Test
    public void todaysLogsExportMailsAZipOfTheDaysLogLines() throws Exception {
        Activity developer = Robolectric.buildActivity(QMDeveloperSettingsFragmentActivity.class, new Intent()
                .putExtra("snapEventAppId", mEvent.getAppId())).setup().get();

        developer.findViewById(R.id.settingsExportLogsLogback).performClick();

        // The started intent is a chooser, so the mail is its EXTRA_INTENT; the zip is attached as
        // EXTRA_STREAM and read through its file path.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String lines = IOUtility.uncompressStreamContents(developer, new FileInputStream(zip.getPath()));
        // The expected line is the onCreate log entry of this activity, so the zip must hold lines
        // logged during this test's own setup; the logger column shows only the tail of the class
        // name.
        assertTrue(lines, lines.contains("INFO  ettingsFragmentActivity: [Lifecycle] onCreate()"));
    }

    private Activity openSettings() throws Exception {
        // The settings component is looked up by the name its class reports, then built from its
        // main-view intent like any other component.
        QPSettingsComponent component = (QPSettingsComponent) mEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName());
        Intent intent = component.getMainViewIntent(RuntimeEnvironment.getApplication());
        Activity settings = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        StartWalk.settle();
        return settings;
    }

    /**
     * Each 'L' clicks the left button and any other character the right one, so the string spells
     * out the order of presses.
     */
    private static void press(Activity settings, String keys) {
        for (char key : keys.toCharArray()) {
            settings.findViewById(key == 'L' ? R.id.settingsDevButtonLeft : R.id.settingsDevButtonRight).performClick();
        }
    }
}
