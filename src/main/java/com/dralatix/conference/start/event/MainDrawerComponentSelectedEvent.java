package com.dralatix.conference.start.event;

/**
 * Posted when a component is opened from the home drawer.
 */
public class MainDrawerComponentSelectedEvent {

    public final String componentId;

    public MainDrawerComponentSelectedEvent(String componentId) {
        this.componentId = componentId;
    }
}
