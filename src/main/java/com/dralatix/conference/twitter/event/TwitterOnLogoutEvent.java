package com.dralatix.conference.twitter.event;

/**
 * Posted on the event bus once the user has signed out of Twitter.
 */
public class TwitterOnLogoutEvent {
}
