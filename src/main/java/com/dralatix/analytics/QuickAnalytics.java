package com.dralatix.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.application.QMApplication;

/**
 * Records the analytics events of the app locally: each event goes to the log and is counted in the
 * app's shared preferences ("QuickAnalytics": the count per event name and the last values reported).
 * Nothing is sent over the network.
 */
public final class QuickAnalytics {

	private static final String TAG = "QuickAnalytics";
	private static final String PREFERENCES_NAME = "QuickAnalytics";
	private static final String KEY_SESSION_COUNT = "sessionCount";

	private QuickAnalytics() {
	}

	public static void reportEvent(String eventName, String... values) {
		String name = TextUtils.isEmpty(eventName) ? "unknown" : eventName;
		String joined = (values == null) ? "" : TextUtils.join("|", values);
		Log.i(TAG, "event [" + name + "] " + joined);
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit()
					.putInt("count:" + name, preferences.getInt("count:" + name, 0) + 1)
					.putString("last:" + name, joined)
					.apply();
		}
	}

	public static void stopSession(String reason) {
		Log.i(TAG, "session stopped " + (reason == null ? "" : reason));
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit().putInt(KEY_SESSION_COUNT, preferences.getInt(KEY_SESSION_COUNT, 0) + 1).apply();
		}
	}

	/** The number of times the event was reported. */
	public static int getEventCount(String eventName) {
		SharedPreferences preferences = getPreferences();
		return preferences == null ? 0 : preferences.getInt("count:" + eventName, 0);
	}

	private static SharedPreferences getPreferences() {
		Context context = QMApplication.context;
		return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
