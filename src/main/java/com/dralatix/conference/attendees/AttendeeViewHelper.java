/*
 * Contract for helpers used by attendee screens: one method wires a view to the messaging
 * component for a given attendee, and two overloads build a placeholder drawable from a named
 * image artifact, one of them at a requested target size.
 */
package com.dralatix.conference.attendees;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.messaging.QPMessagingComponent;

/**
 * View helpers shared by the attendee screens (message button, placeholder image).
 */
public interface AttendeeViewHelper {

	void setMessageButtonOnClickListener(Context context, QPMessagingComponent qpMessagingComponent, View view, QPAttendee qAttendee);

	BitmapDrawable getAttendeePlaceholderImage(Context context, int targetSize, String defaultImageArtifactName);

	BitmapDrawable getAttendeePlaceholderImage(Context context, String defaultImageArtifactName);
}
