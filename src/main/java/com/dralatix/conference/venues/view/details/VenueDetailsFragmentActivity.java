/*
 * Shows a venue's details as fragments: onCreate loads the venue by the "ID" extra, then calls
 * setupActivity, styleViews and bindContents in that order. setupActivity builds an info fragment,
 * a description web fragment and a static map fragment. bindContents places them in their layout
 * slots in one transaction, leaving out the map when there is no location and hiding the
 * description slot when there is no text. The options menu shows a map item only when the venue
 * has a map file URL, which opens through the web view component.
 */
package com.dralatix.conference.venues.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

public class VenueDetailsFragmentActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {

    private QPWebViewBundleBuilder mWebViewBundleBuilder;

    private VenueDetailsInfoFragment mInfoFragment;
    private QMWebFragment mDescriptionFragment;
    private VenueDetailsStaticMapFragment mMapFragment;
    private QPVenue mQPVenue;

    private View mInfoSection;
    private View mDescriptionSection;
    private View mMapSection;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_details_fragment);
		
		Bundle b = getIntent().getExtras();
        long venueId = b.getLong("ID");
        
        // qpComponent is inherited and must already hold a QPVenuesComponent for this cast.
        QPVenuesComponent component = (QPVenuesComponent)qpComponent;
        mQPVenue = component.getVenueDAO().init(venueId);
        // The order matters, because bindContents commits the fragments that setupActivity
        // creates.
        setupActivity();
        styleViews();
        bindContents();
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setupActivity() {
		super.setupActivity();
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        mInfoSection = findViewById(R.id.venueInfoFragment);
        mMapSection = findViewById(R.id.venueMapFragment);
        mDescriptionSection = findViewById(R.id.venueDescriptionFragment);

        // The info and map fragments get only the venue's object id, while the description is
        // handed over as ready content.
        mInfoFragment = VenueDetailsInfoFragment.newInstance(mQPVenue.getObjectId());

        String description = mQPVenue.getDescription();
        description = styleContentIfText(description);

        Bundle webViewBundle = mWebViewBundleBuilder
                .launchInDefaultBrowser(false)
                .loadFromWeb(false)
                .enableZooming(false)
                .enableJavaScript(false)
                .titleActivity(L.getString(L.LABEL_INFO, "Info"))
                .content(description)
                .build();
        mDescriptionFragment = QMWebSectionFragment.newInstance(webViewBundle);

        mMapFragment = VenueDetailsStaticMapFragment.newInstance(mQPVenue.getObjectId());
    }

    private String styleContentIfText(String content) {
        // Empty content is swapped for the localized "No details available" text before styling.
        content = content.isEmpty() ? L.getString(L.LABEL_NO_DETAILS_AVAILABLE, "No details available") : content;

        boolean hasHTMLTags = content.matches("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        if(!hasHTMLTags) {
            // Masking drops the alpha byte so the color prints as six hex digits, e.g. 0xFF336699
            // gives "#336699". Plain text is then wrapped in HTML using that color.
            String hexColor = String.format("#%06X", (0xFFFFFF & styleSheet.getTertiaryColor()));
            content = TextUtility.getHTMLStringContentForWebView(content, hexColor);
        }

        return content;
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mQPVenue.getId());

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.venueInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));

        // The map fragment is added when there is an address or either coordinate is non-zero, so
        // a venue with only a latitude still gets it.
        if(!TextUtils.isEmpty(mQPVenue.getAddress()) || mQPVenue.getLatitude() != 0 || mQPVenue.getLongitude() != 0) {
            fragTransaction.replace(R.id.venueMapFragment, mMapFragment, ActivityUtility.getObjectTag(mMapFragment));
        }

        if(!TextUtility.isEmpty(mQPVenue.getDescription())) {
            fragTransaction.replace(R.id.venueDescriptionFragment, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
        } else {
            // Without a description the slot is hidden and its fragment is never added.
            TextUtility.setViewVisibility(mDescriptionSection, View.GONE);
        }

        // A single commit applies all the replacements together.
        fragTransaction.commit();
	}

    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return true;
    }

    private void goToVenueMap() {
        Bundle b = mWebViewBundleBuilder
                .launchInDefaultBrowser(false)
                .loadFromWeb(true)
                .enableZooming(false)
                .enableJavaScript(false)
                .titleActivity(mQPVenue.getName())
                .url(mQPVenue.getMapFileUrl())
                .componentNameAndIdForDownload(QPVenuesComponent.getComponentName(), mQPVenue.getId())
                .build();

        // The web view component is looked up by name in qpQuickEvent's component map. Its main
        // intent carries the bundle, which includes the component name and venue id for download.
        QPComponent webComponent = (QPComponent) qpQuickEvent.getQPComponentsByName()
                .get(QPWebViewComponent.getComponentName());
        final Intent intent = webComponent.getMainViewIntent(this);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuItemId) {
        switch(menuItemId) {
            case R.id.map:
                // The map item shows only with a non-empty map file URL, the URL that goToVenueMap
                // loads.
                return !TextUtils.isEmpty(mQPVenue.getMapFileUrl());
            default:
                return super.getMenuItemIsVisible(menuItemId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_venue_details, menu);
        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Each inflated item's visibility comes from getMenuItemIsVisible, so items other than
            // the map follow the superclass rules.
            item.setVisible(getMenuItemIsVisible(item.getItemId()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.map:
                goToVenueMap();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void emailClicked(String email) {
		// Analytics record the event name and venue object id only; the clicked value is ignored.
		reportAnalytics("VenueComposeEmailView", mQPVenue.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("VenuePhone", mQPVenue.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("VenueWebSite", mQPVenue.getObjectId());
	}
}
