/*
 * Runs the container's event downloads as an in-memory queue inside a started service. The static
 * startDownload methods record the event among the user's events and send a start intent;
 * onStartCommand queues each new app id, and downloadNext takes the entries one at a time. Each
 * download goes through checkForDownload, then downloadApplicationXML when the server gives an XML
 * URL, then downloadDatabase. It ends in onDownloaded, onFailed or onCanceled, and each of these
 * broadcasts the outcome and moves on to the next entry. mCurrentAppId marks the running download,
 * the callbacks read mCancelRequested to stop it, and the service stops itself when the queue is
 * empty.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralatix.core.QPContext;
import com.dralatix.core.conference.update.DataUpdateNetworkHelper;
import com.dralatix.core.conference.update.DatabaseUpdateCheckResponse;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPLocaleManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.snap.SnapFileManager;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.utility.IOUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.DatabaseUpdateModule;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Downloads the events the user adds in the container, one after the other: asks the server for the event's
 * data ("checkDBUpdates" with the event's app id and locale, forcing a full download), downloads the event's
 * application XML when the server names one, then its ConferenceDB, which is put in place right away.
 * Broadcasts DOWNLOAD_STARTED, DOWNLOAD_PROGRESS, DOWNLOAD_FINISHED, DOWNLOAD_FAILED and DOWNLOAD_CANCELED
 * with the event's app id (extra {@link #EXTRA_APP_ID}) and the percentage downloaded (extra
 * {@link #EXTRA_PROGRESS}); see {@link SnapDownloadReceiverHelper}.
 */
public class SnapEventDownloadService extends Service {

    // Broadcasts
    public static final String DOWNLOAD_STARTED = "com.dralatix.quickstart.service.snap.downloadStarted";
    public static final String DOWNLOAD_PROGRESS = "com.dralatix.quickstart.service.snap.downloadProgress";
    public static final String DOWNLOAD_FINISHED = "com.dralatix.quickstart.service.snap.downloadFinished";
    public static final String DOWNLOAD_FAILED = "com.dralatix.quickstart.service.snap.downloadFailed";
    public static final String DOWNLOAD_CANCELED = "com.dralatix.quickstart.service.snap.downloadCanceled";

    // Extras
    public static final String EXTRA_APP_ID = "snapAppId";
    public static final String EXTRA_PROGRESS = "SnapAppDownloadProgress";
    public static final String EXTRA_ERROR = "snapAppDownloadError";
    public static final String EXTRA_LOCALE = "com.dralatix.quickstart.service.snap.locale";
    public static final String EXTRA_PASSWORD = "com.dralatix.quickstart.service.snap.password";
    public static final String EXTRA_CANCEL = "com.dralatix.quickstart.service.snap.cancel";

    /**
     * Holds the extras of the start intents waiting behind the running download, in arrival order;
     * downloadNext polls the running entry out of the queue.
     */
    private final LinkedList<Bundle> mQueue = new LinkedList<Bundle>();
    /**
     * Holds the app id of the running download, or null when idle; onStartCommand starts
     * downloadNext only while this is null.
     */
    private String mCurrentAppId;
    private String mCurrentLocale;
    /**
     * It is volatile so that a cancel set in onStartCommand is seen by download callbacks that run
     * on other threads.
     */
    private volatile boolean mCancelRequested = false;

    /**
     * Adds the event to the user's events and downloads it.
     */
    public static void startDownload(Context context, QPSnapEvent snapEvent, SnapEventDAO snapEventDAO,
                                     MySnapEventDAO mySnapEventDAO, String password) {
        if (snapEvent == null || TextUtils.isEmpty(snapEvent.getAppId())) {
            QL.with(SnapEventDownloadService.class).w("No event to download");
            return;
        }
        // The event is saved to the user's events before any download starts, so it stays there
        // even if the download later fails.
        if (mySnapEventDAO != null) {
            mySnapEventDAO.saveToMySnapEvent(snapEvent);
        }
        start(context, snapEvent.getAppId(), snapEvent.getLocales(), password);
    }

    /**
     * Downloads (again) one of the user's events.
     */
    public static void startDownload(Context context, SnapEventDAO snapEventDAO, MySnapEventDAO mySnapEventDAO,
                                     QPMySnapEvent mySnapEvent, String password) {
        if (mySnapEvent == null || TextUtils.isEmpty(mySnapEvent.getAppId())) {
            QL.with(SnapEventDownloadService.class).w("No event to download");
            return;
        }
        String appId = mySnapEvent.getAppId();
        String locales = mySnapEvent.getLocales();
        // Without both DAOs, the locales stored in the user's copy are used as they are.
        if (snapEventDAO != null && mySnapEventDAO != null) {
            // the user's copy takes the event's latest details, and is active again
            QPSnapEvent snapEvent = snapEventDAO.init(appId);
            if (snapEvent.exists()) {
                mySnapEventDAO.saveToMySnapEvent(snapEvent);
                locales = snapEvent.getLocales();
            }
            snapEvent.invalidate();
        }
        start(context, appId, locales, password);
    }

