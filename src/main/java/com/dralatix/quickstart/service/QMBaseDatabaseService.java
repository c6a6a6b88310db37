/*
 * Checks a server for newer event data and then applies a delta JSON update, downloads a full
 * database file or reports that no update is needed, and can also replace the app's application
 * XML. checkForUpdate resolves the app id, locale and RPC URL from the multi-event manager and the
 * start extras, starts an asynchronous check through the event's DataUpdateNetworkHelper and shows
 * a "checking" notification. The check callback either hands off to databaseUpdate, starts the XML
 * download, or both. Every database outcome ends in the abstract serviceCompleted with a status.
 * The static isCancelRequested flag is polled at each stage, and mUpdateUrl is written by
 * checkForUpdate and read later by the delta path.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.update.DataUpdateNetworkHelper;
import com.dralatix.core.conference.update.DatabaseUpdateCheckResponse;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.data.dao.LastServerUpdateDAOImpl;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Subclasses supply the outcome hooks: serviceCompleted, onUpdateProgress and onXMLUpdate. They
 * must also make pNote hold a progress notification before an update reports progress, because the
 * progress callback writes to it without a null check.
 */
public abstract class QMBaseDatabaseService extends Service {

    // BroadCast
    public static final String DOWNLOAD_STARTED = "com.dralatix.quickstart.database.downloadStarted";
    public static final String DOWNLOAD_FAILED = "com.dralatix.quickstart.database.downloadFailed";
    public static final String DOWNLOAD_FINISHED = "com.dralatix.quickstart.database.downloadCompleted";
    public static final String DOWNLOAD_UNNECESSARY = "com.dralatix.quickstart.database.updateUnnecessary";
    public static final String DOWNLOAD_PROGRESS = "com.dralatix.quickstart.database.downloadProgress";
    public static final String DOWNLOAD_UPDATE_CANCELED = "com.dralatix.quickstart.database.downloadUpdateCanceled";
    public static final String UPDATE_FINISHED = "com.dralatix.quickstart.database.updateCompleted";
    public static final String XML_UPDATED = "com.dralatix.quickstart.database.xmlUpdated";

    // Extras
    public static final String REQUEST_URL = "com.dralatix.quickstart.service.download.url";
    /**
     * Read with getBoolean. When true, checkForUpdate asks for a full database download even if a
     * local database already exists.
     */
    public static final String FORCE_DOWNLOAD = "com.dralatix.quickstart.service.download.force";
    /**
     * A non-empty value replaces the current app id. If a snap event exists for that id, it also
     * replaces the event used for the RPC URL, the XML download and the callbacks.
     */
    public static final String DATABASE_APP_ID = "com.dralatix.quickstart.service.download.appid";
    /**
     * A non-empty value replaces the selected locale for the existence check and for the update
     * check.
     */
    public static final String DATABASE_LOCALE = "com.dralatix.quickstart.service.download.locale";

    /**
     * Replaced by a new DAO on every getLastServerUpdateDAOWithAppId call, so it only holds the
     * DAO for the most recently looked-up app.
     */
    protected LastServerUpdateDAO mLastServerUpdateDAO;
    /**
     * Set on every checkForUpdate call, either from the REQUEST_URL extra or from the event's
     * "checkDBUpdates" RPC URL. Only the delta JSON path reads it.
     */
    private String mUpdateUrl = "";
    /**
     * Notification id that getServiceId returns unless a subclass overrides it. Showing and
     * dismissing the "checking" notification both use it.
     */
    private static final int DEFAULT_SERVICE_ID = 53241;
    /**
     * Static, so one flag is shared by every instance in the process. It is read before the update
     * starts, after the check returns and on each progress tick, and nothing in this class sets it
     * back to false.
     */
    protected static boolean isCancelRequested = false;

    protected NotificationUtility.ProgressNotification pNote;

    /**
     * Registration on the shared event bus is paired with the unregister call in onDestroy.
     */
    public QMBaseDatabaseService() {
        QPEventBus.getInstance().register(this);
    }


