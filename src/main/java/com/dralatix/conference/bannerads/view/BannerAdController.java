package com.dralatix.conference.bannerads.view;

/**
 * Rotates the event's banner ads in an image view.
 */
public interface BannerAdController {

    boolean hasBannersToLoad();

    void startRotate();

    void stopRotate();
}
