/*
 * Rotates banner ads in an ImageView using a Handler. startRotate loads every ad from the DAO and
 * hides the view when there are none; otherwise it posts a LoadNewAdTask that shows one ad, saves
 * its id in shared preferences, and reposts itself after that ad's rotate interval. The saved id
 * lets the next rotation resume after the last ad shown. stopRotate, and each new startRotate,
 * cancel the pending task and close the cursor. Event bus subscriptions clear a flag while the
 * database is being swapped, so the task pauses without advancing. Clicking the banner opens the
 * ad's link and reports an analytics event.
 */
package com.dralatix.conference.bannerads.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.conference.bannerads.QPBannerAdsComponent;
import com.dralatix.conference.bannerads.dao.BannerAdDAO;
import com.dralatix.conference.bannerads.model.QPBannerAd;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.database.events.OnDatabaseSwapStartEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtilityCore;
import com.dralatix.utility.picasso.QPic;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public class BannerAdControllerCore implements BannerAdController {

    private Handler mHandler;
    private Context mContext;
    private ImageView mBannerAdImageView;
    private BannerAdCallback mCallback;
    /**
     * Set to true by resetState and cleared by startRotate; once it is true the task stops
     * reposting and the rotation chain ends.
     */
    private boolean isStopped = false;
    private Cursor mCursor;
    /**
     * Static, so it is shared by every controller; each ad with a positive interval overwrites it,
     * and an ad without one keeps the previous delay, starting at 2000 ms.
     */
    private static long mDelayMillis = 2000L;
    private QPSharedPreferenceUtility mSharedPref;
    private QPQuickEvent mQuickEvent;
    private BannerAdDAO mBannerAdDAO;
    private LoadNewAdTask mTask;
    /**
     * False between a database swap start event and its complete event; while false, the task only
     * reschedules itself.
     */
    private boolean isSafeToLoad = true;

    public BannerAdControllerCore(final Context context,
            final QPBannerAdsComponent bannerAdsComponent,
            final ImageView bannerAdImageView,
            final BannerAdCallback callback,
            final QPQuickEvent currentEvent) {
        this.mContext = context;
        this.mHandler = new Handler();
        this.mBannerAdImageView = bannerAdImageView;
        this.mCallback = callback;
        this.mQuickEvent = currentEvent;
        this.mSharedPref = new QPSharedPreferenceUtilityCore(context);
        this.mBannerAdDAO = bannerAdsComponent.getBannerAdDAO();
    }

    @Override
    public boolean hasBannersToLoad() {
        // Uses its own cursor, closed before returning, so it does not disturb the rotation's
        // cursor.
        final Cursor cursor = mBannerAdDAO.getListingData();
        final boolean hasBannersToLoad;
        if (cursor.getCount() > 0) {
            hasBannersToLoad = true;
        } else {
            hasBannersToLoad = false;
        }
        cursor.close();
        return hasBannersToLoad;
    }

    @Override
    public void startRotate() {
        QL.with(this).i("startRotate()");
        // Registers for database swap events; unregistration happens only when a swap-complete
        // event arrives.
        QPEventBus.getInstance().register(this);
        QL.with(this).i("startRotate()");
        // resetState cancels any earlier task and marks the controller stopped, so isStopped must
        // be cleared afterwards for the new task to run.
        resetState();
        isStopped = false;
        this.mCursor = this.mBannerAdDAO.getListingData();
        final ArrayList<QPBannerAd> bannerAdsArrayList = this.mBannerAdDAO.convertToList(this.mCursor);
        // A lone ad is reported once at start as a primary detail view.
        if (bannerAdsArrayList.size() == 1) {
            final QPBannerAd bannerAd = bannerAdsArrayList.get(0);
            QMAnalyticsHelper.reportAnalytics(null, QPBannerAdsComponent.getComponentName(), "details:primary", bannerAd.getBannerAdId(), "HomeView");
        }
        QL.with(this).d("# Ads to rotate and display: " + bannerAdsArrayList.size());
        if (bannerAdsArrayList.size() <= 0) {
            this.mBannerAdImageView.setVisibility(View.GONE);
        } else {
            this.mBannerAdImageView.setVisibility(View.VISIBLE);
            this.mTask = new LoadNewAdTask(bannerAdsArrayList);
            QL.with(this).i("starting new BannerAd task!");
            // The tiny delay runs the first ad on a later turn of the handler's queue instead of
            // inside this call.
            this.mHandler.postDelayed(this.mTask, 1);
        }
    }

    @Override
    public void stopRotate() {
        QL.with(this).i("stopRotate()");
        resetState();
    }

    /**
     * Removing the pending callback stops the old chain even if a new task is created right
     * afterwards.
     */
    private void resetState() {
        if (this.mTask != null) {
            this.mHandler.removeCallbacks(this.mTask);
            QL.with(this).d("Previous Banner Ad reset.");
        }
        this.isStopped = true;
        this.mTask = null;
        if (this.mCursor != null) {
            this.mCursor.close();
        }
    }

    /**
     * Walks the ad list with an iterator, showing one ad per run and wrapping to the start at the
     * end, so the list loops for as long as the controller is running.
     */
    private class LoadNewAdTask implements Runnable {
        private static final String BANNER_PREF_KEY_AD_ID = "key_ad_id";
        private Iterator<QPBannerAd> mIterator;
        private ArrayList<QPBannerAd> mBannerAdsArrayList;

        public LoadNewAdTask(final ArrayList<QPBannerAd> bannerAdsArrayList) {
            final String lastAdId = QMSharedPreferenceUtility.getStringSharedPreferences(BannerAdControllerCore.this.mContext, BANNER_PREF_KEY_AD_ID, "");
            QL.with(this).i("last saved AdId is: " + lastAdId);
            this.mBannerAdsArrayList = bannerAdsArrayList;
            if (this.mBannerAdsArrayList != null) {
                this.mIterator = this.mBannerAdsArrayList.iterator();
                // Resume the rotation right after the last displayed ad, or from the start if none follows.
                if ((lastAdId != null) && !TextUtils.isEmpty(lastAdId.trim())) {
                    while (this.mIterator.hasNext()) {
                        QPBannerAd adItem = this.mIterator.next();
                        if (adItem.getBannerAdId().equals(lastAdId)) {
                            QL.with(this).i("has found banner " + lastAdId);
                            break;
                        }
                    }
                    // Example with ads A, B, C: if the last id is B, the loop stops after B and
                    // the next run shows C. If it is C or no ad matches, the iterator is exhausted
                    // and reset to A.
                    if (!this.mIterator.hasNext()) {
                        this.mIterator = this.mBannerAdsArrayList.iterator();
                    }
                }
            }
        }

        @Override
        public void run() {
            // When the controller is stopped or the list is empty, nothing is reposted, which ends
            // the rotation.
            if (!BannerAdControllerCore.this.isStopped && (this.mBannerAdsArrayList.size() > 0)) {
                // During a database swap the current ad is not advanced; the task simply retries
                // after the current delay.
                if (!BannerAdControllerCore.this.isSafeToLoad) {
                    BannerAdControllerCore.this.mHandler.postDelayed(this, mDelayMillis);
                } else if (this.mIterator.hasNext()) {
                    QPBannerAd bannerAd = this.mIterator.next();
                    if (bannerAd.getRotateInterval() > 0) {
                        // For example, an interval of 5 gives 5 × 1000 = 5000 ms before the next
                        // ad.
                        mDelayMillis = bannerAd.getRotateInterval() * DateUtils.SECOND_IN_MILLIS;
                    }
                    final String webUrl = bannerAd.getLink();
                    final String imageUrl = bannerAd.getImageUrl();
                    final String bannerId = bannerAd.getBannerAdId();
                    QL.with(this).i("display new ad: " + bannerAd.getObjectId());
                    // The id is saved before display so that a later startRotate resumes after
                    // this ad.
                    storeBannerAdId(bannerAd.getBannerAdId());
                    // A new listener per ad makes a click use the link of the ad currently shown.
                    BannerAdControllerCore.this.mBannerAdImageView.setOnClickListener(new BannerClickListener(bannerId, webUrl));
                    if ((imageUrl != null) && !TextUtils.isEmpty(imageUrl.trim())) {
                        QPic.with(BannerAdControllerCore.this.mContext)
                                .load(imageUrl)
                                .placeholder(R.drawable.image_banner_placeholder)
                                .into(BannerAdControllerCore.this.mBannerAdImageView);
                    } else {
                        // Ads without an image URL show the placeholder, but they still take part
                        // in rotation and clicks.
                        BannerAdControllerCore.this.mBannerAdImageView.setImageResource(R.drawable.image_banner_placeholder);
                    }
                    if (BannerAdControllerCore.this.isSafeToLoad) {
                        BannerAdControllerCore.this.mCallback.onBannerAdChange(bannerId);
                    }
                    BannerAdControllerCore.this.mHandler.postDelayed(this, mDelayMillis);
                } else {
                    // At the end of the list the iterator restarts, and the next ad is posted with
                    // no delay.
                    this.mIterator = this.mBannerAdsArrayList.iterator();
                    BannerAdControllerCore.this.mHandler.postDelayed(this, 0l);
                }
            }
        }

        private void storeBannerAdId(final String id) {
            BannerAdControllerCore.this.mSharedPref.putStringSharedPreferences(BannerAdControllerCore.this.mQuickEvent.getQPContext(), BANNER_PREF_KEY_AD_ID, id);
        }
    }

    private class BannerClickListener implements View.OnClickListener {
        private String mWebUrl;
        private String mBannerId;

        public BannerClickListener(final String bannerAdId, final String url) {
            this.mWebUrl = url;
            this.mBannerId = bannerAdId;
        }

        @Override
        public void onClick(final View view) {
            if ((this.mWebUrl != null) && !TextUtils.isEmpty(this.mWebUrl.trim())) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                if (!this.mWebUrl.startsWith("http")) {
                    this.mWebUrl = "http://" + this.mWebUrl;
                }
                i.setData(Uri.parse(this.mWebUrl));

                // Used as the analytics source when no callback is set.
                String source = "HomeView";
                if (BannerAdControllerCore.this.mCallback != null) {
                    source = BannerAdControllerCore.this.mCallback.getOnBannerAdClickAnalyticsEvent();
                }
                QuickAnalytics.reportEvent("BannerAdClick", this.mBannerId, source);

                BannerAdControllerCore.this.mContext.startActivity(i);
            }
        }
    }
    @Subscribe
    public void onDatabaseSwapStartEventReceived(final OnDatabaseSwapStartEvent event) {
        // Pauses rotation while the database is replaced, so the task does not read ad data
        // mid-swap.
        this.isSafeToLoad = false;
    }

    @Subscribe
    public void onDatabaseSwapCompleteEventReceived(final OnDatabaseSwapCompleteEvent event) {
        this.isSafeToLoad = true;
        // Unregisters after the first swap completes, so later swaps are not observed until
        // startRotate registers again.
        QPEventBus.getInstance().unregister(this);
    }
}