    /**
     * Final outcome passed to serviceCompleted. jsonUpdateSuccess means the delta was applied, and
     * dbDownloadSuccess means a full database file is ready at the path in the extras.
     */
    public enum DATABASE_UPDATE_PROGRESS_STATUS {
        noUpdate, jsonUpdateSuccess, dbDownloadSuccess, updateFail, updateCancel
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Builds a JSON-RPC web service and a progress callback that turns module events into
     * serviceCompleted statuses. It then starts either a full download to a temporary file or a
     * delta update, unless a cancel is already pending.
     */
    private void databaseUpdate(boolean shouldDownloadDB, final String appId, String locale, String dbDownloadUrl) {


        WebService webService = new JSONRPCWebService(
                new WebServiceCallbackAdapter() {

                    // Transport failures from the web service end the run with updateFail. The
                    // message is put in progressInfo, but serviceCompleted is called with null
                    // extras.
                    @Override
                    public void webServiceFail(String errorMessage, Bundle progressInfo) {
                        // make sure we have a bundle
                        if (progressInfo == null) {
                            progressInfo = new Bundle();

                        }
                        progressInfo.putString("errorMessage", errorMessage);
                        serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, null);
                    }
                });

        DatabaseUpdateModule.DatabaseUpdateProgressInterface progressCallback = new DatabaseUpdateModule.DatabaseUpdateProgressInterface() {

            @Override
            public void onDatabaseUpdateStart() {
            }

            @Override
            public void onDatabaseDownloadStart() {
            }

            @Override
            public void onDatabaseUpdateCompleted() {
                // The title uses the localized label when one exists and falls back to the app's
                // string resource.
                Bundle progressInfo = new Bundle();
                progressInfo.putString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE, L.getString(L.LABEL_NOTIFICATION_UPDATE_COMPLETE,getApplicationContext()
                        .getString(R.string.LABEL_NOTIFICATION_UPDATE_COMPLETE)));
                serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.jsonUpdateSuccess, progressInfo);
            }

