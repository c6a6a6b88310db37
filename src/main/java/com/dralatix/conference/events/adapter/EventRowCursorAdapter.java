/*
 * Groups session rows under header labels worked out from each row's cursor position.
 * getHeaderViewText moves the shared cursor to the row, builds a QPEvent from it, and formats
 * either its date or its start time. getHeaderId turns that label into a group id, so rows with
 * equal labels share one header, and setShowDate switches between the two kinds of label.
 */
package com.dralatix.conference.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

/**
 * Rows of sessions (title, time, location) with headers by start time, or by date when the rows show dates.
 */
public class EventRowCursorAdapter extends ParentRowCursorAdapter {

	private boolean mHeadersByDate = false;

	public EventRowCursorAdapter(Context context, QPStyleSheet styleSheet, EventDAO eventDAO, VenueDAO venueDAO, Cursor c, int layout) {
		super(context, styleSheet, eventDAO, venueDAO, c, layout, true, true);
	}

	@Override
	public void setShowDate(boolean flag) {
		super.setShowDate(flag);
		// Keeps the header style in step with the parent's date flag, so the headers follow the
		// same setting as the rows.
		mHeadersByDate = flag;
	}

	@Override
	public long getHeaderId(int position) {
		String headerText = getHeaderViewText(position);
		// Rows with no label get id 0, and the others use the label's hash, so two rows whose
		// start times format to the same text share one id and one header.
		return TextUtils.isEmpty(headerText) ? 0 : headerText.hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || position < 0 || position >= cursor.getCount()) {
			return "";
		}
		// This moves the adapter's own cursor, so the cursor's position has changed once this
		// method returns.
		cursor.moveToPosition(position);
		QPEvent event = mEventDAO.init(cursor);
		String headerText;
		if (mHeadersByDate) {
			headerText = DateTimeExtensions.formatDateString(event.getEventDate(), "EEEE MMMM d");
		} else {
			headerText = DateTimeExtensions.formatTime(event.getStartTime());
		}
		return headerText == null ? "" : headerText;
	}
}