    /**
     * Stops the running download and drops the waiting ones.
     */
    public static void cancelDownload(Context context) {
        // The cancel goes through startService as well, so it reaches the running instance and its
        // queue; onStartCommand checks EXTRA_CANCEL before it reads the app id.
        Intent intent = new Intent(context, SnapEventDownloadService.class);
        intent.putExtra(EXTRA_CANCEL, true);
        context.startService(intent);
    }

    private static void start(Context context, String appId, String eventLocales, String password) {
        Intent intent = new Intent(context, SnapEventDownloadService.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_LOCALE, getDownloadLocale(appId, eventLocales));
        // A null password is sent as an empty string.
        intent.putExtra(EXTRA_PASSWORD, password == null ? "" : password);
        context.startService(intent);
    }

    /**
     * The locale chosen for the event if the event has it, else the event's locale closest to it.
     */
    private static String getDownloadLocale(String appId, String eventLocales) {
        // The locale selected for this event is the starting point; when SnapLocaleManager returns
        // an empty locale, the selected one is sent unchanged.
        String selected = QPMultiEventManagerImpl.getInstance().getQPEventLocaleManager(appId).getSelectedLocale();
        String locale = SnapLocaleManager.getInstance().getSnapEventAvailableLocale(true, eventLocales, selected);
        return TextUtils.isEmpty(locale) ? selected : locale;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with a null intent, or one without extras, is ignored. With START_NOT_STICKY the
        // queue lives only in memory, so it is lost if the process is killed.
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra(EXTRA_CANCEL, false)) {
            cancel();
            return START_NOT_STICKY;
        }
        String appId = intent.getStringExtra(EXTRA_APP_ID);
        // Duplicates are dropped: an app id that is already downloading or already waiting is not
        // queued a second time, so asking twice for the same event does nothing.
        if (TextUtils.isEmpty(appId) || appId.equals(mCurrentAppId) || isQueued(appId)) {
            return START_NOT_STICKY;
        }
        mQueue.add(intent.getExtras());
        // Only an idle service starts at once; a busy one reaches the new entry in downloadNext
        // after the running download ends.
        if (mCurrentAppId == null) {
            downloadNext();
        }
        return START_NOT_STICKY;
    }

    private boolean isQueued(String appId) {
        for (Bundle extras : mQueue) {
            if (appId.equals(extras.getString(EXTRA_APP_ID))) {
                return true;
            }
        }
        return false;
    }

    private void cancel() {
        // The waiting entries are copied and the queue cleared before broadcasting, so each of
        // them gets one DOWNLOAD_CANCELED with progress -1 and none of them starts.
        ArrayList<Bundle> waiting = new ArrayList<Bundle>(mQueue);
        mQueue.clear();
        for (Bundle extras : waiting) {
            broadcast(DOWNLOAD_CANCELED, extras.getString(EXTRA_APP_ID), -1, null);
        }
        // The running download cannot be stopped from here. The flag makes its next callback end
        // it through onCanceled, whose downloadNext then finds the queue empty and stops the
        // service.
        if (mCurrentAppId != null) {
            mCancelRequested = true;
        } else {
            stopSelf();
        }
    }

    private void downloadNext() {
        // poll returns null on an empty queue; that branch clears mCurrentAppId and stops the
        // service.
        Bundle extras = mQueue.poll();
        if (extras == null) {
            mCurrentAppId = null;
            stopSelf();
            return;
        }
        mCurrentAppId = extras.getString(EXTRA_APP_ID);
        mCurrentLocale = extras.getString(EXTRA_LOCALE);
        // The flag is reset for each download, so a cancel affects only the download running when
        // it was asked for and the entries waiting at that time.
        mCancelRequested = false;
        QL.with(this).i("Event download started [appId=" + mCurrentAppId + ", locale=" + mCurrentLocale + "]");
        broadcast(DOWNLOAD_STARTED, mCurrentAppId, 0, null);
        // A progress of 0 is sent right after the start broadcast, before the server is asked.
        broadcast(DOWNLOAD_PROGRESS, mCurrentAppId, 0, null);
        checkForDownload(mCurrentAppId, mCurrentLocale);
    }

    /**
     * Asks the server where to download the event from.
     * Params: [appId, locale, lastDbUpdateTimestamp, lastXmlUpdateTimestamp, forceDownload].
     */
    private void checkForDownload(final String appId, final String locale) {
        QPQuickEvent container = QPMultiEventManagerImpl.getInstance().getContainerQuickEvent();
        // Without a container event there is no RPC URL to call, so this event fails at once and
        // the queue moves on.
        if (container == null) {
            onFailed(appId, "No container configured");
            return;
        }
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(appId);
        networkContext.attendeeId = "";
        networkContext.callbackKey = "";
        networkContext.cacheRequired = false;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = DataUpdateNetworkHelper.RPC_METHOD_CHECK_DB_UPDATES;
        requestBody.id = "1";
        // The order must follow the parameter list above; a null locale is sent as an empty
        // string.
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(appId);
        params.add(locale == null ? "" : locale);
        params.add("0");
        params.add("0");
        params.add(true);
        requestBody.params = params;

        NetworkManager.getInstance().callRPCMethodName(container.getRPCUrl(DataUpdateNetworkHelper.RPC_METHOD_CHECK_DB_UPDATES),
                networkContext, requestBody, null, new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException e) {
                        // The cancel is checked first, so a cancel asked while the request ran
                        // takes the place of its result or error.
                        if (mCancelRequested) {
                            onCanceled(appId);
                            return;
                        }
                        if (e != null) {
                            onFailed(appId, e.getMessage());
                            return;
                        }
                        DatabaseUpdateCheckResponse response;
                        try {
                            // Any exception here, such as a null or non-JSON result, fails only
                            // this event.
                            response = DatabaseUpdateCheckResponse.fromJSONObject(new JSONObject(result), locale);
                        } catch (Exception parseError) {
                            onFailed(appId, parseError.getMessage());
                            return;
                        }
                        if (response == null || TextUtils.isEmpty(response.dbDownloadUrl)) {
                            onFailed(appId, "The server has no data for the event " + appId);
                            return;
                        }
                        // The server may name another locale than the one asked for. For example,
                        // asking for "de" with updateLocale "en" downloads "en" and later selects
                        // it, while an empty updateLocale keeps "de".
                        String dbLocale = TextUtils.isEmpty(response.updateLocale) ? locale : response.updateLocale;
                        if (!TextUtils.isEmpty(response.xmlDownloadUrl)) {
                            downloadApplicationXML(appId, dbLocale, response);
                        } else {
                            downloadDatabase(appId, dbLocale, response.dbDownloadUrl);
                        }
                    }
                });
    }

    /**
     * Downloads the event's application XML to the event's folder, where QMGlobalsXMLParser reads it; then the
     * database. A failed XML download leaves the event on its configuration in the globals.
     */
    private void downloadApplicationXML(final String appId, final String locale, final DatabaseUpdateCheckResponse response) {
        // The target is the event's AppRoot folder, under the file name QMGlobalsXMLParser reads.
        File target = new QPFileManagerCore(getApplicationContext()).getFile(new QPContext(appId),
                QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, QMGlobalsXMLParser.APPLICATION_XML);
        new FileDownloader().downloadFile(new QMCallback<File>() {
            @Override
            public void done(File file, Exception e) {
                // An XML failure is only logged; the database download goes on either way.
                if (e != null || file == null) {
                    QL.with(SnapEventDownloadService.this).w("Application XML download failed for " + appId);
                } else {
                    unzipApplicationXML(file);
                }
                // The next step is posted to the main thread, where the cancel check runs and the
                // database download starts.
                NetworkManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCancelRequested) {
                            onCanceled(appId);
                        } else {
                            downloadDatabase(appId, locale, response.dbDownloadUrl);
                        }
                    }
                });
            }
        }, response.xmlDownloadUrl, target.getAbsolutePath(), "snapxml" + appId);
    }

    /** The server sends the XML zipped, as the data update reads it (QMBaseDatabaseService): unzips it in place. */
    private void unzipApplicationXML(File file) {
        try {
            // The zipped file is read whole into a string and written back to the same path as
            // plain XML. An empty result deletes the file, and an unzip error leaves the zipped
            // file as it is.
            String xml = IOUtility.uncompressStreamContents(this, new FileInputStream(file));
            if (TextUtils.isEmpty(xml)) {
                file.delete();
            } else {
                IOUtility.writeStreamTo(new ByteArrayInputStream(xml.getBytes()), file.getAbsolutePath(), null);
            }
        } catch (Exception unzipError) {
            QL.with(this).w("Could not unzip " + file.getAbsolutePath(), unzipError);
        }
    }

    private void downloadDatabase(final String appId, final String locale, String dbDownloadUrl) {
        // The download writes to this app id and locale's temporary ConferenceDB file;
        // onDownloaded then swaps it in.
        final QPDBContext dbContext = new QPDBContext(appId, locale);
        File tempFile = QPDatabaseManagerImpl.getInstance(this).getTemporaryDatabaseFile(dbContext, "ConferenceDB");
        // mkdirs gives the download a folder to write to, for an event that has no folder yet.
        if (tempFile.getParentFile() != null) {
            tempFile.getParentFile().mkdirs();
        }
        JSONRPCWebService webService = new JSONRPCWebService(new WebServiceCallbackAdapter());
        // The start and update-completed callbacks do nothing; progress, failure, cancel and the
        // completed download are what drive this service.
        DatabaseUpdateModule.startDownload(webService, new DatabaseUpdateModule.DatabaseUpdateProgressInterface() {
            @Override
            public void onDatabaseUpdateStart() {
            }

            @Override
            public void onDatabaseDownloadStart() {
            }

            @Override
            public void onDatabaseUpdateCompleted() {
            }

            @Override
            public void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS status, int percentComplete) {
                // 100 is told by DOWNLOAD_FINISHED, once the database is in place
                broadcast(DOWNLOAD_PROGRESS, appId, Math.min(percentComplete, 99), null);
            }

            @Override
            public void onDatabaseDownloadFailed(String errorMessage) {
                onFailed(appId, errorMessage);
            }

            @Override
            public void onDatabaseUpdateFailed(String errorMessage) {
                onFailed(appId, errorMessage);
            }

            // The path, app id and timestamp passed to this callback are not used; the values
            // captured here decide what is swapped in.
            @Override
            public void onDatabaseDownloadCompleted(String dbPath, String downloadedAppId, long dbVintageTimestamp) {
                onDownloaded(appId, locale, dbContext);
            }

            // The download module asks this, so a cancel can stop the database download while it
            // runs.
            @Override
            public boolean isDatabaseUpdateCancelRequested() {
                return mCancelRequested;
            }

            @Override
            public void onDatabaseUpdateCanceled() {
                onCanceled(appId);
            }
        }, "0", appId, locale == null ? "" : locale, tempFile.getAbsolutePath(), dbDownloadUrl);
    }

    private void onDownloaded(String appId, String locale, QPDBContext dbContext) {
        QPDatabaseManager dbManager = QPDatabaseManagerImpl.getInstance(this);
        // Success is judged after the swap by whether the live ConferenceDB exists, not by the
        // swap call itself.
        dbManager.swapDatabase(dbContext);
        if (!dbManager.doesDatabaseExist(dbContext, "ConferenceDB")) {
            onFailed(appId, "The downloaded database of " + appId + " could not be put in place");
            return;
        }
        QPLocaleManager localeManager = QPMultiEventManagerImpl.getInstance().getQPEventLocaleManager(appId);
        // The selected locale changes only when it differs from the downloaded one; for example,
        // selected "de" with "en" downloaded selects "en".
        if (!TextUtils.isEmpty(locale) && !locale.equals(localeManager.getSelectedLocale())) {
            localeManager.setSelectedLocale(locale);
        }
        SnapFileManager.getInstance(this).markAsDownloaded(new QPContext(appId));
        QL.with(this).i("Event download finished [appId=" + appId + ", locale=" + locale + "]");
        broadcast(DOWNLOAD_FINISHED, appId, 100, null);
        downloadNext();
    }

    /**
     * A failure marks the event as failed in SnapFileManager and broadcasts the error with
     * progress -1. Like the other endings, it then goes on to the next entry, so one failing event
     * does not stall the queue.
     */
    private void onFailed(String appId, String error) {
        QL.with(this).w("Event download failed [appId=" + appId + "]: " + error);
        SnapFileManager.getInstance(this).markAsFailed(new QPContext(appId));
        broadcast(DOWNLOAD_FAILED, appId, -1, error);
        downloadNext();
    }

    private void onCanceled(String appId) {
        QL.with(this).i("Event download canceled [appId=" + appId + "]");
        broadcast(DOWNLOAD_CANCELED, appId, -1, null);
        downloadNext();
    }

    private void broadcast(String action, String appId, int progress, String error) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app, which matches the not-exported receivers of the
        // helpers.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_PROGRESS, progress);
        // Only failures pass an error, so the other broadcasts carry no EXTRA_ERROR.
        if (error != null) {
            intent.putExtra(EXTRA_ERROR, error);
        }
        sendBroadcast(intent);
    }
}
