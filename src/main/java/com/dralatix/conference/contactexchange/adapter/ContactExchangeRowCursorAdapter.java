/*
 * Draws one contact-exchange row on top of the attendee row adapter. After the parent binds the
 * shared row content, it builds a QPAttendee from the current cursor row. It then loads the
 * attendee's small image cropped to a circle, tints the message button with the style sheet's bar
 * tint colour and hooks that button to message the attendee. It also colours an optional
 * separator.
 */
package com.dralatix.conference.contactexchange.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeParentRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;
import com.squareup.picasso.Transformation;

public class ContactExchangeRowCursorAdapter extends AttendeeParentRowCursorAdapter {

    protected ImageView mProfileImageView;
    protected View mSeparator;
    protected Transformation mCircleTransformation;
    protected ImageView mMessageButton;
    private AttendeeDAO mAttendeeDAO;

    public ContactExchangeRowCursorAdapter(Context context, QPStyleSheet qpStyleSheet, AttendeeDAO attendeeDAO, QPAttendeesComponent attendeesComponent, Cursor c, int layout, boolean allowListItemClick) {
        // The parent receives the DAO, style sheet and component in its own argument order, with a
        // fixed false flag and the caller's click setting.
        super(context, attendeeDAO, qpStyleSheet, attendeesComponent, c, layout, false, allowListItemClick);
        mAttendeeDAO = attendeeDAO;
        // One crop-circle transformation is created per adapter and reused for every row's image
        // load.
        mCircleTransformation = new CropCircleTransformation();
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // The parent binds first so this method only adds the image, message button and separator
        // handling on top of it.
        super.bindContents(view,context,cursor);
        QPAttendee attendee = mAttendeeDAO.init(cursor);

        // These fields are reassigned on every bind, so after binding they refer to the views of
        // the most recently bound row.
        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);
        mSeparator = view.findViewById(R.id.viewSeparator);

        BitmapDrawableUtility.styleImageView(mMessageButton, styleSheet.getBarTintColor());
        // The placeholder shows the default attendee image until the small image loads, or when it
        // cannot be loaded.
        QPic.with(context).loadWithoutMemCache(attendee.getSmallImageUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCircleTransformation)
                .into(mProfileImageView);

        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, attendee);

        // viewSeparator is optional in the row layout, so styling is skipped when findViewById
        // finds no such view.
        if (mSeparator != null) {
            TextUtility.setTextBackgroundColor(mSeparator, this.getStyleSheet().getSeparatorColor(mSeparator.getContext()));
        }
    }

}
