package com.dralatix.conference.myschedule.event;

/**
 * Posted on the QPEventBus when an event could not be removed from the user's schedule.
 */
public class QPMyScheduleDidFailDeleteEventFromMyScheduleEvent {

	public QPMyScheduleDidFailDeleteEventFromMyScheduleEvent() {
	}
}
