/*
 * Shows the attendee's schedule as a list of rows backed by a database cursor, grouped under date
 * headers. For each row, bindContents gets the event through mEventDAO, stores the row's views in
 * the view-holder fields and fills them in. styleContents then styles those same fields. The
 * header id and the header text both come from the event date of the row at a given cursor
 * position, so rows that share a date fall under one header.
 */
package com.dralatix.conference.myschedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MyScheduleCursorRowAdapter extends QMCursorAdapter {

    /**
     * Turns cursor rows into events and supplies each row's location text, which it builds with
     * help from mVenueDAO.
     */
    protected EventDAO mEventDAO;

    protected VenueDAO mVenueDAO;

    /**
     * View Holder
     */
    protected TextView mTitleTextView;
    /**
     * These fields are overwritten on every bindContents call, so styleContents always works on
     * the views of the row bound most recently.
     */
    protected TextView mTimeTextView;
    protected TextView mLocationTextView;
    protected ImageView mMyScheduleIndImageView;

    public MyScheduleCursorRowAdapter(Context aContext, EventDAO eventDAO, VenueDAO venueDAO, QPStyleSheet aStyleSheet,
                                      Cursor aCursor, int aLayout) {
        super(aContext, aStyleSheet, aCursor, aLayout, false, true);
        mEventDAO = eventDAO;
        mVenueDAO = venueDAO;
    }

    @Override
    protected void bindContents(View aConvertView, Context aContext, Cursor aCursor) {
        // The event is read from the cursor's current row, so the cursor must already be
        // positioned on the row being bound.
        QPEvent qEvent = mEventDAO.init(aCursor);

        mTitleTextView = (TextView) aConvertView.findViewById(R.id.eventRowTitle);
        mTimeTextView = (TextView) aConvertView.findViewById(R.id.eventRowScheduledTime);
        mLocationTextView = (TextView) aConvertView.findViewById(R.id.eventRowLocation);
        mMyScheduleIndImageView = (ImageView) aConvertView.findViewById(R.id.eventMyScheduleInd);

        /**
         * Set and Bind Values
         */
        String title = qEvent.getTitle();

        TextUtility.setText(mTitleTextView, title);

        // The two formatted times are joined with " - ", so a start "A" and an end "B" show as "A
        // - B".
        String startTime = DateTimeExtensions.formatTime(qEvent.getStartTime());
        String endTime = DateTimeExtensions.formatTime(qEvent.getEndTime());
        String time = startTime + " - " + endTime;

        TextUtility.setText(mTimeTextView, time);

        TextUtility.setText(mLocationTextView, mEventDAO.getEventLocationWithVenue(qEvent, mVenueDAO));

        // The in-schedule indicator is always hidden here.
        TextUtility.setViewVisibility(mMyScheduleIndImageView, View.GONE);

    }

    @Override
    protected void styleContents() {
        // The title is two units larger than the default text size, for example 16 when the
        // default is 14.
        TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize() + 2,
                styleSheet.getPrimaryColor(), Typeface.BOLD);

        TextUtility.setTextStyle(mTimeTextView, styleSheet.getDefaultTextSize(),
                styleSheet.getSecondaryColor(), Typeface.BOLD);

        TextUtility.setTextStyle(mLocationTextView, styleSheet.getDefaultTextSize(),
                styleSheet.getSecondaryColor(), Typeface.NORMAL);
    }
    
    @Override
    public long getHeaderId(int position) {
    	// The event is read at the given position, so this does not depend on the cursor's current
    	// row.
    	QPEvent qEvent = mEventDAO.init(getCursor(), position);
    	String date = qEvent.getEventDate();
    	// Equal date strings give equal ids, so consecutive rows with the same date share one
    	// header.
    	return date.hashCode();
    }
    
    @Override
	protected String getHeaderViewText(int position) {
    	QPEvent qEvent = mEventDAO.init(getCursor(), position);
    	// The event date string is reformatted with the pattern "EEE, MMM d, yyyy" for the header
    	// label.
    	String dateString = DateTimeExtensions.formatDateString(qEvent.getEventDate(), "EEE, MMM d, yyyy");
		return dateString;
	}

}
