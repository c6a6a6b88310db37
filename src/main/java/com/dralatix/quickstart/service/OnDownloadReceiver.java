package com.dralatix.quickstart.service;

import android.content.Intent;

/**
 * Told about the downloads of the events of the container ({@link SnapEventDownloadService}), through a
 * {@link SnapDownloadReceiverHelper}. Each intent carries the event's app id (extra "snapAppId"); progress
 * intents carry the percentage too (extra "SnapAppDownloadProgress").
 */
public interface OnDownloadReceiver {

    void onDownloadStarted(Intent intent);

    void onDownloadProgressChange(Intent intent);

    void onDownloadFinished(Intent intent);

    void onDownloadFailed(Intent intent);

    void onDownloadCanceled(Intent intent);
}
