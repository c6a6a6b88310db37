package com.dralatix.conference.attendees.view.details;

/**
 * Whether the user may see an attendee's contact details.
 */
public interface AttendeePrivacySettings {

	boolean allowEmail();

	boolean allowPhone();
}
