/*
 * Runs a one-screen flow that fetches a single event, downloads its content, and then hands
 * control back to the caller. The screen is driven as a small state machine: each show* method
 * rewrites the title, body, progress bar and the confirm button's label and click listener, so the
 * button's effect always depends on the last state shown. Data flows from the event fetch, through
 * getEventsDidFinishWithLists, to the optional language step, to SnapEventDownloadService, whose
 * broadcasts return through the OnDownloadReceiver methods. The shared isRefreshing flag and
 * mSingleSnapEvent link these steps across callbacks.
 */
package com.dralatix.snap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.languages.LanguageSelectDialogFragment;
import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SingleEventFragmentActivity extends QMActionBarFragmentActivity implements LanguageSelectDialogFragment.OnLanguageSelectedListener
        , SnapFactory.SnapFactoryGetSnapEventsCallback, OnDownloadReceiver {

    private QPContainerComponent qpContainerComponent;
    private SnapEventDAO mSnapEventDAO;
    private MySnapEventDAO mMySnapEventDAO;
    private SnapFactory mFactory;
    /**
     * True while a download runs or after it completes. refresh() does nothing while it is set, so
     * the screen reached in those states survives onResume.
     */
    private boolean isRefreshing = false;
    private TextView mMsgTitle;
    private TextView mMsgBody;
    private Button mConfirmBtn;
    private ProgressBar mProgressBar;
    /**
     * Null until the first event fetch is saved. After that it is the record passed to every
     * startDownload call, and it is invalidated in onDestroy.
     */
    private QPMySnapEvent mSingleSnapEvent;

    private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_event_start);

        // The receiver is registered before any download can start, so that every onDownload*
        // callback reaches this activity. onDestroy unregisters it.
        mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
        mSnapDownloadReceiverHelper.register(this);

        // This service is started on every onCreate, including recreation, with the start extra
        // set to false.
        Intent intent = new Intent(this, DatabaseUpdateService.class);
        intent.putExtra("com.dralatix.quickstart.service.databaseupdateservice.start", false);
        startService(intent);

        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The cast assumes that super.setupActivity() left a QPContainerComponent in qpComponent;
        // any other component type throws ClassCastException here.
        qpContainerComponent = (QPContainerComponent) qpComponent;
        mSnapEventDAO = qpContainerComponent.getSnapEventDAO();
        mMySnapEventDAO = qpContainerComponent.getMySnapEventDAO();

        mMsgTitle = (TextView) findViewById(R.id.msgTitle);
        mMsgBody = (TextView) findViewById(R.id.msgBody);

        mProgressBar = (ProgressBar) findViewById(R.id.downloadingProgress);
        mConfirmBtn = (Button) findViewById(R.id.confirmBtn);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setLoadingProgressBarVisible(false);

        // The activity is handed to the factory as its SnapFactoryGetSnapEventsCallback. The
        // factory's callback is the one passed to getEvents in showDownloadUpdates, so fetch
        // results come back to getEventsDidFinishWithLists or getEventsDidFailWithMessage.
        mFactory = new SnapFactory(this, mMySnapEventDAO, this, null, null);
        setTitle("");

    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The showDownloadUpdates click disables the button. Re-enabling it here restores it
        // whenever the user returns to the screen.
        mConfirmBtn.setEnabled(true);
        refresh();
    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    public void refresh(){
        // While isRefreshing is true, the downloading or complete screen stays as it is.
        if (!isRefreshing) {
            if (ActivityUtility.isOnline(this)) {
                showDownloadUpdates();
            } else {
                showNetworkError();
            }
        }
    }

    /**
     * Called from the fetch callback, possibly off the UI thread, which is why UI changes are
     * posted. When locales are disabled, the download starts immediately. Otherwise, if
     * SnapLocaleManager finds an available locale, that locale is selected without showing a
     * dialog, and the result arrives in OnLanguageSelected. If no locale is found, the dialog is
     * shown with cached locales for the user to pick from.
     */
    private void popLanguageSelectDialog(QPSnapEvent sp) {
        if (!getQPQuickEvent().isLocaleEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConfirmBtn.setEnabled(true);
                    showDownloading();
                }
            });
            // startDownload is called right after the UI update is posted, so the posted
            // downloading screen may appear after the download has begun.
            SnapEventDownloadService.startDownload(this,
                    mSnapEventDAO,
                    mMySnapEventDAO,
                    mSingleSnapEvent, "");
        } else {
            String locale = SnapLocaleManager.getInstance().getSnapEventAvailableLocale(true, sp.getLocales(),
                    QPLocale.getSystemLocale());
            LanguageSelectDialogFragment frag = LanguageSelectDialogFragment.getInstance();
            if (locale != null) {
                frag.setOnSelected(this);
                frag.selectLocale(locale, sp.getAppId(), getQPQuickEvent());
            } else {
                frag.setCurrentEvent(sp);
                launchDialog(frag, "language");
                frag.showCachedLocales();
            }
        }
    }

    @Override
    public void onDestroy(){
        if(mSingleSnapEvent != null){
            mSingleSnapEvent.invalidate();
        }
        if(mSnapDownloadReceiverHelper != null) {
            mSnapDownloadReceiverHelper.unregisterReceiver();
        }
        super.onDestroy();
    }

    private void launchSingleEvent(String appId){
        // Marks the launching intent as having chosen a start event and returns it with RESULT_OK,
        // which tells the caller the flow succeeded.
        Bundle qBundle = new Bundle();
        qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
        getIntent().putExtras(qBundle);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void showNetworkError() {
        isRefreshing = false;
        TextUtility.setText(mMsgTitle, "Network Error");
        mMsgBody.setVisibility(View.VISIBLE);
        TextUtility.setText(mMsgBody, "Unable to connect to the network. Please check your connection.");
        mProgressBar.setVisibility(View.GONE);
        // From the network error screen, the confirm button simply re-runs the connectivity check.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * this method show user that he need to download updates to use our app.
     */
    private void showDownloadUpdates() {
        isRefreshing = false;
        TextUtility.setText(mMsgTitle, "Download Updates");
        mMsgBody.setVisibility(View.VISIBLE);
        TextUtility.setText(mMsgBody, "Please download the updates to use the app.");
        mConfirmBtn.setText("Ok");
        mProgressBar.setVisibility(View.GONE);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the configured single event. The button is disabled until a callback
                // re-enables it, either through getEventsDidFailWithMessage or through the
                // language and download paths.
                qpContainerComponent.getEvents(mFactory.getGetSnapEventCallback(), getQPQuickEvent().getSingleEventAppId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConfirmBtn.setEnabled(false);
                    }
                });
            }
        });

    }

    private void showDownloading(){
        isRefreshing = true;
        TextUtility.setText(mMsgTitle, "Downloading");
        mMsgBody.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mConfirmBtn.setText("Cancel");
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancellation completes asynchronously. onDownloadCanceled later replaces the
                // cancelling screen with the download error screen.
                SnapEventDownloadService.cancelDownload(SingleEventFragmentActivity.this);
                showCancellingDownloading();
            }
        });
    }

    private void showCancellingDownloading(){
        isRefreshing = false;
        TextUtility.setText(mMsgTitle, "Cancelling...");
        mMsgBody.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mConfirmBtn.setText("Cancel");
        // No listener is changed here. The button stays disabled until a later download callback
        // shows the error screen, which re-enables it.
        mConfirmBtn.setEnabled(false);
    }

    private void showDownloadError() {
        isRefreshing = false;
        TextUtility.setText(mMsgTitle, "Download Error");
        TextUtility.setText(mMsgBody, "Unable to complete this download process. Please try again.");
        mProgressBar.setVisibility(View.GONE);
        mConfirmBtn.setText("Ok");
        mConfirmBtn.setEnabled(true);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry goes back to the full refresh when no event has been saved yet or the
                // device is offline. Otherwise it restarts the download for the saved event
                // directly and skips the language step.
                if (mSingleSnapEvent == null || !ActivityUtility.isOnline(SingleEventFragmentActivity.this)) {
                    refresh();
                } else {
                    SnapEventDownloadService.startDownload(SingleEventFragmentActivity.this,
                            mSnapEventDAO,
                            mMySnapEventDAO,
                            mSingleSnapEvent, "");
                    showDownloading();
                }
            }
        });
    }

    private void showUpdateComplete() {
        // Set to true so that the complete screen is not replaced on resume. The OK button's
        // listener is attached afterwards by onDownloadFinished.
        isRefreshing = true;
        TextUtility.setText(mMsgTitle, "Update Complete");
        TextUtility.setText(mMsgBody, "Your updates have installed successfully. Please proceed.");
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        mConfirmBtn.setText("OK");
    }

    @Override
    public void getEventsDidFinishWithLists(ArrayList<QPSnapEvent> lists, Bundle bundle) {
        // Only the first event is used. For a list of three events, only index 0 is saved and
        // downloaded.
        if(lists != null && !lists.isEmpty()) {
            QPSnapEvent sp = lists.get(0);
            if (mMySnapEventDAO.saveToMySnapEvent(sp)) {
                // The saved record is reloaded by appId as a separate object, so invalidating sp
                // below does not affect mSingleSnapEvent.
                mSingleSnapEvent = (QPMySnapEvent) mMySnapEventDAO.init(sp.getAppId());
                popLanguageSelectDialog(sp);
            } else {
                showDownloadErrorOnUiThread();
            }
            sp.invalidate();
        } else {
            showDownloadErrorOnUiThread();
        }
    }

    private void showDownloadErrorOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownloadError();
            }
        });
    }

    @Override
    public void getEventsDidFailWithMessage(String error, Bundle bundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConfirmBtn.setEnabled(true);
                showNetworkError();
            }
        });
    }

    @Override
    public void onDownloadStarted(final Intent intent) {
    }

    @Override
    public void onDownloadProgressChange(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bundle.getInt returns 0 when the progress extra is absent, which resets the bar.
                mProgressBar.setProgress(intent.getExtras().getInt("SnapAppDownloadProgress"));
            }
        });
    }

    @Override
    public void onDownloadFinished(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String appId = intent.getExtras().getString("snapAppId");
                QPSnapEvent event = (QPSnapEvent)mSnapEventDAO.init(appId);
                // Success is judged by whether the downloaded event now exists in the snap event
                // store. If it does not, the error screen is shown instead.
                boolean goodToGo = event.exists();
                if(goodToGo) {
                    QPMySnapEvent sEvent = (QPMySnapEvent)mMySnapEventDAO.init(appId);
                    boolean mySnapValid = sEvent.exists();
                    // A missing saved record is only logged. The flow still reports success, but
                    // the current event id is not switched.
                    if(!mySnapValid){
                        QL.with(this).d("MySnapEvent with appId " + appId + " doesn't exist");
                    } else {
                        QPMultiEventManagerImpl.getInstance().setCurrentQuickEventId(appId);
                    }
                    sEvent.invalidate();
                    reportAnalytics("success:primary", appId);
                    // The downloaded event's globals are parsed in its own QPContext before the
                    // complete screen is shown.
                    QPContext quickEventQPContext = new QPContext(appId);
                    QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(SingleEventFragmentActivity.this,quickEventQPContext);
                    globalsXMLParser.start(SingleEventFragmentActivity.this);
                    showUpdateComplete();
                    // OK on the complete screen ends the activity with a successful result.
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            launchSingleEvent(appId);
                        }

                    });
                } else {
                    showDownloadError();
                }
                // The event is invalidated on both branches, after its existence has been checked.
                event.invalidate();
            }
        });
    }

    @Override
    public void onDownloadFailed(Intent intent) {
        // The current snap event is reset on the callback's own thread, before the error screen is
        // posted.
        QPMultiEventManagerImpl.getInstance().resetCurrentSnapEvent();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownloadError();
            }
        });
    }

    @Override
    public void onDownloadCanceled(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownloadError();
            }
        });
    }
    @Override
    public void OnLanguageSelected(QPLocale locale) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConfirmBtn.setEnabled(true);
                showDownloading();
            }
        });
        // The download uses mSingleSnapEvent, which was saved before the language step started.
        SnapEventDownloadService.startDownload(this,
                mSnapEventDAO,
                mMySnapEventDAO,
                mSingleSnapEvent, "");
    }

    @Override
    public void OnLanguageListLoaded(ArrayList<QPLocale> locales) {

    }
    @Override
    public void OnLanguageDialogDismissed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the button that was disabled before the fetch, so the user can retry
                // after closing the dialog.
                mConfirmBtn.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and search are consumed, so the user cannot leave until the flow finishes. Other
        // keys return false without being passed to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return false;
    }

}
