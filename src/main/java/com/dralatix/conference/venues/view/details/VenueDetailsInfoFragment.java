/*
 * Shows a venue's name, street address, city/state line, a tap-to-call phone entry and a website
 * link in one fragment. newInstance stores the venue ID in the arguments, and onCreate loads the
 * venue through the component's DAO. onCreateView then looks up the views, styles them and fills
 * them, in that order. The loaded venue is invalidated in onDestroy.
 */
package com.dralatix.conference.venues.view.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class VenueDetailsInfoFragment extends QMFragment{
	
	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;
	protected TextUtility.TextUtilsCallback mTextUtilsCallback;
	protected Context mContext;
	private QPVenue mVenue;

	/**
	 * The ID is stored under "activeRecordObjectID", the same key onCreate reads back, so a
	 * fragment made with the bare constructor carries no venue.
	 */
	public static VenueDetailsInfoFragment newInstance(String venueId){
		VenueDetailsInfoFragment frag = new VenueDetailsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", venueId);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host activity does not implement TextUtilsCallback. The exception
		// is swallowed, and because the cast runs first, mContext is then also left null.
		try{
			mTextUtilsCallback = (TextUtility.TextUtilsCallback) activity;
			mContext = activity;
		}catch(Exception e){}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the fragment to be attached under a venues component; any other component type
		// fails this cast.
		QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) this.qpComponent;
		String venueId = getArguments().getString("activeRecordObjectID");
		mVenue = qpVenuesComponent.getVenueDAO().init(venueId);
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.venue_details_info_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views must be looked up before styling and binding, since both read the TextView fields
		// set here.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mName = (TextView) view.findViewById(R.id.venueDetailsName);
		mAddress = (TextView) view.findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView) view.findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView) view.findViewById(R.id.venueDetailsPhone);
		mWebsite = (TextView) view.findViewById(R.id.venueDetailsWebsite);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setText(mName, mVenue.getName());
		TextUtility.setText(mAddress, mVenue.getAddress());
		// The middle part is built by concatenation; for example, state "CA" and zip "94559" give
		// ", CA 94559".
		String address = TextUtility.formatAddress(mVenue.getCity(), 
				(", " + mVenue.getState() + " " + mVenue.getZip()),
				(mVenue.getCountry()));
		TextUtility.setText(mCityState, address);
		TextUtility.setClickablePhoneNumberTextView(mPhone, L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)), 
				mVenue.getPhone(),
				styleSheet.getButtonTextColor(), 
				mContext, 
				false, 
				true, 
				mTextUtilsCallback);
		TextUtility.setClickableTextViewToURL(mWebsite, L.getString(L.BUTTON_WEBSITE, "Website"), 
				mVenue.getWebsite(),
				styleSheet.getButtonTextColor(), 
				mContext, 
				false, 
				mTextUtilsCallback);
		// TextUtils.isEmpty is true for null as well as "", so a venue without a website has its
		// link row hidden.
		if(TextUtils.isEmpty(mVenue.getWebsite())){
			mWebsite.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mName, styleSheet);
		TextUtility.setTextStyleSecondary(mAddress, styleSheet);
		TextUtility.setTextStyleSecondary(mCityState, styleSheet);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The venue loaded in onCreate is invalidated only if it was set.
		if(mVenue!=null){
			mVenue.invalidate();
		}
	}
	
}
