/*
 * Shows either a web page or inline HTML in a WebView inside a fragment. It picks the content from
 * the fragment arguments or from the attached component, and can hand the content to the device
 * browser instead. setupFragment finds the views and installs a client that sends tapped links out
 * of the app. bindContents then resolves the content string, chooses between the device browser,
 * an online load and offline HTML, and swaps in a client that keeps links inside the app. Each
 * online load also starts a background Content-Type probe, and a non-text type or a download
 * reported by the WebView leads into downloadFile. Download progress and completion events come in
 * over the event bus and are matched to the current load by mUrlToLoad, which doubles as the
 * download tag.
 */
package com.dralatix.qmactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.cityguide.QPCityGuideComponent;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.facebook.QPFacebookComponent;
import com.dralatix.conference.htmlpageview.QPHTMLPageViewComponent;
import com.dralatix.conference.multihtmlview1.QPMultiHTMLView1Component;
import com.dralatix.conference.multihtmlview2.QPMultiHTMLView2Component;
import com.dralatix.conference.multihtmlview3.QPMultiHTMLView3Component;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.download.event.QPOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QPOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpParams;
import com.dralatix.webservice.MyDefaultHttpPost;
import com.squareup.otto.Subscribe;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;

/**
 * This class is a sub class of {@link QMFragment}. A {@link WebView} activity class generally derives from this
 * class. QMWebFragment is responsible for loading url on the WebView
 */
public class QMWebFragment extends QMFragment {

    /**
     * Assigned in setupFragment; every method that touches settings, clients or history assumes
     * that has already run.
     */
    protected WebView webView;
    /**
     * Fragment arguments captured in onCreate; bindContents reads them again on every call.
     */
    private Bundle bundle;

    /**
     * Decides whether onCreateOptionsMenu inflates the refresh/back/forward menu. bindContents
     * resets it from the arguments, and a successful online load sets it to true.
     */
    protected boolean mShowNavigation = false;

    private android.view.View mWebViewProgressBarLayout;
    private ProgressBar mWebViewProgressBarForDownloading;

    /**
     * Read from the arguments in onCreate, but shouldReportAnalytics below returns false whatever
     * this holds.
     */
    protected boolean mShouldReportAnalytics = false;

    /**
     * Set by downloadFile, saved in onSaveInstanceState and restored in onCreateView. It supplies
     * the extension of the stored copy of a downloaded file.
     */
    protected String mMimeTypeOfUrlToLoad;
    /**
     * Last URL loaded while online; getWebViewFileDownloadTagId turns it into the tag that bus
     * events are compared against.
     */
    protected String mUrlToLoad;

