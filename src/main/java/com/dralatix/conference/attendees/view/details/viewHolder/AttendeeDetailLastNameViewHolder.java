/*
 * Completes the header name by appending the attendee's last name in bold after whatever the
 * shared full-name view already shows. It then colours the whole text white and enlarges it by a
 * factor of 1.3. It is not a generated row, so the fragment never adds it to the detail list.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailLastNameViewHolder extends AttendeeDetailTextViewHolder {


    public AttendeeDetailLastNameViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet, AttendeePrivacySettings privacySettings) {
        super(frag, attendee, title, optionKey, styleSheet, privacySettings);
    }

    @Override
    protected View inflateView(View rootView, LayoutInflater inflator) {
        return rootView.findViewById(R.id.attendeeFullNameTV);
    }

    @Override
    protected CharSequence getViewContent() {
        return mAttendee.getLastName();
    }

    @Override
    protected TextView getTextView() {
        return (TextView) getView();
    }

    @Override
    public void bindContents() {
        String lastName = mAttendee.getLastName();

        // The result depends on the view's current text, so the header reads first name then last
        // name only if the first-name holder was bound before this one.
        CharSequence previousChars = getTextView().getText();
        SpannableString spannableString = new SpannableString(lastName);
        // For existing text Ab and last name Cde, the builder holds "Ab Cde", length 6. Bold
        // covers 3 to 6, while white and the 1.3 size cover 0 to 6.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, lastName.length(), 0);
        SpannableStringBuilder sb = new SpannableStringBuilder(previousChars);
        sb.append(" ");
        sb.append(spannableString);
        sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), 0);
        sb.setSpan(new RelativeSizeSpan(1.3f), 0, sb.length(), 0);


        TextUtility.setText(getTextView(), sb);
    }

    @Override
    public boolean isGeneratedView() {
        return false;
    }
}
