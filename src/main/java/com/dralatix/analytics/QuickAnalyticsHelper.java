package com.dralatix.analytics;

/**
 * The QuickAnalyticsInterface the components report to; hands each event on to QuickAnalytics.
 */
public class QuickAnalyticsHelper implements QuickAnalyticsInterface {

	private static QuickAnalyticsHelper sInstance;

	public static synchronized QuickAnalyticsInterface getInstance() {
		if (sInstance == null) {
			sInstance = new QuickAnalyticsHelper();
		}
		return sInstance;
	}

	@Override
	public void reportEvent(String eventName, String... values) {
		QuickAnalytics.reportEvent(eventName, values);
	}

	@Override
	public void stopSession(String reason) {
		QuickAnalytics.stopSession(reason);
	}
}
