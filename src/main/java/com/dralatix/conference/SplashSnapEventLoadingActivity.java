/*
 * Shows the event splash with banner ads while a background task requests the event's ConferenceDB
 * and UserInfoDB, then settles the event locale. bindContents shows the progress bar and starts
 * the task before building the banner rotator. Rotation only begins in the task's onPostExecute,
 * which also hides the progress bar, picks a locale and invalidates the loaded snap event. As in
 * SplashActivity, the finish handler returns RESULT_OK for message code 4 and RESULT_CANCELED
 * otherwise.
 */
package com.dralatix.conference;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dralatix.conference.bannerads.QPBannerAdsComponent;
import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.splash.SplashBannerAds;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.MySnapEventDAOImpl;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.configuration.QPLocaleManagerCore;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.utility.TextUtility;

public class SplashSnapEventLoadingActivity extends QMActionBarFragmentActivity {

    /**
     * This is the same key string as SplashActivity's, so either class's getIntentBundle sets this
     * flag.
     */
    private static final String SHOW_SNAP_EVENT_DEFAULT_SPLASH = "com.dralatix.conference.splashactivity.snapapp";
    private int nbSplash = 1;
    protected SplashBannerAds mSplashBanners;
    protected ImageButton splashScreenButton = null;
    protected ProgressBar mSplashLoadingProgressBar ;

    private boolean mForSnapEvent = false;

    public static Bundle getIntentBundle(boolean forSnapEvent) {
        Bundle b = new Bundle();
        b.putBoolean(SHOW_SNAP_EVENT_DEFAULT_SPLASH, forSnapEvent);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // With extras present, a missing key means true. With no extras at all, the flag stays
            // false.
            mForSnapEvent = b.getBoolean(SHOW_SNAP_EVENT_DEFAULT_SPLASH, true);
        }
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        splashScreenButton = (ImageButton) findViewById(R.id.splashscreenButton);
        mSplashLoadingProgressBar = (ProgressBar) findViewById(R.id.splashLoadingProgressBar);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // The progress bar stays visible until onPostExecute hides it.
        TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.VISIBLE);
        // The task starts before mSplashBanners is assigned. onPostExecute uses that field, but it
        // runs on the UI thread only after bindContents has returned and assigned it.
        InitializeSnapEventDBConnectionsAsyncTask asyncTask = new InitializeSnapEventDBConnectionsAsyncTask(qpQuickEvent.getAppId());
        asyncTask.execute();

        final QPBannerAdsComponent bannerAdsComponent = (QPBannerAdsComponent) getQPQuickEvent().getQPComponentsByName()
            .get(QPBannerAdsComponent.getComponentName());

        mSplashBanners = new SplashBannerAds(this,
            bannerAdsComponent,
            createFinishSplashAdHandler(),
            splashScreenButton,
            nbSplash,
            "");
        splashScreenButton.setVisibility(View.VISIBLE);

        // This is the reverse of SplashActivity: here the event splash image is applied only when
        // the flag is true.
        if(mForSnapEvent){
            Drawable drawable = qpQuickEvent.getSplash();
            if(drawable != null){
                splashScreenButton.setImageDrawable(drawable);
            }
        }
    }

    private Handler createFinishSplashAdHandler() {

        Handler splashAdHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 4: {
                    overridePendingTransition(0, 0);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }
                default: {
                    overridePendingTransition(0, 0);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;

                }
                }
            }
        };
        return splashAdHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        boolean doSuper = false;

        // A first back press or search is reported as handled without calling super, so the
        // default back handling does not close the loading screen. Other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK &&
             event.getRepeatCount() == 0)
            ||
            keyCode == KeyEvent.KEYCODE_SEARCH) {
            doSuper = true;
        }
        return doSuper;
    }

    private class InitializeSnapEventDBConnectionsAsyncTask extends AsyncTask<Void, Void, Void>{

        private QPDatabaseManager qpDatabaseManager;
        private QPMySnapEvent myEvent;

        /**
         * The constructor runs on the UI thread: it loads the snap event with the given id through
         * a DAO bound to the container app's context.
         */
        public InitializeSnapEventDBConnectionsAsyncTask(String mySnapEventId){
            String containerAppId = QPMultiEventManagerImpl.getInstance().getContainerAppId();
            QPContext qpContext = new QPContext(containerAppId);
            QPLocaleAccessor localeAccessor = new QPLocaleManagerCore(qpContext);
            MySnapEventDAO mMySnapEventDAO = new MySnapEventDAOImpl(qpContext, localeAccessor);
            myEvent = mMySnapEventDAO.init(mySnapEventId);
            qpDatabaseManager = QPDatabaseManagerImpl.getInstance(SplashSnapEventLoadingActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This uses the event's own app id and selected locale, unlike the constructor's
            // container-app context.
            String locale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
            QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), locale);
            qpDatabaseManager.getQPDatabase(dbContext,
                "ConferenceDB");
            qpDatabaseManager.getQPDatabase(dbContext,
                "UserInfoDB");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.GONE);
            // Banner rotation begins only after both databases have been requested.
            mSplashBanners.startRotate();

            String selectedLocale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
            String systemLocale = QPLocale.getSystemLocale();
            String availableLocale = SnapLocaleManager.getInstance().getSnapEventAvailableLocale(true, myEvent.getLocales(), systemLocale);
            // A stored selection wins. Otherwise the locale derived from the event's locales and
            // the system locale is used. For example, selected "" with available "fr" sets "fr";
            // selected "en" sets "en" again; selected "" with available null sets nothing.
            boolean isEventLocalesSet = !TextUtils.isEmpty(selectedLocale) || availableLocale != null;

            if(isEventLocalesSet){
                qpQuickEvent.getQPEventLocaleManager().setSelectedLocale(TextUtils.isEmpty(selectedLocale) ? availableLocale : selectedLocale);
            }
            // invalidate is called on the DAO-loaded event only after its locales have been read
            // above.
            myEvent.invalidate();
        }
    }
}
