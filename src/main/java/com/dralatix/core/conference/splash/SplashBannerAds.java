/*
 * Shows a sequence of banner ads in a splash image view and reports to a handler when the sequence
 * ends. startRotate loads the ads, all of them or those of one banner type, and posts a
 * LoadNewAdTask after one second on a Handler bound to the constructing thread's looper. The task
 * starts just after the ad id saved in SharedPreferences on the previous run, shows ads one per
 * rotate interval, and stops at the end of the list or at the display cap. Every path ends in
 * stopRotate, which closes the cursor, cancels the pending task and sends
 * HANDLER_SPLASH_ADS_FINISHED to the finish handler.
 */
package com.dralatix.core.conference.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dralatix.conference.bannerads.QPBannerAdsComponent;
import com.dralatix.conference.bannerads.dao.BannerAdDAO;
import com.dralatix.conference.bannerads.model.QPBannerAd;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.utility.picasso.QPic;

import java.util.ArrayList;
import java.util.Iterator;

public class SplashBannerAds {

    /**
     * Message code sent to the finish handler when the ad sequence ends.
     */
    public static final int HANDLER_SPLASH_ADS_FINISHED = 4;
    /**
     * Delay before the first ad, and after any ad whose rotate interval is zero.
     */
    private final static long mDelayMillis = 1000;
    private ImageView mSplashAdImageView;
    private Handler mHandler;
    private Context mContext;
    private boolean mFirstTime = true;
    /**
     * mNbSplash is the display cap. mNbSplashTemp counts from 1 and is incremented before each
     * check, so a cap of 3 shows two ads and stops on the third.
     */
    private int mNbSplash = 1;
    private int mNbSplashTemp = 1;
    private String mBannerType;
    private Cursor mCursor = null;
    private Handler mFinishHandler;
    private LoadNewAdTask mTask;
    private QPBannerAdsComponent mBannerAdsComponent;

    public SplashBannerAds(Context context, QPBannerAdsComponent bannerAdsComponent, Handler finishSplashHandler, ImageView imageView, int nbSplash, String bannerType) {
        super();

        mContext = context;
        mHandler = new Handler();
        mFinishHandler = finishSplashHandler;
        mSplashAdImageView = imageView;
        mBannerType = bannerType;
        mFirstTime = true;
        mNbSplash = nbSplash;
        mNbSplashTemp = 1;
        mBannerAdsComponent = bannerAdsComponent;
    }

    public void startRotate() {
        BannerAdDAO bannerAdDAO = mBannerAdsComponent.getBannerAdDAO();
        QL.with(this).d("startRotate()");

        // An empty banner type selects every ad rather than filtering by type.
        if (mBannerType.equals("")) {
            mCursor = bannerAdDAO.getListingData();
        } else {
            mCursor = bannerAdDAO.getBannerAdsListByBannerType(mBannerType);
        }

        ArrayList<QPBannerAd> splashAdsArrayList = bannerAdDAO.convertToList(mCursor);

        mSplashAdImageView.setVisibility(View.VISIBLE);

        // This loop only logs the ids; the task below gets the list itself.
        Iterator<QPBannerAd> itr = splashAdsArrayList.iterator();
        while (itr.hasNext()) {
            QL.with(this).d("getting ad: " + itr.next().getBannerAdId());
        }

        // Cancels an earlier pending task so repeated startRotate calls do not run two rotations
        // on the same handler.
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
        }

