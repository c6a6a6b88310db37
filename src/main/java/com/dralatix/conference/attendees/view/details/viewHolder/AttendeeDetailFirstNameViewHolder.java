/*
 * Writes the attendee's first name in white into the header's existing full-name text view instead
 * of inflating a row of its own. Returning false from isGeneratedView keeps that view out of the
 * fragment's detail list.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailFirstNameViewHolder extends AttendeeDetailTextViewHolder {


    public AttendeeDetailFirstNameViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet, AttendeePrivacySettings privacySettings) {
        super(frag, attendee, title, optionKey, styleSheet, privacySettings);
    }

    @Override
    protected View inflateView(View rootView, LayoutInflater inflator) {
        return rootView.findViewById(R.id.attendeeFullNameTV);
    }

    @Override
    protected CharSequence getViewContent() {
        return mAttendee.getFirstName();
    }

    @Override
    protected TextView getTextView() {
        return (TextView) getView();
    }

    /**
     * This replaces the whole base binding and does not call super, so the view ends up holding
     * only the first name. A last-name holder that binds afterwards appends to this text.
     */
    @Override
    public void bindContents() {
        String firstName = mAttendee.getFirstName();
        TextUtility.setTextColor(getTextView(), Color.WHITE);
        TextUtility.setText(getTextView(), firstName);
    }

    @Override
    public boolean isGeneratedView() {
        return false;
    }
}
