package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when an event has been added to the user's schedule.
 */
public class QPMyScheduleDidAddEventToMyScheduleEvent {

	public QPMyScheduleDidAddEventToMyScheduleEvent() {
	}
}
