/*
 * Fills the header's existing photo image view with the attendee's picture, cropped to a circle,
 * using a default attendee image as the placeholder. It is not a generated row, so the fragment
 * never adds it to the detail list.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.attendees.AttendeeViewHelper;
import com.dralatix.conference.attendees.AttendeeViewHelperImpl;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;

public class AttendeeDetailPhotoViewHolder extends AttendeeDetailItemViewHolder {
    private ImageView mProfilePhotoIV;
    private AttendeeViewHelper mAttendeeViewHelper = new AttendeeViewHelperImpl();

    public AttendeeDetailPhotoViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet, AttendeePrivacySettings privacySettings) {
        super(frag, attendee, title, optionKey, styleSheet, privacySettings);
    }

    @Override
    protected View inflateView(View rootView, LayoutInflater inflator) {
        return rootView.findViewById(R.id.attendeePhotoIV);
    }

    @Override
    public void bindContents() {
        // getView already returns attendeePhotoIV, and findViewById on a view first matches the
        // view itself, so this returns that same image view.
        mProfilePhotoIV = (ImageView) getView().findViewById(R.id.attendeePhotoIV);
        BitmapDrawable circleCroppedDefaultDrawable = mAttendeeViewHelper.getAttendeePlaceholderImage(mProfilePhotoIV.getContext(),"image_attendee_default.png");

        String attendeeImageUrl = mAttendee.getAttendeePhotoUrl();
        // An empty URL is turned into null, so the loader receives a single form for a missing
        // photo.
        if(TextUtils.isEmpty(attendeeImageUrl)) {
            attendeeImageUrl = null;
        }

        QPic.with(mProfilePhotoIV.getContext())
                .loadWithoutMemCache(attendeeImageUrl)
                .placeholder(circleCroppedDefaultDrawable)
                .transform(new CropCircleTransformation())
                .into(mProfilePhotoIV);
    }

    @Override
    public String getValue() {
        // getValue reports the thumbnail URL, not the photo URL that bindContents loads for
        // display.
        return mAttendee.getAttendeeThumbnailUrl();
    }

    @Override
    public boolean isGeneratedView() {
        return false;
    }
}
