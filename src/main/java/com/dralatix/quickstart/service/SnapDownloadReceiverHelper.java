/*
 * Turns the event download broadcasts of SnapEventDownloadService into calls on an
 * OnDownloadReceiver for one screen. register builds a receiver that passes each action on and
 * registers it with the context given at construction, and unregisterReceiver removes it. At most
 * one receiver is held, because registering again first removes the earlier one.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dralatix.core.tools.log.QL;

/**
 * Listens to the broadcasts of the event download service ({@link SnapEventDownloadService}) for a screen and
 * hands them to an {@link OnDownloadReceiver}.
 */
public class SnapDownloadReceiverHelper {

    private Context mContext;
    private BroadcastReceiver mReceiver;

    public SnapDownloadReceiverHelper(Context context) {
        mContext = context;
    }

    /**
     * Registers for the event download broadcasts; replaces a receiver registered before.
     */
    public void register(final OnDownloadReceiver downloadReceiver) {
        // Any earlier receiver is removed first; a null receiver or context leaves none
        // registered.
        unregisterReceiver();
        if (downloadReceiver == null || mContext == null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action is passed on with its whole intent, so the listener reads the app id
                // and the percentage from the extras itself.
                if (SnapEventDownloadService.DOWNLOAD_STARTED.equals(action)) {
                    downloadReceiver.onDownloadStarted(intent);
                } else if (SnapEventDownloadService.DOWNLOAD_PROGRESS.equals(action)) {
                    downloadReceiver.onDownloadProgressChange(intent);
                } else if (SnapEventDownloadService.DOWNLOAD_FINISHED.equals(action)) {
                    downloadReceiver.onDownloadFinished(intent);
                } else if (SnapEventDownloadService.DOWNLOAD_FAILED.equals(action)) {
                    downloadReceiver.onDownloadFailed(intent);
                } else if (SnapEventDownloadService.DOWNLOAD_CANCELED.equals(action)) {
                    downloadReceiver.onDownloadCanceled(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(SnapEventDownloadService.DOWNLOAD_STARTED);
        filter.addAction(SnapEventDownloadService.DOWNLOAD_PROGRESS);
        filter.addAction(SnapEventDownloadService.DOWNLOAD_FINISHED);
        filter.addAction(SnapEventDownloadService.DOWNLOAD_FAILED);
        filter.addAction(SnapEventDownloadService.DOWNLOAD_CANCELED);
        // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps apps other than this
        // one from reaching the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (mReceiver != null && mContext != null) {
            // Unregistering a receiver that the context does not hold throws
            // IllegalArgumentException; it is logged and ignored, so teardown may run more than
            // once.
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                QL.with(this).d("Event download receiver was not registered");
            }
        }
        // The field is cleared even when unregistering failed, so a second call does nothing.
        mReceiver = null;
    }
}
