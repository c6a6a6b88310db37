/*
 * Binds one row of the like-minded attendee list on top of the base attendee row. It rebuilds the
 * attendee from the cursor, wires the message button and loads a circle-cropped thumbnail. It then
 * looks up the current user's like-minded record for that attendee. A record with a rank gets a
 * primary-colored border around the photo, faded for medium and low ranks, and a visible score
 * label; a record without one has border, padding and label cleared. Every row reports the same
 * empty header, so no section grouping appears.
 */
package com.dralatix.conference.likeminded.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.likeminded.dao.MyLikeMindedAttendeeDAO;
import com.dralatix.conference.likeminded.model.QPMyLikeMindedAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;
import com.squareup.picasso.Transformation;

public class LikeMindedAttendeeRowCursorAdapter extends AttendeeRowCursorAdapter {
    private static final String TAG = LikeMindedAttendeeRowCursorAdapter.class.getName();
    /**
     * Alpha levels for the rank border: 255 * 0.66666667 rounds to 170 and 255 * 0.33333333 rounds
     * to 85; any other non-empty rank leaves the styled drawable's alpha untouched.
     */
    private static final int MEDIUM = Math.round(255 * 0.66666667f);
    private static final int LOW = Math.round(255 * 0.33333333f);

    /**
     * One transformation instance is shared by every row's image load.
     */
    protected Transformation mCircleTransformation = new CropCircleTransformation();

    protected AttendeeDAO mAttendeeDAO;
    protected MyLikeMindedAttendeeDAO myLikeMindedAttendeeDAO;
    /**
     * These view fields are reassigned on each bind, so they refer only to the row most recently
     * bound and should not be used outside bindContents.
     */
    protected ImageView mProfileImageView;
    protected ImageView mMessageButton;
    protected TextView mLikeMindedScore;
    protected View mSeparator;
    protected QPAttendeesComponent qpAttendeesComponent;
    protected String mUserId;

    public LikeMindedAttendeeRowCursorAdapter(Context context, QPStyleSheet styleSheet, QPAttendeesComponent qpAttendeesComponent, MyLikeMindedAttendeeDAO likeMindedDAO, String userId, Cursor c, int layout, boolean allowItemClick) {
        // The attendee DAO comes from the component and is passed to the superclass as well as
        // kept here for reading rows.
        super(context, qpAttendeesComponent.getQPAttendeeDAO(), styleSheet, qpAttendeesComponent, c, layout, allowItemClick);
        this.qpAttendeesComponent = qpAttendeesComponent;
        mAttendeeDAO = qpAttendeesComponent.getQPAttendeeDAO();
        myLikeMindedAttendeeDAO = likeMindedDAO;
        mUserId = userId;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        super.bindContents(view, context, cursor);
        // Reads the cursor's current row, so this must run on the cursor as positioned for the row
        // being bound.
        QPAttendee attendee = (QPAttendee) mAttendeeDAO.init(cursor);

        /** findViewById to set the views */
        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);
        mLikeMindedScore = (TextView) view.findViewById(R.id.likeMindedScore);
        mSeparator = (View) view.findViewById(R.id.viewSeparator);

        qpAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, attendee);
        QPic.with(context).loadWithoutMemCache(attendee.getAttendeeThumbnailUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCircleTransformation)
                .into(mProfileImageView);

        // The separator is optional in the row layout and is tinted only when present.
        if (mSeparator != null) {
            TextUtility.setTextBackgroundColor(mSeparator, styleSheet.getSeparatorColor(mSeparator.getContext()));
        }

        // The record key is the user id, a dash and the attendee object id, e.g. user "u1" and
        // attendee "a9" give "u1-a9"; the result is used without a null check.
        QPMyLikeMindedAttendee ma = myLikeMindedAttendeeDAO.init(mUserId + "-" + attendee.getObjectId());
        String rank = ma.getRank();
        if (!TextUtils.isEmpty(rank)) {
            // mutate() gives this row its own drawable state, so the tint and alpha set here do
            // not spread to other rows sharing the same resource.
            Drawable background = context.getResources().getDrawable(R.drawable.like_minded_border).mutate();
            BitmapDrawableUtility.styleDrawable(background, styleSheet.getPrimaryColor());
            // The comparison ignores case, so "Medium" and "MEDIUM" both give alpha 170.
            if (TextUtils.equals(rank.toLowerCase(), "medium")) {
                background.setAlpha(MEDIUM);
            } else if (TextUtils.equals(rank.toLowerCase(), "low")) {
                background.setAlpha(LOW);
            }
            mProfileImageView.setBackgroundDrawable(background);
            // The 10 px padding keeps the border visible around the image.
            mProfileImageView.setPadding(10, 10, 10, 10);
            mLikeMindedScore.setTextColor(styleSheet.getPrimaryColor());
            TextUtility.setTextVisibility(mLikeMindedScore, View.VISIBLE);
            String scoreString = String.valueOf(ma.getScore());
            // The label text is only replaced when the score string is non-empty; otherwise it
            // keeps whatever text it already had.
            if (!TextUtils.isEmpty(scoreString)) {
                TextUtility.setText(mLikeMindedScore, L.getString(L.LABEL_SCORE, context.getString(R.string.LABEL_SCORE)) + ": " + scoreString);
            }
        } else {
            // Row views are reused, so border, padding and label must be reset here, or a reused
            // view would keep the previous attendee's ranking style.
            mProfileImageView.setBackgroundResource(0);
            mProfileImageView.setPadding(0, 0, 0, 0);
            TextUtility.setTextVisibility(mLikeMindedScore, View.GONE);
        }
        // invalidate() is called only after rank and score have been read, so any use of ma
        // belongs above this line.
        ma.invalidate();
    }

    @Override
    protected String getHeaderViewText(int position) {
        // Together with getHeaderId returning 0, every row falls under one header with no text.
        return "";
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
