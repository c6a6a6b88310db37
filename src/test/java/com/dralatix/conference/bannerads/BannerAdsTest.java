/*
 * Checks that the banner-ads component rotates its sample ads and that a tap opens the ad's link.
 * It builds the component's controller around a plain ImageView on a bare activity, with a
 * callback that records each banner id it reports. Rotation is started, Robolectric's main looper
 * is advanced by simulated time, and rotation is stopped before the ids and the tap's intent are
 * checked.
 */
package com.dralatix.conference.bannerads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.bannerads.view.BannerAdCallback;
import com.dralatix.conference.bannerads.view.BannerAdController;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    private QPQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = AppTestSupport.reset();
    }

    @Test
    public void bannerShowsTheSampleAdsInTurnAndATapOpensItsLink() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView banner = new ImageView(home);
        final List<String> shown = new ArrayList<>();
        // The cast needs the component registered under this name to be a QPBannerAdsComponent.
        QPBannerAdsComponent ads = (QPBannerAdsComponent) mEvent.getQPComponentsByName().get(QPBannerAdsComponent.getComponentName());
        BannerAdController controller = ads.createBannerAdController(home, banner, new BannerAdCallback() {
            @Override
            public void onBannerAdChange(String bannerId) {
                shown.add(bannerId);
            }

            @Override
            public void onBannerAdClick(String bannerId, String title, String url) {
            }

            @Override
            public String getOnBannerAdClickAnalyticsEvent() {
                // This is the analytics event name the controller gets from the callback; none of
                // the assertions depend on it.
                return "HomeView";
            }
        });

        controller.startRotate();
        // Six simulated seconds against a five-second interval give the expected two ids: the
        // first ad at the start and the second at the five-second mark, with no third before
        // stopRotate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.stopRotate();

        // each sample ad rotates every 5 seconds
        assertEquals(Arrays.asList("B1", "B2"), shown);
        // Robolectric records the activity that the click starts instead of launching it, and
        // getNextStartedActivity takes that intent off the record.
        banner.performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.napaautotech.com", link.getDataString());
    }
}