    /**
     * creates a new instance of QMWebFragment
     */
    public static QMWebFragment newInstance(Bundle bundle) {
        // The bundle becomes the arguments that onCreate reads with getBoolean, so one must always
        // be supplied.
        final QMWebFragment f = new QMWebFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        mShouldReportAnalytics = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_REPORT_ANALYTICS, false);
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup and binding run again here after onCreateView has already run them, so the clients
        // and settings are re-applied and the content reloads each time the fragment starts.
        setupFragment(mView);
        bindContents();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qmwebview;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before binding so that a download resumed after recreation still maps to
            // the right file extension.
            mMimeTypeOfUrlToLoad = savedInstanceState.getString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_MIME_TYPE);
        }
        setupFragment(view);
        styleViews();
        bindContents();
        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Becoming visible reloads the content; the null check skips calls that arrive before
        // setupFragment has found the WebView.
        if (menuVisible && webView != null) {
            bindContents();
        }
    }

    @Override
    protected void setupFragment(View view){
        super.setupFragment(view);
        webView = (WebView) view.findViewById(R.id.qmWebViewWebView);
        mWebViewProgressBarLayout = view.findViewById(R.id.webViewProgressBarLayout);
        mWebViewProgressBarForDownloading = (ProgressBar) view.findViewById(R.id.webViewProgressBarDeterminate);
        // Each progress callback shows the loading indicator and updates it, then hides it once
        // progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                setLoadingProgressBarVisible(true);
                setProgressBarStatus(progress);
                if(progress >= 100) {
                    setLoadingProgressBarVisible(false);
                }
            };
        });

        // Default link handling; bindContents replaces it with the stay-in-app client before any
        // load it performs itself.
        setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //enable javascript for webView
        enableJavascriptForWebView(true);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // Source priority: URL argument, inline content argument, the component's URL, then its
        // 'value' field. For the three multi-HTML component types a 'literalKey' field is tried
        // last. Otherwise a warning is logged and the fragment returns to the previous state.
        String context = "";
        boolean launchInDevice = false;
        boolean loadFromWeb = false, zoomingEnabled = false;

        if(bundle != null) {
            launchInDevice = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, loadFromWeb);
            loadFromWeb = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
            zoomingEnabled = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, zoomingEnabled);
            mShowNavigation = bundle.getBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, false);
        }

        // A URL argument forces an online load and inline content forces offline rendering. The
        // regex check below can still switch content back to online if the whole string looks like
        // a web address.
        if(bundle.containsKey(QMBundleKeys.QM_WEBVIEW_URL)){
            context = bundle.get(QMBundleKeys.QM_WEBVIEW_URL).toString();
            loadFromWeb = true;
        } else if(bundle.containsKey(QMBundleKeys.QM_WEBVIEW_CONTENT)) {
            context = bundle.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
            loadFromWeb = false;
        } else if (qpComponent != null && !TextUtils.isEmpty(qpComponent.getUrl())) {
            context = qpComponent.getUrl();
        }  else if (qpComponent != null && qpComponent.getFields() != null && !TextUtils.isEmpty(qpComponent.getFields().get("value"))) {
            String value = qpComponent.getFields().get("value");
            // If the value is a literal key with a non-empty localized string, that string becomes
            // the content; otherwise the raw value itself is used.
            if (!TextUtils.isEmpty(getQPQuickEvent().getLiteralDAO().getLiteralStringByKey(value))) {
                context = getQPQuickEvent().getLiteralDAO().getLiteralStringByKey(value);
            } else {
                context = value;
            }
        } else if (qpComponent instanceof QPMultiHTMLView1Component ||
                qpComponent instanceof QPMultiHTMLView2Component ||
                qpComponent instanceof QPMultiHTMLView3Component) {
            if (!TextUtility.isEmpty(qpComponent.getFieldWithKey("literalKey"))) {
                String value = qpComponent.getFields().get("literalKey");
                if (!TextUtils.isEmpty(getQPQuickEvent().getLiteralDAO().getLiteralStringByKey(value))) {
                    context = getQPQuickEvent().getLiteralDAO().getLiteralStringByKey(value);
                } else {
                    context = value;
                }
            } else {
                QL.with(this).w("No URL or context provided to the webview.");
                requestReturnToPreviousState();
                return;
            }
        } else {
            QL.with(this).w("No URL or context provided to the webview.");
            requestReturnToPreviousState();
            return;
        }
        // String.matches needs the whole string to fit: 'http' or 'https', a colon, slashes, then
        // only the listed characters. Content that matches loads online even if it came from the
        // content argument, and any matching address containing 'youtube' goes to the device
        // browser.
        if(context.matches("((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)")) {
            loadFromWeb = true;
            if (context.contains("youtube")) {
                launchInDevice = true;
            }
        }

        if(launchInDevice) {
            launchInDeviceBrowser(context);
        } else{
            if(loadFromWeb) {
                // check the context for making a 'Survey' request, then append url with user attendee id
                if(qpComponent != null && "Survey".equals(qpComponent.getTitle())) {
                    String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
                    context += "?BI="+attendeeId;
                }
                // sets the webviewclient to remain within the app
                setWebviewClientToHandleUrlClicksToStayInApp();
                // mUrlToLoad, the download probe and the navigation menu are all set up inside
                // this call.
                loadUrlInWebview(webView, context);
            } else {
                //sets the webviewclient to remain within the app
                setWebviewClientToHandleUrlClicksToStayInApp();
                //loads the context in webView with the secondary color
                TextUtility.setTextInWebView(webView,context,styleSheet.toHexString(styleSheet.getSecondaryColor()),false);

                setLoadingProgressBarVisible(false);
                reportOfflineHTMLContentEvent();
            }

            // Zoom settings apply only on the two in-app paths; the device-browser path leaves the
            // fragment instead.
            if(zoomingEnabled){
                enableZooming();
            }
        }

    }


    @Override
    protected void styleViews(){
        //sets the text background color with the background color
        TextUtility.setTextBackgroundColor(mView, styleSheet.getBackgroundColor());
    }


    /**
     * a generic function to load url into the WebView. It auto appends the url if it does not include http protocol.
     * For twitter and linkedin urls it sets a mobile user agent string and enables DOM storage.
     *
     * The url is only loaded when {@link ActivityUtility#isOnlineForAction} reports the device as online.
     *
     * @param webView
     * @param context
     */
    protected void loadUrlInWebview(WebView webView, String context) {

        // mailto and tel links go to the email composer or dialer and return early. Neither
        // mUrlToLoad nor analytics change for them.
        if (context.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(context);
            startActivity(ActivityUtility.getEmailComposerIntent(mContext, mt.getTo(), mt.getSubject(), mt.getBody()));
            return;
        } else if (context.startsWith("tel:")) {
            ActivityUtility.dialNumber(mContext, Uri.parse(context));
            return;
        }

        if (!context.contains("http")) {
            context = "http://" + context;
        }

        // These settings stay on the WebView, so they also apply to every later load in this
        // fragment.
        if (context.toLowerCase().contains("twitter") || context.toLowerCase().contains("linkedin")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
            webView.getSettings().setDomStorageEnabled(true);
        }

        // When offline nothing loads and the menu stays as it was, but the page event is still
        // reported. mUrlToLoad is set before the listener and probe start because download events
        // are matched against it.
        if(ActivityUtility.isOnlineForAction(mContext)){
            mUrlToLoad = context;
            webView.setDownloadListener(getFileDownloadListener());
            attemptToDownloadFile(context);
            webView.loadUrl(context);
            mShowNavigation = true;
            invalidateOptionsMenu();
        }
        reportOnlineWebPageEvent(context);
    }

    /**
     * Leaves the current state and opens the specified url in the default browser,
     * or in the document viewer for PDF files
     */
    private void launchInDeviceBrowser(String context) {
        // Leaves the current state first. A .pdf address is opened through the documents
        // component, looked up by name and cast, so that component must be registered for the
        // event.
        requestReturnToPreviousState();
        if (context.toLowerCase().endsWith(".pdf")) {
            QPDocumentsComponent qpDocComp = (QPDocumentsComponent) qpQuickEvent.getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
            Intent docViewer = qpDocComp.getDocumentViewerIntent(mContext, context);
            startActivity(docViewer);
        } else {
            ActivityUtility.openInDeviceBrowser(mContext, context);
        }
        reportOnlineWebPageEvent(context);
    }

    /**
     * enables the web zooming on the application
     */
    private void enableZooming() {
        //enable zoom in
        WebSettings setting = webView.getSettings();
        // Overview mode with a wide viewport lays the page out at its own viewport width and then
        // scales it to fit the screen.
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }


    protected void setWebviewClientToHandleUrlClicksToStayInApp() {
        // Every navigation is routed back through loadUrlInWebview, so mail and phone handling,
        // MIME probing and mUrlToLoad apply to followed links too. Returning true stops the
        // WebView's own load because loadUrlInWebview issues it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrlInWebview(view, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Refreshing the menu at each page start keeps the back and forward enabled states
                // in step with the history.
                invalidateOptionsMenu();
            }
        });
    }


    protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hit-test type above 0 (0 is UNKNOWN_TYPE) means a tapped element. Those links
                // go to email, the dialer, the device browser or any ACTION_VIEW handler. Other
                // navigations, such as redirects, stay in the WebView. Every path returns true.
                if(view.getHitTestResult() != null && view.getHitTestResult().getType() > 0){
                    if(url.startsWith("mailto:")){
                        MailTo mt = MailTo.parse(url);
                        Intent emailIntent = ActivityUtility.getEmailComposerIntent(mContext, mt.getTo(), mt.getSubject(), mt.getBody());
                        startActivity(emailIntent);

                    } else if (url.startsWith("tel:")) {
                        Uri phoneUri = Uri.parse(url);
                        ActivityUtility.dialNumber(mContext, phoneUri);

                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        ActivityUtility.openInDeviceBrowser(mContext, url);

                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            QL.with(this).w("No app available to open " + url, e);
                        }
                    }

                } else {
                    loadUrlInWebview(view, url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Analytics here go through the explicit report methods below, not through the base class.
     */
    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }

    /**
     * Grouping by name substring: names containing 'City' or 'Facebook' report under those
     * components. All others, including a missing component with its empty name, report under the
     * web view component.
     */
    protected void reportOnlineWebPageEvent(String... strings) {
        String componentName = "";
        if(qpComponent != null) {
            componentName = qpComponent.getName();
        }
        if(componentName.contains("City")) {
            QuickAnalytics.reportEvent(QPCityGuideComponent.getComponentName(), strings);
        } else if(componentName.contains("Facebook")) {
            QuickAnalytics.reportEvent(QPFacebookComponent.getComponentName(), strings);
        } else {
            QuickAnalytics.reportEvent(QPWebViewComponent.getComponentName(), strings);
        }
    }


    /**
     * Used for inline HTML rendered by bindContents.
     */
    protected void reportOfflineHTMLContentEvent(String... strings) {
        QuickAnalytics.reportEvent(QPHTMLPageViewComponent.getComponentName(), strings);
    }

    /**
     * enables javascript for the WebView.
     * @param flag
     */
    protected void enableJavascriptForWebView(boolean flag) {
        //enable javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(flag);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ) {
        // Nothing is inflated until mShowNavigation is true; the invalidateOptionsMenu call after
        // an online load rebuilds the menu.
        if(mShowNavigation) {
            inflater.inflate(R.menu.menu_webview,menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()){
            case R.id.refresh:
                webView.reload();
                break;
            case R.id.webview_back:
                if(webView.canGoBack()){
                    // Looks at the entry just before the current one, e.g. index 2 when the
                    // current index is 3. If that entry's URL is 'app:html', the arguments'
                    // content is bound again instead of stepping back.
                    int i = webView.copyBackForwardList().getCurrentIndex()-1;
                    String url = webView.copyBackForwardList().getItemAtIndex(i).getUrl();
                    if("app:html".equals(url)){
                        bindContents();
                    }else{
                        webView.goBack();
                    }
                    invalidateOptionsMenu();
                }
                break;
            case R.id.webview_forward:
                if(webView.canGoForward()){
                    webView.goForward();
                    invalidateOptionsMenu();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The null checks cover a menu that was never inflated because navigation is hidden.
        MenuItem webviewBack = menu.findItem(R.id.webview_back);
        MenuItem webviewForward = menu.findItem(R.id.webview_forward);

        if (webviewBack != null) {
            webviewBack.setEnabled(webView.canGoBack());
        }

        if (webviewForward != null) {
            webviewForward.setEnabled(webView.canGoForward());
        }
    }

    protected DownloadListener getFileDownloadListener() {
        // Catches content the WebView itself hands off as a download. Together with the MIME probe
        // this can call downloadFile twice for one URL, and the progress check there means a
        // running download is not started again.
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                QL.with(this).d("WebView file download started from primary method with mimetype "+mimetype);
                downloadFile(url,mimetype);
            }
        };
    }

    private void openExistingDocument(String filePath) {
        // Guarded with isAdded because it is reached from async callbacks. A missing viewer app
        // shows a toast instead of crashing.
        if(isAdded()) {
            try {
                requestReturnToPreviousState();
                startActivity(ActivityUtility.getOpenDocumentIntent(filePath));
            } catch (ActivityNotFoundException e) {
                ActivityUtility.showShortToastMessage(mContext, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
            }
        }
    }

    /**
     * Async task used to get the mime type of a specified url.
     */
    private class GetFileMimeTypeAsyncTask extends AsyncTask<String, Void, String> {
        private String urlToCheck;
        @Override
        protected String doInBackground(String... params) {
            // The URL is POSTed with itself as the body, and only the Content-Type is kept,
            // stripped of parameters: 'application/pdf; charset=x' becomes 'application/pdf'. Any
            // failure, including a missing header, is logged and yields null.
            this.urlToCheck = params[0];
            try {
                final HttpPost request = MyDefaultHttpPost.getMyDefaultHttpPost(urlToCheck);
                final HttpParams httpParams = MyDefaultHttpParams.getMyDefaultHttpParams();
                request.setParams(httpParams);
                final HttpClient httpClient = new MyDefaultHttpClient().getMyDefaultHttpClient();

                if (!TextUtils.isEmpty(params[0].toString())) {
                    StringEntity entity = new StringEntity(params[0].toString());
                    request.setEntity(entity);
                }
                HttpResponse response = httpClient.execute(request);
                Header header = response.getFirstHeader("Content-Type");
                return header.getValue().split(";")[0].trim();
            } catch (Exception e){
                QL.with(this).w("WebView could not connect to "+urlToCheck, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String mimeType) {
            super.onPostExecute(mimeType);
            setLoadingProgressBarVisible(false);

            if (!TextUtils.isEmpty(mimeType) && !mimeType.toLowerCase().startsWith("text/") && !mimeType.toLowerCase().endsWith("/json")) {
                QL.with(this).d("WebView mime type found " + mimeType);
                QL.with(this).d("WebView file download started from alternate method");
                downloadFile(this.urlToCheck, mimeType);
            } else {
                QL.with(this).w("WebView No mime type found for " + urlToCheck);
            }
        }
    }

    protected void attemptToDownloadFile(String urlToCheck) {
        // Each online load starts one probe off the UI thread; its result arrives in
        // onPostExecute.
        GetFileMimeTypeAsyncTask asyncTask = new GetFileMimeTypeAsyncTask();
        asyncTask.execute(urlToCheck);
    }


    protected void updateFileDownloadStatusView() {
        FileDownloader fileDownloader = qpQuickEvent.getFileDownloader();
        // A negative progress means the downloader has nothing tracked for the current tag, so the
        // bar is hidden. The view update is posted to the UI thread because callers may run on
        // other threads.
        final int progressOfDownload = fileDownloader.getDownloadFileProgress(getWebViewFileDownloadTagId(getWebViewLoadingUrl()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressOfDownload >= 0) {
                    TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
                    mWebViewProgressBarForDownloading.setProgress(progressOfDownload);
                } else {
                    TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.GONE);
                }
            }
        });
    }

    protected File attemptToOpenDownloadedFile(String urlToOpen) {
        // Target path is IOUtility's path for the URL plus an extension from the stored MIME type.
        // If the document already exists it is opened and null is returned, meaning there is
        // nothing to download.
        TextUtility.setViewVisibility(mWebViewProgressBarLayout, View.VISIBLE);
        String filePath = IOUtility.getFilePath(mContext, urlToOpen);
        String fileExtension = IOUtility.getContentType(getWebViewLoadingUrlMimeType());
        File fileToDownloadPath = new File(filePath + fileExtension);
        if (IOUtility.isDocumentExistent(mContext, urlToOpen)) {
            openExistingDocument(fileToDownloadPath.getAbsolutePath());
            fileToDownloadPath = null;
        }
        return fileToDownloadPath;
    }

    protected synchronized void downloadFile(String urlToDownload, String mimetype) {
        // Stored first because attemptToOpenDownloadedFile derives the file extension from it.
        mMimeTypeOfUrlToLoad = mimetype;
        File fileDownloadPath = attemptToOpenDownloadedFile(urlToDownload);
        if (fileDownloadPath != null) {
            FileDownloader fileDownloader = qpQuickEvent.getFileDownloader();
            final int progressOfDownload = fileDownloader.getDownloadFileProgress(getWebViewFileDownloadTagId(urlToDownload));
            // Synchronized with the progress check so a second trigger for a running download only
            // refreshes the progress view.
            if (progressOfDownload >= 0) {
                updateFileDownloadStatusView();
            } else {
                fileDownloader.downloadFile(urlToDownload, fileDownloadPath.getAbsolutePath(), getWebViewFileDownloadTagId(urlToDownload));
            }
        }
    }

    @Subscribe
    public void onFileDownloadProgressUpdate(QPOnFileDownloadProgressUpdateEvent event) {
        // Events for other tags, or arriving before any online load set a tag, are ignored.
        String downloadTag = getWebViewFileDownloadTagId(getWebViewLoadingUrl());
        if (!TextUtils.isEmpty(downloadTag) && downloadTag.equals(event.tag)) {
            updateFileDownloadStatusView();
        }
    }

    @Subscribe
    public void onFileDownloadComplete(QPOnFileDownloadCompleteEvent event) {
        String downloadTag = getWebViewFileDownloadTagId(getWebViewLoadingUrl());
        if (!TextUtils.isEmpty(downloadTag) && downloadTag.equals(event.tag)) {
            // A failure shows a connection-error toast. In both outcomes the view is refreshed and
            // opening is tried, which opens the file only if it is now stored.
            if (event.exception != null || !event.isSuccess) {
                if (event.exception != null) {
                    QL.with(this).key("WebView Download").e("Could not download file at id " + getWebViewLoadingUrl(), event.exception);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                    }
                });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFileDownloadStatusView();
                    attemptToOpenDownloadedFile(getWebViewLoadingUrl());
                }
            });
        }
    }

    /**
     * Identity by default, so the tag is the URL itself; subclasses can override the mapping.
     */
    protected String getWebViewFileDownloadTagId(String urlToDownload) {
        return urlToDownload;
    }

    protected String getWebViewLoadingUrl() {
        return mUrlToLoad;
    }

    protected String getWebViewLoadingUrlMimeType() {
        return mMimeTypeOfUrlToLoad;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // Keeps the MIME type so onCreateView can restore it after recreation.
        savedInstanceState.putString(QMBundleKeys.QM_WEBVIEW_FILE_DOWNLOAD_MIME_TYPE, mMimeTypeOfUrlToLoad);
    }

    @Override
    protected void registerBusStops() {
        super.registerBusStops();
        // Registering with the bus is what delivers the two @Subscribe download callbacks above.
        QPEventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBusStops() {
        super.unregisterBusStops();
        QPEventBus.getInstance().unregister(this);
    }
}
