/*
 * Android service that runs one database update check at a time and reports each outcome as an
 * ordered broadcast. onCreate picks the event for the current app id, falling back to the
 * container event, and starts a frequent background reminder whose callback also leads into start.
 * start opens a progress notification and hands off to the inherited checkForUpdate when online,
 * or completes at once with noUpdate when offline. serviceCompleted cancels that notification, may
 * show a message notification, maps the status to a broadcast and resets the running and cancel
 * flags. onDestroy stops the reminder.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.NotificationUtility;

public class DatabaseUpdateService extends QMBaseDatabaseService implements BackgroundDatabaseUpdateReminder.BackgroundDatabaseUpdateReminderCallback {

    /**
     * Boolean extra; when it is absent, or the intent is null, the update starts.
     */
    public static final String DATABASE_UPDATE_SHOULD_START_IMMEDIATELY = "com.dralatix.quickstart.service.databaseupdateservice.start";

    /**
     * Fixed id used for every progress notification this service creates, so each run replaces the
     * previous one.
     */
    private static final int UPDATE_SERVICE_NOTIFICATION_ID = 53241;

    /**
     * Blocks overlapping checks; set by start and cleared by resetService.
     */
    private boolean mRunning = false;
    private BackgroundDatabaseUpdateReminder mDbReminder;

    /**
     * Lets clients bound in the same process reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public DatabaseUpdateService getService() {
            return DatabaseUpdateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
        String appId = multiEventManager.getAppId();
        QPQuickEvent snapEvent = multiEventManager.getSnapEventByAppId(appId);
        if(snapEvent == null)
          snapEvent = multiEventManager.getContainerQuickEvent();
        mDbReminder = BackgroundDatabaseUpdateReminder.getInstance(this, snapEvent);
        mDbReminder.startOrResetDBUpdateReminder(BackgroundDatabaseUpdateReminder.DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_FREQUENT);
    }

    @Override
    public void onDestroy() {
        if (mDbReminder != null) {
            mDbReminder.stopDBUpdateReminder();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update Service start requested with id " + startId + ": " + intent);

        /**
         * The start extra controls whether the update is started by this command; without it the update starts.
         */
        boolean forceStart = true;
        // A null intent keeps forceStart true and leaves isCancelRequested unchanged; e.g. an
        // intent with the start extra set to false logs its status and starts nothing.
        if(intent != null) {
            forceStart = intent.getBooleanExtra(DATABASE_UPDATE_SHOULD_START_IMMEDIATELY, true);
            isCancelRequested = intent.getBooleanExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, false);
        }
        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).d(String.format("Status of the Update Service [isRunning=%s, forceStart=%s, isCancelRequested=%s]", mRunning , forceStart, isCancelRequested));

        // A cancel request only sets the flag here; it never starts a run.
        if(!mRunning && forceStart && !isCancelRequested) {
            if(intent != null && intent.getExtras() != null) {
                start(intent.getExtras());
            } else {
                start(null);
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to restart it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Shared by onStartCommand and the reminder callback, so the mRunning check also keeps
     * reminder triggers from overlapping a run.
     */
    private void start(Bundle b) {
        if(mRunning) {
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update not started because one is already running.");
        } else {
            isCancelRequested  = false;
            pNote = new NotificationUtility.ProgressNotification(this, null, UPDATE_SERVICE_NOTIFICATION_ID, getString(R.string.AppName), null);
            if(ActivityUtility.isOnline(this)) {
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update Check started.");
                checkForUpdate(b);
                mRunning = true;
            } else {
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update Check ended because of no internet connection.");
                // Offline path finishes immediately: the updateUnnecessary broadcast is sent and
                // the flags are reset.
                serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.noUpdate, null);
                mRunning = false;
            }
        }
    }

    /**
     * Called when the service is completed, or something has happened that requires
     * a broadcast from the service.
     */
    @Override
    protected void serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS completeStatus, Bundle b) {
        // pNote is assigned only in start, so this assumes start has already run.
        pNote.cancel();

        String title = null;
        String body = null;
        if(b != null) {
            title = b.getString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE);
            body = b.getString(QMBundleKeys.DB_UPDATE_COMPLETE_MESSSGE);
        }

        // A message notification is shown when either the title or the body is non-empty.
        if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)) {
            Intent i =  NotificationUtility.getNotificationIntent(this, NotificationUtility.NOTIFICATION_DEFAULT);
            NotificationUtility.showNotification(this, 4, title, body, i);
        }

        switch(completeStatus) {
            case noUpdate:
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update check found no update needed");
                onNoUpdateNeeded();
                break;
            case updateFail:
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update data failed");
                onDownloadFailed(b);
                break;
            case jsonUpdateSuccess:
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("JSON Delta Update success");
                updateJSONCompleted();
                break;
            case dbDownloadSuccess:
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("DB download success");
                onDownloadCompleted(b);
                break;
            case updateCancel:
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update data canceled");
                onUpdateCanceled();
                break;
            // Any status not listed above is treated the same as noUpdate.
            default:
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Default: No update needed");
                onNoUpdateNeeded();
                break;
        }

        // Runs after the broadcast so that the next start request is accepted.
        resetService();
    }

    private void updateJSONCompleted() {
        Intent data = new Intent("com.dralatix.quickstart.database.updateCompleted");
        sendOrderedBroadcast(data, null);
    }

    @Override
    protected void resetService() {
        mRunning = false;
        isCancelRequested = false;
    }

    @Override
    public void shouldTriggerBackgroundDatabaseUpdate(Bundle b) {
        start(b);
    }

    protected void onNoUpdateNeeded() {
        Intent data = new Intent("com.dralatix.quickstart.database.updateUnnecessary");
        sendOrderedBroadcast(data, null);
    }

    protected void onUpdateCanceled() {
        Intent data = new Intent("com.dralatix.quickstart.database.downloadUpdateCanceled");
        sendOrderedBroadcast(data, null);
    }

    @Override
    protected void onUpdateProgress(int progress) {
        Intent data = new Intent("com.dralatix.quickstart.database.downloadProgress");
        // The progress value is stored under the same string as the action.
        data.putExtra("com.dralatix.quickstart.database.downloadProgress", progress);
        sendOrderedBroadcast(data, null);
    }

    @Override
    protected void onDownloadCompleted(Bundle bundle) {
        // Nothing is broadcast when the bundle is null; otherwise the app id is added under its
        // own key alongside all of the bundle's extras.
        if(bundle != null) {
            String appId = bundle.getString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_APP_ID);
            bundle.getString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_PATH);

            Intent data = new Intent("com.dralatix.quickstart.database.downloadCompleted");
            data.putExtra("com.dralatix.quickstart.service.download.appid", appId);
            data.putExtras(bundle);
            sendOrderedBroadcast(data, null);
        }
    }

    @Override
    protected void onXMLUpdate(String appId) {
        Intent data = new Intent("com.dralatix.quickstart.database.xmlUpdated");
        data.putExtra("com.dralatix.quickstart.service.download.appid", appId);
        sendOrderedBroadcast(data, null);
    }

    @Override
    protected void onDownloadFailed(Bundle b) {
        // The error stays null when there is no bundle or no "errorMessage" entry, and is sent
        // that way.
        String error = null;
        if(b != null) {
            error = b.getString("errorMessage");
        }
        Intent data = new Intent("com.dralatix.quickstart.database.downloadFailed");
        data.putExtra("com.dralatix.quickstart.database.downloadFailed", error);
        sendOrderedBroadcast(data, null);
    }
}
