package com.dralatix.qmactivity;

/**
 * What a screen (activity or fragment) offers to refresh itself and show its loading state.
 */
public interface QMInterface {

	public void refresh();

	public void setProgressBarStatus(int progress);

	public void setLoadingProgressBarVisible(boolean isVisible);

	public boolean isLoadingProgressBarVisible();
}
