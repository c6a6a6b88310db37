package com.dralatix.core.tools.download.event;

import java.io.File;

/**
 * Posted on the event bus when a file download has ended, successfully or not.
 */
public class QPOnFileDownloadCompleteEvent {

    /** The tag the download was started with. */
    public final String tag;
    public final boolean isSuccess;
    /** The file written, null when the download failed. */
    public final File file;
    /** What made the download fail, null otherwise. */
    public final Exception exception;

    public QPOnFileDownloadCompleteEvent(String tag, boolean isSuccess, File file, Exception exception) {
        this.tag = tag;
        this.isSuccess = isSuccess;
        this.file = file;
        this.exception = exception;
    }
}
