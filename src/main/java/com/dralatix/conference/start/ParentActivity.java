package com.dralatix.conference.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.bannerads.QPBannerAdsComponent;
import com.dralatix.conference.bannerads.view.BannerAdCallback;
import com.dralatix.conference.bannerads.view.BannerAdController;
import com.dralatix.conference.componentcategory.dao.ComponentCategoryLinkDAOImpl;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.textview.viewbadger.BadgeView;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ParentActivity extends QMActionBarFragmentActivity implements BannerAdCallback {

    protected RelativeLayout mMainContentView;
    private DownloadReceiverHelper mDownloadReceiverHelper;
    protected ArrayList<ViewGroup> mainIconViews;

    protected int mViewPagerDefaultPage = 0;

    private QPStyleSheet styleSheet;

    protected ViewPager mMainIconPager;
    protected MainIconPagerAdapter mAdapter;
    protected CirclePageIndicator mIndicator;
    protected int invisibleIcons = 0;

    protected ImageView mMainHeaderView;
    protected ImageView mBannerAdImageView;

    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    protected Intent mAppXMLDownloadRegisteredReceiverIntent;
    private IntentFilter mUpdateFilter;
    private boolean mShouldRefreshAppXML = false;
    protected BannerAdController mBanners;


    /**
     * A badge icon to show on the meetings main icon
     */
    protected BadgeView mQuickMeetingsBadgeView;
    /**
     * A badge icon to show on the messages main icon
     */
    protected BadgeView mMessageBadgeView;

    protected static boolean firstStart = true;

    protected abstract View.OnClickListener getMainIconOnClickListener(String componentId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        styleSheet = getStyleSheet();
        if (savedInstanceState != null) {
            mViewPagerDefaultPage = savedInstanceState.getInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION);
        }


        ActivityUtility.getWindowHeight(this);
        ActivityUtility.getWindowWidth(this);
        mMainIconPager = (ViewPager) findViewById(R.id.horizontalPager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.pagerIndicator);
        mMainHeaderView = (ImageView) findViewById(R.id.mainHeaderView);

        int pixesAvailable = ActivityUtility.getWindowHeight(this);
        pixesAvailable -= getMainLogoHeight();


        boolean hasTablet = isDeviceATablet();
        mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "deviceIsTablet", hasTablet);

        if (qpQuickEvent.getQPComponents().size() > ActivityUtility.getTotalNumberOfIconsPerPage()) {
            pixesAvailable -= mIndicator.getLayoutParams().height;
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }

        mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
        enableBannerAd(qpQuickEvent.isBannerAdEnabled());

        if (mBannerAdImageView != null) {
            pixesAvailable -= mBannerAdImageView.getLayoutParams().height + 20;
        }

        mSharedPrefUtil.putIntSharedPreferences(qpQuickEvent.getQPContext(), "pixelsAvaialble", pixesAvailable);

        layoutButtons();

        mUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.xmlUpdated");
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dralatix.quickstart.database.xmlUpdated")) {
                    mShouldRefreshAppXML = true;
                }
            }
        };

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void enableBannerAd(boolean enabled) {
        if(enabled){
            QPBannerAdsComponent bannerComponent = (QPBannerAdsComponent)qpQuickEvent.getQPComponentsByName().get(QPBannerAdsComponent.getComponentName());
            if (bannerComponent!=null) {
                mBanners = bannerComponent.createBannerAdController(this,mBannerAdImageView, this);
                mBannerAdImageView.setVisibility(View.VISIBLE);
            }
            else {
                mBannerAdImageView.setVisibility(View.GONE);
            }
        }
        else {
            mBannerAdImageView.setVisibility(View.GONE);
        }

    }

    protected boolean isFirstApplicationStart(){
        boolean result = false;
        boolean firstTime = mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(), "firstOnActivityResult", false);
        if(firstTime){
            mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "firstOnActivityResult", false);
            result = true;
        }
        return result;
    }

    private void layoutButtons() {

        ArrayList<ViewGroup> buttons = getMainScreenMainIconButtons();

        mAdapter = new MainIconPagerAdapter(getSupportFragmentManager(), buttons, getQPQuickEvent());
        mMainIconPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mMainIconPager);
        mIndicator.setFillColor(Color.WHITE);
        mIndicator.setPageColor(styleSheet.getSecondaryColor());
        mIndicator.setStrokeColor(styleSheet.getSecondaryColor());
    }


    protected ArrayList<ViewGroup> getMainScreenMainIconButtons() {
        if (mainIconViews != null) {
            return mainIconViews;
        } else {
            LayoutInflater inflater = getLayoutInflater();
            ComponentCategoryLinkDAOImpl componentCategoryLinkDAO = new ComponentCategoryLinkDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
            HashMap<String, Boolean> map = componentCategoryLinkDAO.getVisibleComponentsByCategory(getQPQuickEvent());

            mainIconViews = new ArrayList<ViewGroup>();
            int compsSize = getQPQuickEvent().getQPComponents().size();
            for (int i = 0; i < compsSize; i++) {
                QPComponent comp = getQPQuickEvent().getQPComponents().get(i);
                if (TextUtils.isEmpty(comp.getIcon()) || !comp.isVisible()) {
                    invisibleIcons++;
                } else {
                    if (comp.getName().contains("AddRemoveMySchedule") || comp.getTitle().contains("COMPONENT NAME")) {
                        invisibleIcons++;
                    } else {

                        if (map == null || (map.containsKey(comp.getComponentId()) && map.get(comp.getComponentId()))) {

                            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.main_icon, null);
                            ImageButton iv = (ImageButton) vg.findViewById(R.id.main_icon_image);
                            String compName = comp.getName();
                            String attendeeId = qpQuickEvent.getQPUserManager().getUserAttendeeId();
                            if (!TextUtils.isEmpty(attendeeId)) {
                                if (QPMessagingComponent.getComponentName().equals(compName)) {
                                    QPMessagingComponent messagingComponent = (QPMessagingComponent) getQPQuickEvent().getQPComponentsByName().get(QPMessagingComponent.getComponentName());
                                    String badgeText = messagingComponent.getMessageDAO().getNumberOfUnreadMessages(attendeeId) + "";
                                    if (!TextUtils.isEmpty(badgeText)) {
                                        mMessageBadgeView = new BadgeView(this, iv);
                                        mMessageBadgeView.setText(badgeText);
                                        mMessageBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                        mMessageBadgeView.setBadgeBackgroundColor(styleSheet.getNavigationTextColor());
                                        mMessageBadgeView.setTextColor(styleSheet.getNavigationBackgroundColor());
                                        mMessageBadgeView.show();
                                    }
                                } else if (QPQuickMeetingsComponent.getComponentName().equals(compName)) {
                                    QPQuickMeetingsComponent meetingsComp = (QPQuickMeetingsComponent) getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
                                    String badgeText = meetingsComp.getMeetingDAO().getNumberOfPendingInvites(attendeeId) + "";
                                    if (!TextUtils.isEmpty(badgeText)) {
                                        mQuickMeetingsBadgeView = new BadgeView(this, iv);
                                        mQuickMeetingsBadgeView.setText(badgeText);
                                        mQuickMeetingsBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                        mQuickMeetingsBadgeView.setBadgeBackgroundColor(styleSheet.getNavigationTextColor());
                                        mQuickMeetingsBadgeView.setTextColor(styleSheet.getNavigationBackgroundColor());
                                        mQuickMeetingsBadgeView.show();
                                    }
                                }
                            }

                            TextView tv = (TextView) vg.findViewById(R.id.main_icon_name);
                            TextUtility.setTextColor(tv, styleSheet.getNavigationTextColor());
                            TextUtility.setTextTypeFace(tv, styleSheet.getSansSerifLightTypeface());

                            if (comp.getIcon() == null) {
                                QL.with(this).d("The component ICON IS NULL for the component =" + comp.toString());
                            } else if (comp.getIcon().equals("")) {
                                QL.with(this).d("Icon not found for " + comp.getName());
                            } else {
                                Drawable drawable = DrawableUtility.getDrawable(this, comp.getIcon(), R.drawable.icon, qpQuickEvent);
                                if (drawable != null) {
                                    iv.setBackgroundDrawable(drawable);
                                }
                                tv.setText(comp.getTitle());
                                vg.setTag(comp.getTitle());

                                View.OnClickListener onClickListener = getMainIconOnClickListener(comp.getComponentId());
                                vg.setOnClickListener(onClickListener);
                                tv.setOnClickListener(onClickListener);
                                iv.setOnClickListener(onClickListener);

                                mainIconViews.add(vg);
                            }
                        } else {
                            // Hidden by its component category
                            comp.setVisible(false);
                            invisibleIcons++;
                        }
                    }
                }
            }
        }
        return mainIconViews;
    }

    private boolean isDeviceATablet() {
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.layout);
        WebView qWV = (WebView) mainLayout.findViewById(R.id.tabletTestWebview);

        qWV.setVisibility(View.VISIBLE);
        String userAgentString = qWV.getSettings().getUserAgentString();
        qWV.setVisibility(View.GONE);
        mainLayout.removeView(qWV);
        return !userAgentString.toLowerCase().contains("mobile");
    }

    @Override
    protected void styleViews() {

    }
    /**
     * Displays the main logo in the header view.
     */
    @Override
    protected void bindContents() {
        Drawable main_logo = DrawableUtility.getDrawable(this, "image_main_logo", getQPQuickEvent());
        if (main_logo != null) {
            mMainHeaderView.setImageDrawable(main_logo);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        restartBannerAds();

        //picks up locale changes....
        if (mShouldRefreshAppXML || mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(), "applicationHasChangedLocale", false)) {
            QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(this, qpQuickEvent.getQPContext());
            globalsXMLParser.start(this);
            mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "applicationHasChangedLocale", false);
            mainIconViews = null;
            invisibleIcons = 0;
            mShouldRefreshAppXML = false;
            layoutButtons();
        }

        mMainIconPager.setCurrentItem(mViewPagerDefaultPage);
        mIndicator.setCurrentItem(mViewPagerDefaultPage);

        // Registers the broadcast receiver for databasexmlupdate notifications!

        if (mAppXMLDownloadRegisteredReceiverIntent == null) {
            Intent stickyIntent = registerReceiver(mAppXMLDownloadBroadcastReceiver, mUpdateFilter);
            mAppXMLDownloadRegisteredReceiverIntent = stickyIntent != null ? stickyIntent : new Intent();
        }

        if (mDownloadReceiverHelper == null) {
            mDownloadReceiverHelper = new DownloadReceiverHelper(this);
        } else {
            mDownloadReceiverHelper.attach(this);
        }

        mDownloadReceiverHelper.registerWithDatabaseDownloadReceiver(getOnDownloadStatusChangedListener());
        updateBadges();
    }

    /**
     * Update the bubbles on the main icon buttons with new numbers if need be
     */
    protected void updateBadges() {
        if (mMessageBadgeView != null) {
            QPMessagingComponent messagingComponent = (QPMessagingComponent) qpQuickEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
            if (messagingComponent != null) {
                int updateNumber = messagingComponent.getNumberOfUnreadMessages();
                if (updateNumber == 0) {
                    mMessageBadgeView.hide();
                } else {
                    mMessageBadgeView.show();
                    mMessageBadgeView.setText(updateNumber + "");
                }

            }

        }

        if (mQuickMeetingsBadgeView != null) {
            QPQuickMeetingsComponent meetingsComponent = (QPQuickMeetingsComponent) qpQuickEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
            if (meetingsComponent != null) {
                int updateNumber = meetingsComponent.getMeetingDAO().getNumberOfPendingInvites(qpQuickEvent.getQPUserManager().getUserAttendeeId());
                if (updateNumber == 0) {
                    mQuickMeetingsBadgeView.hide();
                } else {
                    mQuickMeetingsBadgeView.show();
                    mQuickMeetingsBadgeView.setText(updateNumber + "");
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mBanners != null) {
            mBanners.stopRotate();
        }
        mViewPagerDefaultPage = mMainIconPager.getCurrentItem();

        if (mAppXMLDownloadRegisteredReceiverIntent != null) {
            unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
            mAppXMLDownloadRegisteredReceiverIntent = null;
        }

        if (mDownloadReceiverHelper != null) {
            mDownloadReceiverHelper.unregisterReceivers();
        }
    }

    protected void restartBannerAds(){
        if (mBanners != null) {
            mBanners.startRotate();
        }
    }

    protected void pauseBannerAds(){
        if (mBanners != null) {
            mBanners.stopRotate();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mShouldRefreshAppXML) {
            mainIconViews = null;
            mShouldRefreshAppXML = false;
            layoutButtons();
        }

        if (mDownloadReceiverHelper != null) {
            mDownloadReceiverHelper.attach(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    private DownloadReceiverHelper.OnDownloadStatusChangedListener getOnDownloadStatusChangedListener() {
        DownloadReceiverHelper.OnDownloadStatusChangedListener listener = new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
            @Override
            public void onDownloadProgressChange(Intent progressIntent, int progress) {

            }

            @Override
            public void onDownloadFinished(Intent finishedIntent) {
            }

            @Override
            public void onDownloadFailed(Intent failIntent, String error) {
            }

            @Override
            public void onDownloadCanceled() {
            }

            @Override
            public void onDownloadNoUpdate() {
            }
        };
        return listener;
    }

    /**
     * Height of the main header logo, taken from its drawable or else from its background.
     */
    private int getMainLogoHeight() {

        return (mMainHeaderView.getDrawable() != null) ? mMainHeaderView.getDrawable().getIntrinsicHeight() : mMainHeaderView
                .getBackground().getIntrinsicHeight();
    }

    @Override
    public void onBannerAdClick(String bannerId, String title, String url){
    }

    @Override
    public void onBannerAdChange(String bannerId) {
       if(shouldReportBannerAnalytics()) {
            reportAnalyticsWithName(QPBannerAdsComponent.getComponentName(), "details:primary", bannerId, "HomeView");
       }
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt(QMBundleKeys.MAIN_SCREEN_PAGE_POSITION, mMainIconPager.getCurrentItem());
        }
    }




    public boolean shouldReportBannerAnalytics(){
        QPBannerAdsComponent bannerComp = (QPBannerAdsComponent)getQPQuickEvent().getQPComponentsByName().get(QPBannerAdsComponent.getComponentName());
        Cursor cursor = bannerComp.getBannerAdDAO().getListingData();
        boolean hasMultiple = cursor.getCount() > 1;
        cursor.close();
        return hasMultiple;
    }
}
