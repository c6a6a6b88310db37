/*
 * Shows one exhibitor's info. newInstance stores the object id under "ID"; onCreate resolves the
 * exhibitors component and its DAO and then loads the exhibitor by that id, so the DAO must exist
 * first. onCreateView finds the views, fills them from the exhibitor and then styles them, hiding
 * any booth, country, description or contact view whose data is empty. The activity may provide
 * text and image callbacks that are told of taps, and onDestroy invalidates the loaded exhibitor.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

/**
 * The info section of an exhibitor's details: logo, company, booth, country, description and contact.
 * A tap on the logo opens the exhibitor's website.
 */
public class ExhibitorDetailsInfoFragment extends QMDetailsFragment {

	protected ImageView mLogoImageView;
	protected TextView mCompanyTextView;
	protected TextView mBoothNumberTextView;
	protected TextView mCountryTextView;
	protected TextView mDescriptionTextView;
	protected TextView mContactLabelTextView;
	protected TextView mPhoneTextView;
	protected TextView mEmailTextView;
	protected TextView mWebsiteTextView;
	/**
	 * Loaded once in onCreate; every bind method reads from it.
	 */
	protected QPExhibitor mDetailObject;

	private ExhibitorDAO mExhibitorDAO;
	private QPExhibitorsComponent mQPExhibitorsComponent;
	private TextUtility.TextUtilsCallback mTextUtilsCallback;
	private BitmapDrawableUtility.BitmapDrawableUtilityCallback mBitmapCallback;

