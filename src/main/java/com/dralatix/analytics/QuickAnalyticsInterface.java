package com.dralatix.analytics;

/**
 * Reports the analytics events of a component.
 */
public interface QuickAnalyticsInterface {

	void reportEvent(String eventName, String... values);

	void stopSession(String reason);
}
