/*
 * Shows the attendee's email on a single line as a clickable email link in the stylesheet's
 * secondary colour. The row is shown only when both the base check and the privacy settings' email
 * permission pass.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailEmailViewHolder extends AttendeeDetailTextViewHolder {


    public AttendeeDetailEmailViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet, AttendeePrivacySettings privacySettings) {
        super(frag, attendee, title, optionKey, styleSheet, privacySettings);
    }

    @Override
    protected CharSequence getViewContent(){
        return mAttendee.getEmail();
    }

    @Override
    public void styleViews() {
        super.styleViews();
        getTextView().setSingleLine(true);
    }

    @Override
    public void bindContents() {
        super.bindContents();
        // The raw email serves as both the displayed text and the link target.
        String email = getViewContent().toString();
        TextUtility.setClickableEmailTextView(getTextView(), email, email, styleSheet.getSecondaryColor(),getTextView().getContext(), false, null);
        // The transparent row selector is set only on rows that will be shown, using the same
        // check the fragment applies.
        if (shouldShowView()) {
            getTextView().setBackgroundResource(R.drawable.list_transparent_row_selector);
        }
    }

    @Override
    public boolean shouldShowView() {

        boolean allowEmail = privacySettings.allowEmail();

        return super.shouldShowView() && allowEmail;
    }
}
