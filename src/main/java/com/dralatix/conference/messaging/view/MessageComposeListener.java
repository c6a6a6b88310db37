package com.dralatix.conference.messaging.view;

/**
 * Told when the message being composed has been sent.
 */
public interface MessageComposeListener {

	void onMessageSentSuccess();
}
