/*
 * Fills one Q&A list row per event with its title, its start and end time joined by " - ", and its
 * location with venue. It also groups rows under sticky date headers. The header id and the header
 * text both come from the event's date string, so rows with the same date share one header.
 */
package com.dralatix.conference.sessionqa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class SessionQARowCursorAdapter extends QMCursorAdapter {

	protected String TAG = SessionQARowCursorAdapter.class.getName();
	/**
	 * These hold the views of the row last filled by bindContents, and styleContents styles
	 * whichever views were stored last.
	 */
	private TextView mTitleTextView = null;
	private TextView mTimeTextView = null;
	private TextView mLocationTextView = null;

	private VenueDAO mVenueDAO;
	private EventDAO mEventDAO;

	public SessionQARowCursorAdapter(Context context, EventDAO eventDAO, VenueDAO venueDAO, QPStyleSheet styleSheet, Cursor c, int rowLayout) {
		super(context, styleSheet, c, rowLayout, true, true);
		this.mVenueDAO = venueDAO;
		this.mEventDAO = eventDAO;
	}

	protected void bindContents(View view, Context context, Cursor cursor) {
		// Builds the event from the cursor's current row.
		QPEvent qEvent = mEventDAO.init(cursor);

		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		
		TextUtility.setText(mTitleTextView, qEvent.getTitle());
		
		String startTime = DateTimeExtensions.formatTime(qEvent.getStartTime());
		String endTime = DateTimeExtensions.formatTime(qEvent.getEndTime());
		String time = startTime + " - " + endTime;
		TextUtility.setText(mTimeTextView, time);
		
		// mVenueDAO may be null when there is no venues component; it is passed on as it is.
		TextUtility.setText(mLocationTextView, mEventDAO.getEventLocationWithVenue(qEvent, mVenueDAO));
	}

	protected void styleContents() {
		
		TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
	}

	@Override
	public long getHeaderId(int position) {
		// 0 when the date is empty or null, so all undated rows share one header. Otherwise the
		// date string's int hash is widened to a long.
		long headerId = 0;
		QPEvent qEvent = mEventDAO.init(getCursor(), position);

		String eventDate = qEvent.getEventDate();
		if (!TextUtils.isEmpty(eventDate)) {
			headerId = eventDate.hashCode();
		}
		return headerId;
	}

	protected String getHeaderViewText(int position) {
		
		QPEvent qEvent = mEventDAO.init(getCursor(), position);
		String formattedDate = "";
		
		String eventDate = qEvent.getEventDate();
		if (!TextUtils.isEmpty(eventDate)) {
			// With the "EEEE MMMM d" pattern, a date is shown as full weekday, full month and day,
			// e.g. "Friday June 5". An empty date gives empty header text, which matches header id
			// 0.
			formattedDate = DateTimeExtensions.formatDateString(eventDate, "EEEE MMMM d");
		}
		return formattedDate;
	}
}
