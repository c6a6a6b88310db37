package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when the user's schedule is about to be refreshed from the server.
 */
public class QPMyScheduleWillRefreshMyScheduleEvent {

	public QPMyScheduleWillRefreshMyScheduleEvent() {
	}
}
