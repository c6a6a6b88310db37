/*
 * Reuses the parent details screen with the venue info section and every text field hidden, and
 * turns off the middle bar buttons and analytics reporting.
 */
package com.dralatix.conference.venues.view.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dralatix.ita.napaexpo2015.R;

public class VenueDetailsMapActivity extends ParentDetailsActivity {

	private static String TAG = VenueDetailsMapActivity.class.getName();
	private View venueDetailsInfoLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_details);
		// This must run after setContentView, because the view lookups it does need the
		// venue_details layout to be inflated.
		setupActivity();
		mName.setVisibility(View.GONE);
		mAddress.setVisibility(View.GONE);
		mCityState.setVisibility(View.GONE);
		mPhone.setVisibility(View.GONE);
		mWebsite.setVisibility(View.GONE);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		venueDetailsInfoLayout = findViewById(R.id.venueDetailsInfoLayout);
		venueDetailsInfoLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void setCenterMiddleBarButton(Context c, String name){}
	@Override
	public void setLeftMiddleBarButton(Context c, String name){}
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
}
