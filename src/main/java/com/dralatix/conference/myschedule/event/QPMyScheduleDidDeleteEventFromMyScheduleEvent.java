package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when an event has been removed from the user's schedule.
 */
public class QPMyScheduleDidDeleteEventFromMyScheduleEvent {

	public QPMyScheduleDidDeleteEventFromMyScheduleEvent() {
	}
}