	/**
	 * The id is read back in onCreate, so the fragment must be created through this method or
	 * otherwise given an "ID" argument.
	 */
	public static ExhibitorDetailsInfoFragment newInstance(String exhibitorObjectId) {
		ExhibitorDetailsInfoFragment frag = new ExhibitorDetailsInfoFragment();
		Bundle args = new Bundle();
		args.putString("ID", exhibitorObjectId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both callbacks are optional; an activity that implements neither leaves them null, and
		// taps are then handled only inside the fragment.
		if (activity instanceof TextUtility.TextUtilsCallback) {
			mTextUtilsCallback = (TextUtility.TextUtilsCallback) activity;
		}
		if (activity instanceof BitmapDrawableUtility.BitmapDrawableUtilityCallback) {
			mBitmapCallback = (BitmapDrawableUtility.BitmapDrawableUtilityCallback) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeDAOs();
		// initializeDAOs must run first because init is called on the DAO it sets.
		mDetailObject = mExhibitorDAO.init(getArguments().getString("ID"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The views are looked up before binding and styling, which both use them.
		setupFragment(mView);

		bindContents();
		styleViews();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resolves the DAO again only when it was not set.
		if (mExhibitorDAO == null) {
			initializeDAOs();
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.exhibitor_details_info_fragment;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mLogoImageView = (ImageView) view.findViewById(R.id.exhibitorDetailsLogo);
		mCompanyTextView = (TextView) view.findViewById(R.id.exhibitorDetailsCompany);
		mBoothNumberTextView = (TextView) view.findViewById(R.id.exhibitorDetailsBoothNumber);
		mCountryTextView = (TextView) view.findViewById(R.id.exhibitorDetailsCountry);
		mDescriptionTextView = (TextView) view.findViewById(R.id.exhibitorDetailsDescription);
		mContactLabelTextView = (TextView) view.findViewById(R.id.exhibitorDetailsContactLabel);
		mPhoneTextView = (TextView) view.findViewById(R.id.exhibitorDetailsPhone);
		mEmailTextView = (TextView) view.findViewById(R.id.exhibitorDetailsEmail);
		mWebsiteTextView = (TextView) view.findViewById(R.id.exhibitorDetailsWebsite);
	}

	@Override
	protected void styleViews() {
		// The company is drawn 3 above the default text size, bold, in the primary colour.
		TextUtility.setTextStyle(mCompanyTextView, styleSheet.getDefaultTextSize() + (float) 3, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(mBoothNumberTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mCountryTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mDescriptionTextView, styleSheet);
		TextUtility.setTextStyle(mContactLabelTextView, styleSheet.getDefaultTextSize(), styleSheet.getPrimaryColor(), Typeface.BOLD);
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		TextUtility.setText(mCompanyTextView, mDetailObject.getCompany());

		String boothNumber = mDetailObject.getBoothNumber();
		if (TextUtils.isEmpty(boothNumber)) {
			TextUtility.setViewVisibility(mBoothNumberTextView, View.GONE);
		} else {
			// The label comes from the localized strings, falling back to the app resource, so
			// booth "A12" shows as "<label>: A12".
			TextUtility.setText(mBoothNumberTextView, L.getString(L.LABEL_BOOTH_NUMBER, getString(R.string.boothNumber)) + ": " + boothNumber);
		}

		String country = mDetailObject.getCountry();
		if (TextUtils.isEmpty(country)) {
			TextUtility.setViewVisibility(mCountryTextView, View.GONE);
		} else {
			TextUtility.setText(mCountryTextView, country);
		}

		String description = mDetailObject.getDescription();
		if (TextUtility.isEmpty(description)) {
			TextUtility.setViewVisibility(mDescriptionTextView, View.GONE);
		} else {
			// The description is rendered as HTML rather than plain text.
			TextUtility.setHtmlTextInTextView(mDescriptionTextView, description);
		}

		bindLogo();
		bindContact();
	}

	private void bindLogo() {
		final String url = mDetailObject.getUrl();
		// The image URL is loaded with the default exhibitor placeholder whether or not a website
		// exists; the logo becomes clickable only when one does.
		QPic.with(mContext).load(mDetailObject.getImageUrl()).placeholder(R.drawable.image_exhibitor_default).into(mLogoImageView);
		if (!TextUtils.isEmpty(url)) {
			mLogoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the website in the device browser, then tells the callback, if any,
					// which URL was tapped.
					ActivityUtility.openInDeviceBrowser(mContext, url);
					if (mBitmapCallback != null) {
						mBitmapCallback.imageViewClicked(url);
					}
				}
			});
		}
	}

	private void bindContact() {
		String phone = mDetailObject.getPhone();
		String email = mDetailObject.getEmail();
		String url = mDetailObject.getUrl();

		// With no phone, email or website, the label and all three views are hidden and nothing
		// else is bound.
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(url)) {
			TextUtility.setViewVisibility(View.GONE, mContactLabelTextView, mPhoneTextView, mEmailTextView, mWebsiteTextView);
			return;
		}
		TextUtility.setText(mContactLabelTextView, L.getString(L.LABEL_CONTACT, "Contact"));

		int linkColor = styleSheet.getButtonTextColor();
		// Without the component, the analytics name falls back to the component's default name.
		String analyticsName = (mQPExhibitorsComponent != null) ? mQPExhibitorsComponent.getAnalyticsName() : QPExhibitorsComponent.getComponentName();
		String exhibitorId = mDetailObject.getExhibitorId();

		// Each contact view gets its own event name plus the exhibitor id, so every tap is
		// reported with them.
		TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, null, phone, linkColor, mContext, false, true,
				mTextUtilsCallback, analyticsName, "ExhibitorPhone", exhibitorId);
		TextUtility.setClickableEmailTextView(mEmailTextView, null, email, linkColor, mContext, false,
				mTextUtilsCallback, analyticsName, "ExhibitorEmail", exhibitorId);
		TextUtility.setClickableTextViewToURL(mWebsiteTextView, url, url, linkColor, mContext, false,
				mTextUtilsCallback, analyticsName, "ExhibitorWebSite", exhibitorId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDetailObject != null) {
			// Releases the loaded exhibitor; the null check covers the case where onCreate never
			// set it.
			mDetailObject.invalidate();
		}
	}

	private void initializeDAOs() {
		// Uses this fragment's own component when it is an exhibitors component and otherwise
		// looks one up by name; if neither exists, the DAO stays null.
		if (qpComponent instanceof QPExhibitorsComponent) {
			mQPExhibitorsComponent = (QPExhibitorsComponent) qpComponent;
		} else {
			mQPExhibitorsComponent = (QPExhibitorsComponent) getQPComponentByName(QPExhibitorsComponent.getComponentName());
		}
		if (mQPExhibitorsComponent != null) {
			mExhibitorDAO = mQPExhibitorsComponent.getExhibitorDAO();
		}
	}
}
