package com.dralatix.conference.speakouts.event;

/**
 * Posted on the event bus once the speakouts have been brought down from the server (updateSuccess false when
 * that failed).
 */
public class QPSpeakOutsDidUpdateEvent {

	public boolean updateSuccess;
}
