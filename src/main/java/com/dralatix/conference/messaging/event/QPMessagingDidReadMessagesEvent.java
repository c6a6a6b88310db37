package com.dralatix.conference.messaging.event;

/**
 * Posted on the event bus when the user has read a message.
 */
public class QPMessagingDidReadMessagesEvent {
}
