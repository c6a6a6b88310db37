package com.dralatix.conference.start.event;

/**
 * Posted when the home drawer opens or closes.
 */
public class MainDrawerStatusEvent {

    public final boolean isDrawerClosed;

    public MainDrawerStatusEvent(boolean isDrawerClosed) {
        this.isDrawerClosed = isDrawerClosed;
    }
}
