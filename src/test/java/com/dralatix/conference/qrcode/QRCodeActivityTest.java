/*
 * Drives the QR screen under Robolectric: the scan menu item's outgoing request is captured from
 * the activity's shadow, answered with a made-up scanner result, and the toast that follows is
 * checked.
 */
package com.dralatix.conference.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralatix.AppTestSupport;
import com.dralatix.ita.napaexpo2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    /** The scan menu item starts the scanner app; what it read is shown. */
    @Test
    public void scanningShowsWhatWasRead() {
        AppTestSupport.reset();
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.qr_scan));
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // The result is delivered against the captured request's own intent, so the activity takes
        // it as the answer to the scan it started; the read text travels in the SCAN_RESULT extra.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://napaexpo.com/booth/7"));

        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        assertEquals("http://napaexpo.com/booth/7", ShadowToast.getTextOfLatestToast());
    }
}
