package com.dralatix.conference.bannerads.view;

/**
 * Told by a banner ad controller when its banner changes or is tapped.
 */
public interface BannerAdCallback {

    void onBannerAdChange(String bannerId);

    void onBannerAdClick(String bannerId, String title, String url);

    String getOnBannerAdClickAnalyticsEvent();
}
