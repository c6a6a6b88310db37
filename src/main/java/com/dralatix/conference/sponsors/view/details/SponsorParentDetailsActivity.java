/*
 * Base details screen for a sponsor. onCreate finds the registered sponsors component, takes its
 * DAO, and loads the sponsor named by the intent's "ID" extra. Subclasses set the layout, then
 * call setupActivity to find the views, bindContents to fill them from mDetailObject, and
 * styleViews. As TextUtilsCallback, it receives the website, email, and phone taps from the
 * clickable views set up in bindContents, and reports each one to analytics with the sponsor's
 * object id.
 */
package com.dralatix.conference.sponsors.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.sponsors.QPSponsorsComponent;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.model.QPSponsor;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class SponsorParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {

    /**
     * Stays null when the intent carries no extras; bindContents and the analytics methods read
     * it.
     */
    protected QPSponsor mDetailObject;
    private SponsorDAO mSponsorDAO;
    private QPSponsorsComponent qpSponsorsComponent;

    protected ImageView sponsorLogoImageView;
    protected TextView companyNameTextView;
    protected TextView companyURLTextView;
    protected TextView contactNameTextView;
    protected TextView contactTitleTextView;
    protected TextView contactEmailTextView;
    protected TextView contactPhoneTextView;
    protected TextView descriptionTextView;
    protected TextView addressTextView;

    protected ViewGroup contactHeaderView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must run before the lookup below, which needs mSponsorDAO.
        initializeDAOs();

        // data for this page activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLong returns 0 when the extras lack "ID".
            long id = extras.getLong("ID");
            mDetailObject = mSponsorDAO.init(id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        sponsorLogoImageView = (ImageView) findViewById(R.id.sponsorDetailsCompanyLogo);

        companyNameTextView = (TextView) findViewById(R.id.sponsorDetailsCompanyName);
        companyURLTextView = (TextView) findViewById(R.id.sponsorDetailsCompanyURL);

        contactNameTextView = (TextView) findViewById(R.id.sponsorDetailsContactName);
        contactTitleTextView = (TextView) findViewById(R.id.sponsorDetailsContactTitle);

        contactEmailTextView = (TextView) findViewById(R.id.sponsorDetailsEmail);
        contactPhoneTextView = (TextView) findViewById(R.id.sponsorDetailsPhone);

        descriptionTextView = (TextView) findViewById(R.id.sponsorDetailsDescription);
        addressTextView = (TextView) findViewById(R.id.sponsorDetailsAddress);

        contactHeaderView = (ViewGroup) findViewById(R.id.sponsorContactHeading);
        // The contact header uses the localized LABEL_CONTACT, with "Contact" as the fallback, in
        // the secondary color at size 16.
        TextUtility.setLocalizedSectionHeaderView(contactHeaderView, L.LABEL_CONTACT, "Contact", styleSheet.getSecondaryColor(), 16);
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextColor(companyNameTextView, styleSheet.getPrimaryColor());

        TextUtility.setTextColor(companyURLTextView, Color.WHITE);

        TextUtility.setTextColor(contactNameTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(contactTitleTextView, styleSheet.getSecondaryColor());

        TextUtility.setTextColor(contactEmailTextView, Color.WHITE);
        TextUtility.setTextColor(contactPhoneTextView, Color.WHITE);

        TextUtility.setTextColor(descriptionTextView, Color.BLACK);

        TextUtility.setTextColor(addressTextView, styleSheet.getSecondaryColor());
    }

    @Override
    protected void bindContents() {
        // name
        TextUtility.setText(companyNameTextView, mDetailObject.getCompany());

        // link
        if (!TextUtils.isEmpty(mDetailObject.getUrl())) {
            // The website link shows only when the URL is non-empty; passing this as the callback
            // routes taps to urlClicked.
            companyURLTextView.setVisibility(View.VISIBLE);
            TextUtility.setClickableTextViewToURL(companyURLTextView, L.getString(L.LABEL_WEBSITE, "Website"), mDetailObject.getUrl(), styleSheet.getButtonTextColor(), this, false, this);
        } else {
            companyURLTextView.setVisibility(View.GONE);
        }

        String contactFullName = mDetailObject.getContactFullName();
        // Hides only the Contact heading when the full name is blank after trimming; the contact
        // fields below are still set.
        if (TextUtils.isEmpty(contactFullName.trim())) {
            contactHeaderView.setVisibility(View.GONE);
        }

        // contact fields
        TextUtility.setText(contactNameTextView, mDetailObject.getContactFullName());
        TextUtility.setText(contactTitleTextView, mDetailObject.getContactTitle());

        // Both clickable views get this activity as the callback, so taps reach emailClicked and
        // phoneClicked.
        TextUtility.setClickableEmailTextView(contactEmailTextView, L.getString(L.BUTTON_EMAIL, getString(R.string.BUTTON_EMAIL)), mDetailObject.getContactEmail(), Color.WHITE, this, false, this);
        TextUtility.setClickablePhoneNumberTextView(contactPhoneTextView, L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)), mDetailObject.getContactPhone(), Color.WHITE, this, false, true, this);

        TextUtility.setText(descriptionTextView, mDetailObject.getDescription());

        // contact address
        String streetAddress = mDetailObject.getContactStreet();
        String city = mDetailObject.getContactCity();
        // The state part carries its own leading comma to follow the city; for example, state "CA"
        // with postal code "94559" gives ", CA 94559".
        String state = ", " + mDetailObject.getContactState() + " " + mDetailObject.getContactPostalCode();
        String country = mDetailObject.getContactCountry();

        // The street, city, state, and country parts are joined into one text by the utility.
        String Address = TextUtility.formatAddress(streetAddress, city, state, country);

        TextUtility.setText(addressTextView, Address);

        QPic.with(this)
                .loadWithoutMemCache(mDetailObject.getImageUrl())
                .placeholder(R.drawable.image_sponsor_default)
                .into(sponsorLogoImageView);
    }

    @Override
    public String[] getAnalyticsParams() {
        // The analytics params are just the sponsor's object id.
        String[] analyticsParams = new String[]{mDetailObject.getObjectId()};
        return analyticsParams;
    }

    @Override
    public void emailClicked(String email) {
        // Each tap event is reported under the component name, with an action label and the
        // sponsor's object id.
        reportAnalyticsWithName(QPSponsorsComponent.getComponentName(), "compose:primary", mDetailObject.getObjectId());
    }

    @Override
    public void phoneClicked(String phone) {
        reportAnalyticsWithName(QPSponsorsComponent.getComponentName(), "phone:primary", mDetailObject.getObjectId());
    }

    @Override
    public void urlClicked(String url) {
        reportAnalyticsWithName(QPSponsorsComponent.getComponentName(), "website:primary", mDetailObject.getObjectId());
    }

    @Override
    public void refresh() {

    }

    private void initializeDAOs() {
        // The component is looked up in the quick event's component map by name; its setup must
        // already have run, or the DAO taken below is null.
        qpSponsorsComponent = (QPSponsorsComponent) qpQuickEvent.getQPComponentsByName().get(QPSponsorsComponent.getComponentName());
        mSponsorDAO = qpSponsorsComponent.getSponsorDAO();
    }
}
