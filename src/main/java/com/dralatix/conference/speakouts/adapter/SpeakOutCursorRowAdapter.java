/*
 * Binds one speak-out row of a cursor-backed list. Each bind reads the speak-out at the cursor
 * through the speak-out DAO, looks up its author through the attendee DAO, and fills the name,
 * relative time and content views. Authors are cached by attendee id for the adapter's lifetime,
 * so a repeat poster is loaded only once, and tearDown invalidates every cached attendee. The view
 * fields hold the views of the last row bound, and styleContents styles whatever those fields
 * hold.
 */
package com.dralatix.conference.speakouts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.speakouts.dao.QPSpeakOutDAO;
import com.dralatix.conference.speakouts.model.QPSpeakOut;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpeakOutCursorRowAdapter extends QMCursorAdapter {

    private TextView left;
    private TextView right;
    private TextView content;
    private ImageView profileImageView;
    /**
     * Attendee cache keyed by id: entries are added in bindContents, never removed here, and only
     * invalidated in tearDown.
     */
    private Map<String, QPAttendee> mapOfAttendees = new HashMap<String, QPAttendee>();
    private AttendeeDAO mAttendeeDAO;
    private QPSpeakOutDAO mSpeakOutDAO;

    public SpeakOutCursorRowAdapter(Context context, QPStyleSheet styleSheet, AttendeeDAO attendeeDAO, QPSpeakOutDAO speakOutDAO, Cursor c, int layout, boolean allowListItemClick) {
        super(context, styleSheet, c, layout, allowListItemClick);
        mAttendeeDAO = attendeeDAO;
        mSpeakOutDAO = speakOutDAO;
    }


    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        left = ((TextView) view.findViewById(R.id.lefttext));
        right = ((TextView) view.findViewById(R.id.righttext));
        content = ((TextView) view.findViewById(R.id.bottomtext));
        profileImageView = ((ImageView)view.findViewById(R.id.userImageView));
        // The profile image is hidden on every row, since this adapter never loads an image into
        // it.
        profileImageView.setVisibility(View.GONE);

        QPSpeakOut speakOut = mSpeakOutDAO.init(cursor);
        String attendeeId = speakOut.getAttendeeId();
        QPAttendee qAttendee = mapOfAttendees.get(attendeeId);
        // On a cache miss the attendee is loaded and stored, so later rows by the same author skip
        // the DAO. Example: three posts by the same author id cost one init call.
        if(qAttendee == null){
            qAttendee = mAttendeeDAO.init(attendeeId);
            mapOfAttendees.put(attendeeId, qAttendee);
        }

        // Authors who are not published get an empty name; writing an empty string rather than
        // skipping the call clears any name already in the view.
        if (qAttendee.getPublish()) {
            TextUtility.setText(left, qAttendee.getFullName());
        }else {
            TextUtility.setText(left, "");
        }

        // Turns the sent time into a delay text, passing "MMM d" as the date pattern for the
        // helper to use.
        String delayTime = DateTimeExtensions.showDelayedTimeFromDateTime(speakOut.getSentTime(), "MMM d");
        TextUtility.setText(right, delayTime);

        TextUtility.setText(content, speakOut.getContent());
    }

    @Override
    protected void styleContents() {
        // Name and time use the secondary color at two points below the default text size, while
        // the content keeps the default size and primary color. Example: a default size of 16
        // gives 14 for name and time.
        TextUtility.setTextStyle(left, styleSheet.getDefaultTextSize() - 2, styleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(right, styleSheet.getDefaultTextSize() - 2, styleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(content, styleSheet.getDefaultTextSize(), styleSheet.getPrimaryColor(), Typeface.NORMAL);
    }

    /**
     * Invalidates each cached attendee; the entries stay in the map afterwards.
     */
    public void tearDown() {
        if (mapOfAttendees != null) {
            Collection<QPAttendee> attendees = mapOfAttendees.values();
            for (QPAttendee attendee : attendees) {
                attendee.invalidate();
            }
        }
    }

}
