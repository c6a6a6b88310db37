/*
 * Extends the attendee text rows with a round profile picture and a message button for each row.
 * The inherited bind fills the name, title and company first, and then this class reads the same
 * row again for the image URL and the message target.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;
import com.squareup.picasso.Transformation;

public class AttendeeRowCursorAdapter extends AttendeeParentRowCursorAdapter implements Filterable {

	private static final String TAG = AttendeeRowCursorAdapter.class.getName();
	protected ImageView mProfileImageView;
	protected ImageView mMessageButton;
	/**
	 * One transformation instance is shared by every row's image request.
	 */
	protected Transformation mCircleTransformation = new CropCircleTransformation();

	public AttendeeRowCursorAdapter(Context context, AttendeeDAO attendeeDAO, QPStyleSheet styleSheet, QPAttendeesComponent qpAttendeesComponent, Cursor cursor, int layout, boolean listItemsAreClickable) {
		// Always passes true for autoRequery to the parent.
		super(context, attendeeDAO, styleSheet, qpAttendeesComponent, cursor, layout, true, listItemsAreClickable);
	} 

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// Runs first so the name, title and company views are filled before the image and button
		// work.
		super.bindContents(view, context, cursor);
		QPAttendee attendee = mAttendeeDAO.init(cursor);
		mProfileImageView = (ImageView)view.findViewById(R.id.attendeeRowImage);

		mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);
		// The click listener is set again on each bind, so a recycled row's button messages the
		// attendee now shown.
		mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, attendee);
		
		BitmapDrawableUtility.styleImageView(mMessageButton, styleSheet.getBarTintColor());
		
		// Loads the small image without the memory cache, shows the default attendee drawable
		// until it arrives, and crops it to a circle.
		QPic.with(context)
		.loadWithoutMemCache(attendee.getSmallImageUrl())
		.placeholder(R.drawable.image_attendee_default)
		.transform(mCircleTransformation)
		.into(mProfileImageView);
	}


}
