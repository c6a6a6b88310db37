package com.dralatix.qmactivity;

/**
 * Analytics a dialog fragment reports when it is shown.
 */
public interface QMDialogFragmentInterface {

	public String getComponentAnalyticsName();

	public String getAnalyticsViewKey();

	public String[] getAnalyticsParams();

	public boolean shouldReportAnalytics();
}
