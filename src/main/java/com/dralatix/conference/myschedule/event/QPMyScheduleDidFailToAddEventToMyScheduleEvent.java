package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when an event could not be added to the user's schedule.
 */
public class QPMyScheduleDidFailToAddEventToMyScheduleEvent {

	public QPMyScheduleDidFailToAddEventToMyScheduleEvent() {
	}
}
