package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when the user's schedule could not be refreshed from the server.
 */
public class QPMyScheduleDidFailRefreshMyScheduleEvent {

	public QPMyScheduleDidFailRefreshMyScheduleEvent() {
	}
}