            @Override
            public void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS status, int percentComplete) {
                // Once a cancel is requested, progress is shown and reported as 100 no matter what
                // the module sends. The module learns about the cancel through
                // isDatabaseUpdateCancelRequested.
                if (isCancelRequested) {
                    pNote.updateProgress(100);
                    onUpdateProgress(100);
                } else {
                    pNote.updateProgress(percentComplete);

                    // Only UpdatingDb and DownloadingDb change the notification title. Any other
                    // status still advances the progress bar and is forwarded to onUpdateProgress.
                    switch (status) {
                        case UpdatingDb:
                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).d("JSON Update progress = " + percentComplete + "%");
                            pNote.updateTitle(L.getString(L.ALERT_DATABASE_APPLYING_UPDATES_MESSAGE,
                                    getString(R.string.Database_applyingUpdates)) + " " + percentComplete + "%");
                            break;
                        case DownloadingDb:

                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).d("DB download progress = " + percentComplete + "%");
                            pNote.updateTitle(L.getString(
                                    L.ALERT_DATABASE_DOWNLOADING_UPDATES_MESSAGE,
                                    getString(R.string.Database_downloadingUpdates))
                                    + " "
                                    + percentComplete
                                    + "%");
                            break;
                    }

                    onUpdateProgress(percentComplete);
                }
            }

            @Override
            public void onDatabaseDownloadFailed(String errorMessage) {
                // The failure ends with updateFail and null extras. The bundle holding the error
                // message is not handed on.
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Download DB failed");
                Bundle progressInfo = new Bundle();
                progressInfo.putString("errorMessage", errorMessage);
                serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, null);
            }

            @Override
            public void onDatabaseUpdateFailed(String errorMessage) {
                serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, null);
            }

            @Override
            public void onDatabaseDownloadCompleted(String dbPath, String appId, long dbVintageTimestamp) {
                // The download path and app id travel to the subclass in the extras so it can
                // install the temporary file. The vintage timestamp is only logged.
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("DB Download success [appId=" + appId + ", dbVintageTimestamp=" + dbVintageTimestamp + "]");
                Bundle progressInfo = new Bundle();
                progressInfo.putString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE, L.getString(L.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE, "Download completed"));
                progressInfo.putString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_PATH, dbPath);
                progressInfo.putString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_APP_ID, appId);

                serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.dbDownloadSuccess, progressInfo);
            }

            @Override
            public boolean isDatabaseUpdateCancelRequested() {
                // Polled by the update module so it can stop between steps and report back through
                // onDatabaseUpdateCanceled.
                return isCancelRequested;
            }

            @Override
            public void onDatabaseUpdateCanceled() {
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("JSON Update canceled during progress");
                serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
            }

        };

        // check to see if the update was canceled before this part of the
        // process
        if (isCancelRequested) {
            // A cancel raised while the check was in flight ends the run before any download or
            // delta work starts.
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update cancel requested");
            serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);

        } else if (shouldDownloadDB) {
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update will download DB file");

            // The full database is downloaded into a temporary "ConferenceDB" file for this app
            // and locale context. Its absolute path becomes the module's target.
            QPDatabaseManager dbManager = QPDatabaseManagerImpl.getInstance(QMApplication.context);
            QPDBContext dbContext = new QPDBContext(appId, locale);
            File tempFileForConferenceDB = dbManager.getTemporaryDatabaseFile(dbContext, "ConferenceDB");

            String tempDBFile = tempFileForConferenceDB.getAbsolutePath();
            // The stored timestamp for the dbUpdate type is turned into a String by concatenation.
            // This lookup passes null as the first argument, while the delta branch passes "".
            String lastServerUpdateTimestamp = "" + getLastServerUpdateDAOWithAppId(appId).getLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), locale);

            // A null locale is sent as an empty string. The download URL comes from the check
            // response, not from mUpdateUrl.
            DatabaseUpdateModule.startDownload(webService, progressCallback, lastServerUpdateTimestamp, appId, locale == null ? "" : locale, tempDBFile, dbDownloadUrl);
        } else {
            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update Will update via delta JSON");
            String lastUpdateTimestamp = "" + getLastServerUpdateDAOWithAppId(appId).getLastServerUpdate("", LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), locale);
            // The delta update uses mUpdateUrl, which the checkForUpdate call that led here set.
            DatabaseUpdateModule.startUpdate(webService, progressCallback, lastUpdateTimestamp, appId, locale == null ? "" : locale, mUpdateUrl);
        }

    }

    /**
     * Works out which app, locale and URL to check and whether a full download is forced. It then
     * starts the asynchronous check and shows a notification that the check callback later
     * dismisses using the same service id.
     */
    protected void checkForUpdate(Bundle extras) {
        QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();

        String appId = multiEventManager.getAppId();
        QPQuickEvent qpQuickEvent = multiEventManager.getSnapEventByAppId(appId);
        if (qpQuickEvent == null) {
            // If the current app id has no snap event, the container event supplies the locale,
            // URLs and network helper.
            qpQuickEvent = multiEventManager.getContainerQuickEvent();
        }
        
        String locale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
        DataUpdateNetworkHelper dataUpdateNetworkHelper = qpQuickEvent.getDataUpdateNetworkHelper();

        // Read with the app id and locale as they are before any extras override them, and used
        // only in the log lines below.
        String lastUpdateTimestamp = "" + getLastServerUpdateDAOWithAppId(appId).getLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), locale);
        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Check for update [appId=" + appId + ", locale=" + locale + ", vintageTimeStamp=" + lastUpdateTimestamp + "]");

        boolean shouldForceDownload = false;

        if (extras != null) {
            if (extras.containsKey(DATABASE_APP_ID) && !TextUtils.isEmpty(extras.getString(DATABASE_APP_ID))) {
                appId = extras.getString(DATABASE_APP_ID);
                QPQuickEvent snapEvent = multiEventManager.getSnapEventByAppId(appId);
                if (snapEvent != null) {
                    qpQuickEvent = snapEvent;
                }
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("appId changed [appId=" + appId + ", locale=" + locale + ", vintageTimeStamp=" + lastUpdateTimestamp + "]");
            }

            if (extras.containsKey(DATABASE_LOCALE) && !TextUtils.isEmpty(extras.getString(DATABASE_LOCALE))) {
                locale = extras.getString(DATABASE_LOCALE);
                QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("locale changed [appId=" + appId + ", locale=" + locale + ", vintageTimeStamp=" + lastUpdateTimestamp + "]");
            }

            if (extras.containsKey(REQUEST_URL) && !TextUtils.isEmpty(extras.getString(REQUEST_URL))) {
                mUpdateUrl = extras.getString(REQUEST_URL);
            } else {
                // With extras present but no REQUEST_URL, the event's "checkDBUpdates" RPC URL is
                // used, the same as when there are no extras.
                mUpdateUrl = qpQuickEvent.getRPCUrl("checkDBUpdates");
            }

            if (extras.containsKey(FORCE_DOWNLOAD)) {
                shouldForceDownload = extras.getBoolean(FORCE_DOWNLOAD);
            }

        } else {
            mUpdateUrl = qpQuickEvent.getRPCUrl("checkDBUpdates");
        }

        QPDBContext qpdbContext = new QPDBContext(appId, locale);
        // Checks for an existing "ConferenceDB" for the final app id and locale, after any
        // overrides from the extras.
        boolean exist = QPDatabaseManagerImpl.getInstance(this).doesDatabaseExist(qpdbContext, "ConferenceDB");

        // For example, with no extras and no local database, exist is false, so forceDownload is
        // true. With FORCE_DOWNLOAD set to false and a database present, it stays false.
        boolean forceDownload = shouldForceDownload || !exist;

        QMCallback<DatabaseUpdateCheckResponse> checkDBUPdateCallback = getCheckDBUpdateCallback(qpQuickEvent, appId, locale);
        // The call returns before the answer arrives. The result is handled by the callback built
        // just above.
        qpQuickEvent.getDataUpdateNetworkHelper().checkDBUpdate(checkDBUPdateCallback, locale, forceDownload);

        Intent notificationintent = NotificationUtility.getNotificationIntent(this, NotificationUtility.NOTIFICATION_DEFAULT);
        NotificationUtility.showNotification(
                this,
                getServiceId(),
                L.getString(L.ALERT_CHECKING_FOR_UPDATES,
                        getString(R.string.Database_updateCheckToast)),
                L.getString(L.ALERT_DATABASE_UPDATE_MESSAGE,
                        getString(R.string.Database_databaseUpdate)),
                notificationintent);
    }

    @Override
    public void onLowMemory() {
        // Returns without calling the superclass.
        return;
    }

    /**
     * Subclasses can override this to use their own notification id for the check notification.
     */
    protected int getServiceId() {
        return DEFAULT_SERVICE_ID;
    }

    /**
     * Builds the handler for the update check. It ends the run on an error, a cancel or "no
     * update"; otherwise it starts the XML download and/or the database update. The captured app
     * id and locale are the values resolved in checkForUpdate.
     */
    private QMCallback<DatabaseUpdateCheckResponse> getCheckDBUpdateCallback(final QPQuickEvent qpQuickEvent, final String appId,final String locale) {
        return new QMCallback<DatabaseUpdateCheckResponse>() {
            @Override
            public void done(DatabaseUpdateCheckResponse databaseUpdatCheckResponse, Exception e) {
                // An exception or a null response both count as failure. When only the response is
                // null, the error message is an empty string.
                if(e != null || databaseUpdatCheckResponse == null){
                    String errorMessage = "";
                    if(e != null){
                         errorMessage = e.getMessage();
                    }
                    NotificationUtility.dismissNotification(QMBaseDatabaseService.this, getServiceId());
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).d("Failed to get responses from Database Update Check: " + errorMessage);
                    Bundle progressInfo = new Bundle();
                    progressInfo.putString("errorMessage", errorMessage);
                    serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, progressInfo);
                }else{
                    NotificationUtility.dismissNotification(QMBaseDatabaseService.this, getServiceId());
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update check successful");
                    // check to see if the update was canceled before this part
                    // of the process
                    if (isCancelRequested) {
                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update check Cancel requested.");
                        serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
                        
                    } else {
                        // shouldUpdate decides whether any database work happens, and
                        // shouldDownload chooses a full download over a delta.
                        boolean shouldUpdate = databaseUpdatCheckResponse.isUpdateAvailable;
                        boolean shouldDownload = databaseUpdatCheckResponse.shouldDownloadFullDB;
                        boolean shouldDownloadXML = databaseUpdatCheckResponse.isXMLUpdateAvailable;

                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update check result summary [shouldUpdate=" + shouldUpdate + ", shouldDownload=" + shouldDownload + ", shouldDownloadXML=" + shouldDownloadXML + "]");

                        // The XML download runs independently of the database update. Both can be
                        // started from one response, and the XML outcome never calls
                        // serviceCompleted.
                        if (shouldDownloadXML) {
                            String url = databaseUpdatCheckResponse.xmlDownloadUrl;
                            QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Will download app XML from = " + url);
                            if (!TextUtils.isEmpty(url)) {
                                
                                FileDownloader fileDownload = qpQuickEvent.getFileDownloader();
                                QPFileManager qpFileManager = new QPFileManagerCore(getApplicationContext());
                                QPContext qpContext = new QPContext(appId);
                                // The final target is application.xml in the app root. The raw
                                // download goes to a ".download" sibling file, under the key "xml"
                                // plus the app id.
                                File actualFile = qpFileManager.getFile(qpContext, QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, "application.xml");
                                QMCallback<File> downloadXMLFileCallback = getDownloadAppXMLCallback(qpQuickEvent, appId, actualFile, databaseUpdatCheckResponse);
                                fileDownload.downloadFile(downloadXMLFileCallback, url, actualFile.getAbsolutePath() + ".download", "xml" + appId);
                                
                            }
                        }

                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("Update Check determines update needed = " + shouldUpdate);

                        if (shouldUpdate) {
                                // The locale sent to the update comes from the response's
                                // updateLocale, not from the locale resolved for the check.
                                databaseUpdate(shouldDownload, appId, databaseUpdatCheckResponse.updateLocale, databaseUpdatCheckResponse.dbDownloadUrl);
                        } else {
                            serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.noUpdate, null);
                        }
                    }
                }
            }
        };
    }
    /**
     * Handles the finished XML download. The file is uncompressed into a ".tmp" file, that file is
     * verified by parsing, and only then does it replace application.xml and record the new
     * vintage time.
     */
    private QMCallback<File> getDownloadAppXMLCallback(final QPQuickEvent qpQuickEvent, final String appId,final File targetFile,
            final DatabaseUpdateCheckResponse databaseUpdatCheckResponse) {
        return new QMCallback<File>() {
            @Override
            public void done(File file, Exception e) {
                // Download errors, a null file and a missing file are only logged. The current
                // application.xml stays as it is.
                if (e != null) {
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i(String.format("app XML download failed"));
                } else if (file == null) {
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i(String.format("app XML download to %s is null", targetFile.getAbsolutePath()));
                } else if (!file.exists()) {
                    QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i(String.format("app XML download to %s not found", targetFile.getAbsolutePath()));
                } else {
                    boolean success = false;
                    InputStream inputStream = null;
                    QPFileManager qpFileManager = new QPFileManagerCore(getApplicationContext());
                    QPContext qpContext = new QPContext(appId);
                    File tempFile = qpFileManager.getFile(qpContext, QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, targetFile.getName() + ".tmp");
                    try {
                        // The downloaded file is uncompressed to a String and written back as
                        // bytes into the temporary file.
                        String xmlContents = IOUtility.uncompressStreamContents(getApplicationContext(), new FileInputStream(file));
                        inputStream = new ByteArrayInputStream(xmlContents.getBytes());
                        success = qpFileManager.createFileWithContent(qpContext, QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, tempFile.getName(), inputStream);
                        
                        // The result of parseVerification overwrites the write result, so only
                        // verification decides success. An exception leaves success false.
                        success = qpQuickEvent.parseVerification(tempFile.getAbsolutePath());
                    } catch (Exception ex) {
                        QL.with(this).e("Could not unzip file at " + file.getAbsolutePath(), ex);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    
                    // The target is deleted before the rename, and the raw download is removed as
                    // well. After a rename the verified temporary file takes the target's place.
                    if (success) {
                        // Replace the target file with the verified temp file
                        file.delete();
                        targetFile.delete();
                        tempFile.renameTo(targetFile);
                        // record the vintage time of the downloaded XML
                        getLastServerUpdateDAOWithAppId(appId).setLastServerUpdate("",LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.project.name(), null, databaseUpdatCheckResponse.xmlDownloadVintageTime);
                        QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).i("app XML download success from = " + databaseUpdatCheckResponse.xmlDownloadUrl);
                        onXMLUpdate(appId);
                    } else {
                        // File invalid
                        QL.with(this).e("Invalid application xml from download");
                        // On failure only the raw download is removed. The existing
                        // application.xml is not touched.
                        file.delete();
                    }
                }
            }
        };
    }

    /**
     * Called once per run with the final status. The extras may be null, or may hold a title, a
     * download path, an app id or an error message, depending on the path taken.
     */
    protected abstract void serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS status, Bundle extras);

    /**
     * Receives the module's percentage, or 100 once a cancel has been requested.
     */
    protected abstract void onUpdateProgress(int percentComplete);

    /**
     * Called after a verified application.xml has replaced the old file for the given app.
     */
    protected abstract void onXMLUpdate(String appId);

    protected abstract void onDownloadCompleted(Bundle extras);

    protected abstract void onDownloadFailed(Bundle extras);

    /**
     * Finds the snap event for the app id and falls back to the container event. It then builds a
     * new DAO from that event's context and locale manager, stores it in the field and returns it.
     */
    protected LastServerUpdateDAO getLastServerUpdateDAOWithAppId(String appId) {
        QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
        QPQuickEvent qpQuickEvent = multiEventManager.getSnapEventByAppId(appId);
        if (qpQuickEvent == null) {
            qpQuickEvent = multiEventManager.getContainerQuickEvent();
        }
        mLastServerUpdateDAO = new LastServerUpdateDAOImpl(qpQuickEvent.getQPContext(), qpQuickEvent.getQPEventLocaleManager());

        return mLastServerUpdateDAO;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in the constructor.
        QPEventBus.getInstance().unregister(this);
    }

    protected abstract void resetService();

}
