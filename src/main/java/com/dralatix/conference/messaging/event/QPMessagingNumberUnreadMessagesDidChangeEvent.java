package com.dralatix.conference.messaging.event;

/**
 * Posted on the event bus when the number of unread messages changes.
 */
public class QPMessagingNumberUnreadMessagesDidChangeEvent {
}
