/*
 * Binds the cursor rows of attended sessions through the shared event row adapter, hiding its
 * schedule indicator, and groups them under date headers. The header text is the session's date,
 * and rows with the same text share a header id.
 */
package com.dralatix.conference.sessionattendance.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.conference.events.adapter.ParentRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

/**
 * Rows of the sessions the user checked in to (title, time, location), with headers by date.
 */
public class SessionAttendanceRowCursorAdapter extends ParentRowCursorAdapter {

    public SessionAttendanceRowCursorAdapter(Context context, QPStyleSheet styleSheet, EventDAO eventDAO, VenueDAO venueDAO,
            Cursor c, int layout, boolean allowListItemClick) {
        super(context, styleSheet, eventDAO, venueDAO, c, layout, true, allowListItemClick);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        super.bindContents(view, context, cursor);
        if (mMyScheduleIndImageView != null) {
            // INVISIBLE keeps the indicator's space, so row layouts line up with other event
            // lists.
            mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        String headerText = getHeaderViewText(position);
        // Rows with no date text all share header id 0; other rows use the hash of their text, so
        // two rows dated "Monday June 1" share one header.
        return TextUtils.isEmpty(headerText) ? 0 : headerText.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        Cursor cursor = getCursor();
        // An out-of-range position, for example 3 on a cursor of 3 rows, or a missing cursor gives
        // an empty header instead of a failed move.
        if (cursor == null || position < 0 || position >= cursor.getCount()) {
            return "";
        }
        // This moves the adapter's shared cursor, so code reading the cursor afterwards sees this
        // row.
        cursor.moveToPosition(position);
        QPEvent event = mEventDAO.init(cursor);
        String headerText = DateTimeExtensions.formatDateString(event.getEventDate(), "EEEE MMMM d");
        return headerText == null ? "" : headerText;
    }
}
