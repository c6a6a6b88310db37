/*
 * Turns the broadcasts of the database update service into calls on a listener for one screen.
 * registerWithDatabaseDownloadReceiver builds a receiver that maps each action to one listener
 * method and registers it with the held context, and unregisterReceivers removes it. At most one
 * receiver is held at a time: registering again, or attaching another context, first unregisters
 * the old receiver from the context it was registered with.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dralatix.core.tools.log.QL;

/**
 * Listens to the broadcasts of the database update service ({@link QMBaseDatabaseService}) for a screen and
 * hands them to an {@link OnDownloadStatusChangedListener}.
 */
public class DownloadReceiverHelper {

    /**
     * Each method answers one broadcast action; onDownloadFinished answers both a finished
     * download and a finished update.
     */
    public interface OnDownloadStatusChangedListener {
        void onDownloadProgressChange(Intent intent, int percentage);

        void onDownloadFinished(Intent intent);

        void onDownloadFailed(Intent intent, String error);

        void onDownloadCanceled();

        void onDownloadNoUpdate();
    }

    private Context mContext;
    private BroadcastReceiver mDatabaseDownloadReceiver;

    public DownloadReceiverHelper(Context context) {
        mContext = context;
    }

    /**
     * Uses another context (a re-created screen) for the receivers registered from now on.
     */
    public void attach(Context context) {
        // The old receiver is unregistered before the context is replaced, because it can only be
        // removed from the context that registered it.
        unregisterReceivers();
        mContext = context;
    }

    /**
     * Registers for the database download and update broadcasts; replaces a listener registered before.
     */
    public void registerWithDatabaseDownloadReceiver(final OnDownloadStatusChangedListener listener) {
        // Any earlier receiver is removed first, so a later listener replaces it; a null listener
        // or context leaves no receiver registered.
        unregisterReceivers();
        if (listener == null || mContext == null) {
            return;
        }
        mDatabaseDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (QMBaseDatabaseService.DOWNLOAD_PROGRESS.equals(action)) {
                    // The percentage is read from an int extra whose key is the action name
                    // itself, 0 when the extra is missing; the failure text is read the same way,
                    // under DOWNLOAD_FAILED.
                    listener.onDownloadProgressChange(intent, intent.getIntExtra(QMBaseDatabaseService.DOWNLOAD_PROGRESS, 0));
                } else if (QMBaseDatabaseService.DOWNLOAD_FINISHED.equals(action) || QMBaseDatabaseService.UPDATE_FINISHED.equals(action)) {
                    listener.onDownloadFinished(intent);
                } else if (QMBaseDatabaseService.DOWNLOAD_FAILED.equals(action)) {
                    listener.onDownloadFailed(intent, intent.getStringExtra(QMBaseDatabaseService.DOWNLOAD_FAILED));
                } else if (QMBaseDatabaseService.DOWNLOAD_UPDATE_CANCELED.equals(action)) {
                    listener.onDownloadCanceled();
                } else if (QMBaseDatabaseService.DOWNLOAD_UNNECESSARY.equals(action)) {
                    listener.onDownloadNoUpdate();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(QMBaseDatabaseService.DOWNLOAD_PROGRESS);
        filter.addAction(QMBaseDatabaseService.DOWNLOAD_FINISHED);
        filter.addAction(QMBaseDatabaseService.UPDATE_FINISHED);
        filter.addAction(QMBaseDatabaseService.DOWNLOAD_FAILED);
        filter.addAction(QMBaseDatabaseService.DOWNLOAD_UPDATE_CANCELED);
        filter.addAction(QMBaseDatabaseService.DOWNLOAD_UNNECESSARY);
        // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED keeps apps other than this
        // one from reaching the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mDatabaseDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mDatabaseDownloadReceiver, filter);
        }
    }

    public void unregisterReceivers() {
        if (mDatabaseDownloadReceiver != null && mContext != null) {
            // Unregistering a receiver that the context does not hold throws
            // IllegalArgumentException; it is logged and ignored, so this method may be called
            // more than once.
            try {
                mContext.unregisterReceiver(mDatabaseDownloadReceiver);
            } catch (IllegalArgumentException e) {
                QL.with(this).d("Database download receiver was not registered");
            }
        }
        // The field is cleared even when unregistering failed, so a later call does nothing.
        mDatabaseDownloadReceiver = null;
    }
}
