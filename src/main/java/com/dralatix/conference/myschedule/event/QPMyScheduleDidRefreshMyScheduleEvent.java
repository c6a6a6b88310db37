package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when the user's schedule has been refreshed from the server.
 */
public class QPMyScheduleDidRefreshMyScheduleEvent {

	public QPMyScheduleDidRefreshMyScheduleEvent() {
	}
}
