/*
 * Turns a component's analytics name and a view key into one event name and passes it, with its
 * parameters, to QuickAnalytics. The session calls keep the session name in a static field so that
 * the stop call can hand the same name back.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPComponent;

/**
 * Reports screen views and actions of a component to the analytics service.
 * An event is named "component:viewKey" and carries the parameters given.
 */
public final class QMAnalyticsHelper {

	private static final String TAG = QMAnalyticsHelper.class.getName();

	private static String sSessionName;

	private QMAnalyticsHelper() {
	}

	public static void reportAnalytics(Context context, QPComponent qpComponent, String viewKey, String... params) {
		String componentName = (qpComponent != null) ? qpComponent.getAnalyticsName() : null;
		reportAnalytics(context, componentName, viewKey, params);
	}

	public static void reportAnalytics(Context context, String componentName, String viewKey, String... params) {
		if (TextUtils.isEmpty(componentName) && TextUtils.isEmpty(viewKey)) {
			QL.tag(TAG).d("Nothing to report");
			return;
		}
		// Either part may be empty: component "Agenda" with key "Detail" gives "Agenda:Detail",
		// with no key just "Agenda", and with no component just "Detail".
		String event = TextUtils.isEmpty(componentName) ? viewKey
				: (TextUtils.isEmpty(viewKey) ? componentName : componentName + ":" + viewKey);
		QuickAnalytics.reportEvent(event, params == null ? new String[0] : params);
	}

	public static void startAnalyticsSession(Context context, String sessionName) {
		sSessionName = sessionName;
		QuickAnalytics.reportEvent("SessionStart", sessionName == null ? "" : sessionName);
	}

	public static void stopAnalyticsSession() {
		QuickAnalytics.stopSession(sSessionName == null ? "" : sSessionName);
		// Cleared, so a second stop without a new start sends "" as the session name.
		sSessionName = null;
	}
}
