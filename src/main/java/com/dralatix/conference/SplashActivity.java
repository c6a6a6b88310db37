/*
 * Shows a splash screen with rotating banner ads and finishes when SplashBannerAds reports back
 * through its handler. onCreate reads the snap-app flag from the extras. setupActivity then finds
 * the splash button, and bindContents builds the banner rotator around it, sets the event's splash
 * image unless the screen is for the snap app, and starts rotation. The handler maps message code
 * 4 to RESULT_OK and any other code to RESULT_CANCELED.
 */
package com.dralatix.conference;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dralatix.conference.bannerads.QPBannerAdsComponent;
import com.dralatix.core.conference.splash.SplashBannerAds;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class SplashActivity extends QMActionBarFragmentActivity {

    private static final String SHOW_SNAP_APP_SPLASH = "com.dralatix.conference.splashactivity.snapapp";
    private int nbSplash = 1;
    protected SplashBannerAds mSplashBanners;
    protected ImageButton splashScreenButton = null;

    private boolean mForSnapApp = false;

    /**
     * Callers pass this bundle as the extras. Without extras the flag stays false.
     */
    public static Bundle getIntentBundle(boolean forSnapApp) {
        Bundle b = new Bundle();
        b.putBoolean(SHOW_SNAP_APP_SPLASH, forSnapApp);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mForSnapApp = b.getBoolean(SHOW_SNAP_APP_SPLASH, false);
        }
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        splashScreenButton = (ImageButton) findViewById(R.id.splashscreenButton);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // The banner ads component is looked up by its name in the event's component map.
        final QPBannerAdsComponent bannerAdsComponent = (QPBannerAdsComponent) getQPQuickEvent().getQPComponentsByName()
            .get(QPBannerAdsComponent.getComponentName());

        // It receives the finish handler, the splash button to draw on, nbSplash (1) and an empty
        // string.
        mSplashBanners = new SplashBannerAds(this,
            bannerAdsComponent,
            createFinishSplashAdHandler(),
            splashScreenButton,
            nbSplash,
            "");
        splashScreenButton.setVisibility(View.VISIBLE);

        if (!mForSnapApp) {
            Drawable drawable = qpQuickEvent.getSplash();
            if (drawable != null) {
                splashScreenButton.setImageDrawable(drawable);
            }
        }
        // Rotation starts last, after the splash image has been applied.
        mSplashBanners.startRotate();

    }

    private Handler createFinishSplashAdHandler() {

        Handler splashAdHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both branches finish without a transition animation, and only code 4 counts as
                // success.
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
    public boolean shouldReportAnalytics() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        boolean doSuper = false;

        // A first back press or search returns true without calling super, so the default back
        // handling does not run. Other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK &&
             event.getRepeatCount() == 0)
            ||
            keyCode == KeyEvent.KEYCODE_SEARCH) {
            doSuper = true;
        }
        return doSuper;
    }
}
