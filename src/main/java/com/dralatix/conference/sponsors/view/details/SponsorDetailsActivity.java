/*
 * Shows a sponsor's details, with the description rendered as HTML in a WebView instead of plain
 * text. onCreate runs the parent's onCreate first, which loads mDetailObject. It then sets the
 * layout and calls setupActivity, bindContents, and styleViews, each extending the parent step.
 */
package com.dralatix.conference.sponsors.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SponsorDetailsActivity extends SponsorParentDetailsActivity {

    private WebView mDescriptionWebView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before setupActivity looks up the views by id.
        setContentView(R.layout.sponsor_details);

        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mDescriptionWebView = (WebView) findViewById(R.id.sponsorDetailsDescriptionWebView);
        // A transparent background lets the screen background show behind the HTML.
        mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        mDescriptionWebView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // The description is wrapped in mobile HTML, with the tertiary color passed as a hex
        // string.
        String htmlContent = TextUtility.getHTMLStringContentForMobileWebView(
                mDetailObject.getDescription(), styleSheet.toHexString(styleSheet.getTertiaryColor()));

        mDescriptionWebView.loadDataWithBaseURL("www.fake.com", htmlContent, "text/html", "utf-8", "www.fake.com");
        // Any link tapped in the description opens in the device browser; returning true stops the
        // WebView from loading it.
        mDescriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ActivityUtility.openInDeviceBrowser(SponsorDetailsActivity.this, url);
                return true;
            }
        });

        // Hides the plain-text description that super.bindContents filled, so only the WebView
        // shows it.
        descriptionTextView.setVisibility(View.GONE);
    }
}
