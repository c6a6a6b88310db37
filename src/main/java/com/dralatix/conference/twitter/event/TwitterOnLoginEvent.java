package com.dralatix.conference.twitter.event;

/**
 * Posted on the event bus once the user has signed in to Twitter.
 */
public class TwitterOnLoginEvent {

	public String screenName;

	public TwitterOnLoginEvent(String screenName) {
		this.screenName = screenName;
	}
}
