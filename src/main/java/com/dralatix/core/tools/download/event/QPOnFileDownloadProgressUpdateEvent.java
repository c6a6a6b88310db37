package com.dralatix.core.tools.download.event;

/**
 * Posted on the event bus while a file downloads.
 */
public class QPOnFileDownloadProgressUpdateEvent {

    /** The tag the download was started with. */
    public final String tag;
    /** Percentage downloaded, 0 to 100. */
    public final int percentage;

    public QPOnFileDownloadProgressUpdateEvent(String tag, int percentage) {
        this.tag = tag;
        this.percentage = percentage;
    }
}
