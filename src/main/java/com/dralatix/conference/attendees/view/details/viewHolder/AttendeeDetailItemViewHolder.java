/*
 * Base for one detail row. The constructor stores the attendee, stylesheet, privacy settings,
 * title and option key. createView obtains the row's view from inflateView and then runs the
 * setup, style, bind and click-listener hooks in that order, and subclasses may override any of
 * these hooks.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public abstract class AttendeeDetailItemViewHolder {


    protected Fragment mFragment;
    protected QPAttendee mAttendee;
    protected QPStyleSheet styleSheet;
    protected AttendeePrivacySettings privacySettings;
    private View mView;
    protected View mSeparator;
    protected String optionKey;
    private String title;

    public AttendeeDetailItemViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet, AttendeePrivacySettings privacySettings) {
        mFragment = frag;
        this.title = title;
        this.optionKey = optionKey;
        mAttendee = attendee;
        this.styleSheet = styleSheet;
        this.privacySettings = privacySettings;
    }


    /**
     * The hooks run after inflateView has stored mView, so every hook can rely on getView.
     * createView returns that same view to the caller.
     */
    public View createView(View rootView, LayoutInflater inflator){

        mView = inflateView(rootView, inflator);
        setupViews();
        styleViews();
        bindContents();
        setupViewClickListeners();
        return mView;
    }

    protected void setupViewClickListeners() {

    }

    public void bindContents() {
    }

    public void styleViews() {

    }

    public void setupViews() {

    }

    protected abstract View inflateView(View rootView, LayoutInflater inflator);

    public void setValue(String value) {
    }

    public View getView() {
        return mView;
    }

    public void setView(View mView) {
        this.mView = mView;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Refreshing only re-runs bindContents; setup, styling and listeners are not applied again.
     */
    public void refresh() {
        bindContents();
    }

    public boolean isGeneratedView() {
        return true;
    }

    public abstract String getValue();

    public boolean shouldShowView() {
        return true;
    }

    /**
     * The separator is looked up once inside this row's view and then cached in mSeparator.
     */
    protected View getSeparator() {
        if (mSeparator == null) {
            mSeparator = getView().findViewById(R.id.viewSeparator);
        }
        return mSeparator;
    }

    /**
     * INVISIBLE rather than GONE keeps the separator's space, so the last row keeps the same
     * height as the other rows.
     */
    public static void hideSeparator(View view) {
        TextUtility.setViewVisibility(view.findViewById(R.id.viewSeparator), View.INVISIBLE);
    }

    public QPStyleSheet getStyleSheet() {
        return styleSheet;
    }
}
