package com.dralatix.qmactivity.event;

/**
 * Posted on the event bus once a downloaded database has been swapped in and reopened.
 */
public class OnFullDataUpdateCompleteEvent {

	private final long mCompletedAt;

	public OnFullDataUpdateCompleteEvent() {
		mCompletedAt = System.currentTimeMillis();
	}

	public long getCompletedAt() {
		return mCompletedAt;
	}
}
