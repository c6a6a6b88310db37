/*
 * Collects the web view screen's arguments into one Bundle through chained setters that each
 * return this, and hands that Bundle over in build. Boolean options go under QMBundleKeys names
 * and are always written, while string options pass through putOrRemove, so an empty value clears
 * its key instead of storing "". build gives away the current Bundle and starts a new one, so
 * setters called afterwards never change a Bundle already returned.
 */
package com.dralatix.utility;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;

public class QPWebViewBundleBuilderImpl implements QPWebViewBundleBuilder {

    /**
     * Public so that the code reading the Bundle can look values up under the same strings.
     */
    public static final String KEY_ACTIVITY_TITLE = "activity_title";
    public static final String KEY_DOWNLOAD_COMPONENT_NAME = "qm_webview_download_component_name";
    public static final String KEY_DOWNLOAD_OBJECT_ID = "qm_webview_download_object_id";

    private Bundle mBundle = new Bundle();

    @Override
    public QPWebViewBundleBuilder launchInDefaultBrowser(boolean launchInDefaultBrowser) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder loadFromWeb(boolean loadFromWeb) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder enableZooming(boolean enableZooming) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder enableJavaScript(boolean enableJavaScript) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, enableJavaScript);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder reportAnalytics(boolean reportAnalytics) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_REPORT_ANALYTICS, reportAnalytics);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder showNavigation(boolean showNavigation) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_SHOW_NAVIGATION, showNavigation);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder titleActivity(String title) {
        putOrRemove(KEY_ACTIVITY_TITLE, title);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder url(String url) {
        putOrRemove(QMBundleKeys.QM_WEBVIEW_URL, url);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder content(String content) {
        putOrRemove(QMBundleKeys.QM_WEBVIEW_CONTENT, content);
        return this;
    }

    @Override
    public QPWebViewBundleBuilder componentNameAndIdForDownload(String componentName, long objectId) {
        putOrRemove(KEY_DOWNLOAD_COMPONENT_NAME, componentName);
        // The id is written even when componentName is empty and its key was removed, so a Bundle
        // can hold an object id without a component name.
        mBundle.putLong(KEY_DOWNLOAD_OBJECT_ID, objectId);
        return this;
    }

    @Override
    public Bundle build() {
        Bundle result = mBundle;
        mBundle = new Bundle();
        return result;
    }

    /**
     * A later call with the same key replaces the earlier value, and a null or "" value removes
     * it: url("a") followed by url(null) leaves no url key at all.
     */
    private void putOrRemove(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mBundle.remove(key);
        } else {
            mBundle.putString(key, value);
        }
    }
}
