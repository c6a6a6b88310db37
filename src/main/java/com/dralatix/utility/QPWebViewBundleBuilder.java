package com.dralatix.utility;

import android.os.Bundle;

/**
 * Builds the arguments of the web view screen (QMWebActivity / QMWebFragment).
 */
public interface QPWebViewBundleBuilder {

    QPWebViewBundleBuilder launchInDefaultBrowser(boolean launchInDefaultBrowser);

    QPWebViewBundleBuilder loadFromWeb(boolean loadFromWeb);

    QPWebViewBundleBuilder enableZooming(boolean enableZooming);

    QPWebViewBundleBuilder enableJavaScript(boolean enableJavaScript);

    QPWebViewBundleBuilder reportAnalytics(boolean reportAnalytics);

    QPWebViewBundleBuilder showNavigation(boolean showNavigation);

    /** The title of the screen. */
    QPWebViewBundleBuilder titleActivity(String title);

    /** The address to load. */
    QPWebViewBundleBuilder url(String url);

    /** The HTML text to show, when no url is given. */
    QPWebViewBundleBuilder content(String content);

    /** The component and object a file downloaded from the page belongs to. */
    QPWebViewBundleBuilder componentNameAndIdForDownload(String componentName, long objectId);

    /**
     * @return the arguments set so far; the builder then starts again empty.
     */
    Bundle build();
}
