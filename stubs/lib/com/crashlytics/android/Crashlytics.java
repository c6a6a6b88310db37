// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics: no crash reports are sent from here, start only notes it was started.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting entry point.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static boolean sStarted = false;

    /**
     * Starts crash reporting for the application of the given context.
     */
    public static void start(Context context) {
        sStarted = true;
        Log.i(TAG, "Crashlytics started (stand-in: no crash reports are sent)");
    }

    public static boolean isStarted() {
        return sStarted;
    }
}
