/*
 * Binds lead rows on top of the attendee row adapter: the parent fills the attendee fields, then
 * each row gets a circular profile photo, a note button tinted with the bar tint color and a
 * styled separator. Tapping the note button looks up the lead record for that attendee and the
 * current user, then opens the notes screen with that record's id.
 */
package com.dralatix.conference.leadgeneration.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeParentRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.leadgeneration.QPLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;
import com.squareup.picasso.Transformation;

public class LeadGenerationRowCursorAdapter extends AttendeeParentRowCursorAdapter {

    private MyLeadGenerationDAO mLeadGenerationDAO;
    private AttendeeDAO mAttendeeDAO;
    private QPLeadGenerationComponent mLeadGenerationComponent;
    private Context mContext;
    /**
     * These view fields point at the views of the most recently bound row and are reassigned on
     * every bind.
     */
    protected Transformation mCircleTransformation;
    protected ImageView mProfileImageView;
    protected ImageView mNotesButton;
    protected View mSeparator;

    public LeadGenerationRowCursorAdapter(Context context, QPStyleSheet styleSheet, QPLeadGenerationComponent leadGenComp, QPAttendeesComponent attendeeComp, Cursor cursor, int rowLayout, boolean showCustomization) {
        super(context, attendeeComp.getQPAttendeeDAO(), styleSheet, attendeeComp, cursor, rowLayout, false, showCustomization);
        mLeadGenerationDAO = leadGenComp.getMyLeadGenerationDAO();
        mAttendeeDAO = attendeeComp.getQPAttendeeDAO();
        mLeadGenerationComponent = leadGenComp;
        mCircleTransformation = new CropCircleTransformation();
        mContext = context;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        super.bindContents(view, context, cursor);
        // The attendee is read from the cursor's current row, the same row the parent has just
        // bound.
        final QPAttendee attendee = mAttendeeDAO.init(cursor);

        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mNotesButton = (ImageView) view.findViewById(R.id.leadgenRowNoteButton);
        mSeparator = (View) view.findViewById(R.id.viewSeparator);

        BitmapDrawableUtility.styleImageView(mNotesButton, styleSheet.getBarTintColor());

        // The photo bypasses the memory cache, shows the default attendee image until it loads,
        // and is cropped to a circle.
        QPic.with(context)
                .loadWithoutMemCache(attendee.getSmallImageUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCircleTransformation)
                .into(mProfileImageView);


        // The listener captures this row's attendee, and a recycled row gets a new listener when
        // it is rebound, so a tap targets the attendee currently shown.
        mNotesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNote(attendee);
            }

        });

        // Layouts without a separator view skip this styling.
        if (mSeparator != null)
            TextUtility.setTextBackgroundColor(mSeparator, getStyleSheet().getSeparatorColor(mSeparator.getContext()));


    }

    @Override
    protected void styleContents() {
        super.styleContents();
    }

    protected void setNote(QPAttendee attendee) {
        // The lead is found by the tapped attendee's id together with the current user's attendee
        // id. Its id is added to the notes intent as activeRecordObjectID, alongside the component
        // id, title and app id set by getEditNotesIntent, and the activity is started from the
        // context given to the constructor.
        QPMyLeadGeneration lead = mLeadGenerationDAO.init(attendee.getAttendeeId(), mQPAttendeesComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId()); //Getting the leadgeneration object related to this attendee

        Intent notesIntent = mLeadGenerationComponent.getEditNotesIntent(mContext);
        notesIntent.putExtra("activeRecordObjectID", lead.getMyLeadGenerationId()); //Using this id to find this lead object on the next activity
        mContext.startActivity(notesIntent);
    }

}
