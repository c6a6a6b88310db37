/*
 * Binds event list rows from a cursor. For each row it builds an event through the event DAO and
 * fills in the title, the time range (with the date in front when enabled) and a location string
 * from the event and venue DAOs. styleContents applies the stylesheet to the views bound last.
 * Filtering goes to the filter query provider when one is set, and otherwise runs a title search
 * through the event DAO.
 */
package com.dralatix.conference.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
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

public class ParentRowCursorAdapter extends QMCursorAdapter {
    private boolean mShowDate = false;
    /**
     * Has an effect only while mShowDate is true.
     */
    private boolean mShowShortDay = false;

    /**
     * These hold the views of the row bound most recently; styleContents styles whatever these
     * fields point to at the time it is called.
     */
    protected TextView mTitleTextView;
    protected TextView mTimeTextView;
    protected TextView mLocationTextView;
    protected ImageView mMyScheduleIndImageView;
    protected EventDAO mEventDAO;
    protected VenueDAO mVenueDAO;

    public ParentRowCursorAdapter(Context context, QPStyleSheet styleSheet, EventDAO eventDAO, VenueDAO mVenueDAO, Cursor c, int layout, boolean autoRequery, boolean allowListItemClick) {
        super(context, styleSheet, c, layout, autoRequery, allowListItemClick);
        mEventDAO = eventDAO;
        this.mVenueDAO = mVenueDAO;
    }

    public void setShowDate(boolean flag) {
        mShowDate = flag;
    }

    public void setShowShortDay(boolean flag) {
        mShowShortDay = flag;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        final QPEvent event = mEventDAO.init(cursor);
        mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
        mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
        mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
        mMyScheduleIndImageView = (ImageView) view.findViewById(R.id.eventMyScheduleInd);

        String eventTitle = event.getTitle();
        TextUtility.setText(mTitleTextView, eventTitle);
        String startTime = DateTimeExtensions.formatTime(event.getStartTime());
        String endTime = DateTimeExtensions.formatTime(event.getEndTime());
        // With dates on, the time text reads "<date> <start> - <end>". The default pattern gives
        // the full weekday and month name, such as "Friday March 6", and the short form "EEE, MMM
        // d, yyyy" adds the year, such as "Fri, Mar 6, 2015".
        if (mShowDate) {
            String date = DateTimeExtensions.formatDateString(event.getEventDate(), "EEEE MMMM d");
            if (mShowShortDay) {
                date = DateTimeExtensions.formatDateString(event.getEventDate(), "EEE, MMM d, yyyy");
            }
            TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
        } else {
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
        }

        TextUtility.setText(mLocationTextView, mEventDAO.getEventLocationWithVenue(event, mVenueDAO));

        String myScheduleId = event.getEventId();
        // The schedule indicator is hidden when the event id is null or empty; otherwise its
        // visibility is not changed here.
        if(TextUtils.isEmpty(myScheduleId)){
            mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void styleContents() {
        styleSheet = getStyleSheet();

        // Titles are drawn bold, two units larger than the stylesheet's default size.
        TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize() + 2.0f, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mTimeTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mLocationTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        // A filter query provider takes precedence over the DAO search, and in that case no result
        // count is sent.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // Every search type runs the same title filter.
            switch (getSearchType()) {
                case 0:
                    cursor = mEventDAO.getEventsListFilterByTitle(constraint.toString());
                    break;
                default:
                    cursor = mEventDAO.getEventsListFilterByTitle(constraint.toString());
            }
            // Reports the number of matching rows through the inherited message handler.
            sendMessageHandle(cursor.getCount());
        }
        return cursor;
    }

}
