/*
 * Feeds an autocomplete field with attendees who can receive messages, filtered by name, and shows
 * each match as the attendee's full name. Each cursor row is turned into an attendee through the
 * attendee DAO, both for display and for conversion. When the widget turns a chosen row into text,
 * the attendee's name and object id also go to the listener, so the compose screen learns who was
 * picked.
 */
package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class MessageComposeSendeeAutoCompleterAdapter extends QMCursorAdapter {

	public interface MessageSendeeAutoCompleterListener {
		public void onAttendeeSelected(String name, String id);
	}
	private AttendeeDAO mAttendeeDAO;

	private MessageSendeeAutoCompleterListener mListener;

	public MessageComposeSendeeAutoCompleterAdapter(Context context, AttendeeDAO mAttendeeDAO, QPStyleSheet styleSheet,
	        Cursor cursor, int rowLayout, boolean cursorIsLive, MessageSendeeAutoCompleterListener listener) {
		super(context, styleSheet, cursor, rowLayout, cursorIsLive);
		this.mListener = listener;
		this.mAttendeeDAO = mAttendeeDAO;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The DAO builds the attendee from the cursor's current row, so the cursor must already be
		// positioned on the row being bound.
		QPAttendee contact = (QPAttendee) mAttendeeDAO.init(cursor);
		TextView autoTextSuggestion = (TextView) view
		        .findViewById(R.id.autoCompleteTextView);
		TextUtility.setText(autoTextSuggestion, contact.getFullName());

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A filter query provider set on the adapter takes precedence over the built-in name
		// search.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		// The constraint must be non-null here, because toString is called on it.
		Cursor cursor = mAttendeeDAO
		        .getAttendeesAvailableForMessagingFilterByName(constraint.toString());
		return cursor;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		QPAttendee contact = (QPAttendee) mAttendeeDAO.init(cursor);
		String attendeeFullName = contact.getFullName();
		// The listener is notified every time a row is converted to text, and this is how a
		// selection reaches the caller; with a null listener only the name is returned.
		if(mListener != null){
			mListener.onAttendeeSelected(attendeeFullName, contact.getObjectId());
		}		
		return attendeeFullName;
	}

	@Override
	protected void styleContents() {
	}

}