        mTask = new LoadNewAdTask(splashAdsArrayList);
        QL.with(this).d("starting new task!");
        mHandler.postDelayed(mTask, mDelayMillis);
    }

    public void stopRotate() {
        if (mCursor != null) {
            mCursor.close();
        }

        QL.with(this).d("stopRotate()");
        Animation fadeoutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // nothing

            }
        });

        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
        }
        // Sent on every call, so each stopRotate call produces one finish message.
        mFinishHandler.sendEmptyMessage(HANDLER_SPLASH_ADS_FINISHED);
    }

    private class LoadNewAdTask implements Runnable {

        private static final String SPLASH_PREF = "splash_pref";
        private static final String SPLASH_PREF_KEY_AD_ID = "key_ad_splash_id";
        private ArrayList<QPBannerAd> mSplashAdsArrayList;
        private Iterator<QPBannerAd> mIterator;

        public LoadNewAdTask(ArrayList<QPBannerAd> splashAdsArrayList) {
            // Mode 0 is the private mode; the same file and key are written by storeBannerAdId.
            SharedPreferences settings = mContext.getSharedPreferences(SPLASH_PREF, 0);
            String lastAdId = settings.getString(SPLASH_PREF_KEY_AD_ID, "");
            QL.with(this).d("last saved AdId is: " + lastAdId);

            mSplashAdsArrayList = splashAdsArrayList;

            if (mSplashAdsArrayList != null) {
                mIterator = mSplashAdsArrayList.iterator();
                // Advances the iterator to just past the saved ad; if that id is not in the list,
                // the loop runs the iterator to the end.
                if (lastAdId != null && !TextUtils.isEmpty(lastAdId.trim())) {
                    // skip ahead past the ad that was shown last time
                    while (mIterator.hasNext()) {
                        if (mIterator.next().getBannerAdId().equals(lastAdId)) {
                            QL.with(this).d("has found " + lastAdId);
                            break;
                        }
                    }
                }
                // Wraps to the start when the saved ad was last or was not found. With ads A, B,
                // C: saved B shows C next; saved C shows A.
                if (!mIterator.hasNext()) {
                    mIterator = mSplashAdsArrayList.iterator();
                }
            }
        }

        @Override
        public void run() {

            // Get the current ad from the iterator
            if (mSplashAdsArrayList.size() > 0) {
                // Reaching the end of the list hides the image view and stops, so one rotation
                // shows each ad at most once.
                if (mIterator.hasNext()) {
                    final QPBannerAd bannerAd = mIterator.next();
                    final String imageUrl = bannerAd.getImageUrl();
                    QL.with(this).d("display new ad: " + bannerAd.getBannerAdId());
                    // The id is saved before the cap and URL check, so an ad that triggers the
                    // stop still counts as last shown for the next run.
                    storeBannerAdId(bannerAd.getBannerAdId());

                    mNbSplashTemp++;
                    if (imageUrl != null && !TextUtils.isEmpty(imageUrl.trim()) && mNbSplashTemp <= mNbSplash) {
                        // Load banner ad with Picasso
                        QPic.with(mContext).loadWithoutMemCache(imageUrl).placeholder(R.drawable.splash).into(mSplashAdImageView);

                        // determine how long to wait before requesting the next ad
                        long rotationTime = bannerAd.getRotateInterval();
                        // The rotate interval is taken as seconds; an interval of 5 reposts this
                        // task after 5000 ms, and zero falls back to the one-second delay.
                        if (rotationTime == 0) {
                            mHandler.postDelayed(this, mDelayMillis);
                        } else {
                            mHandler.postDelayed(this, (1000 * rotationTime));
                        }
                    } else {
                        // A blank image URL or a reached cap ends the sequence without showing
                        // this ad.
                        stopRotate();
                    }
                } else {
                    mSplashAdImageView.setVisibility(View.GONE);
                    stopRotate();
                }
            } else {
                stopRotate();
            }
        }

        private void storeBannerAdId(String bannerAdId) {
            // save the current ad id to SharedPreferences
            SharedPreferences settings = mContext.getSharedPreferences(SPLASH_PREF, 0);
            SharedPreferences.Editor editor = settings.edit();
            QL.with(this).d("saving: " + bannerAdId);
            editor.putString(SPLASH_PREF_KEY_AD_ID, bannerAdId);
            // commit writes synchronously, so the id is stored before the next ad is scheduled.
            editor.commit();
        }
    }
}
