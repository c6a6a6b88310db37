/*
 * Lists the messages of one folder as rows showing a name, the subject, the formatted sent time
 * and an unread marker, and filters that folder by a chosen field. bindView styles three text
 * views from the style sheet and then fills them from a message that the DAO builds out of the
 * cursor row. runQueryOnBackgroundThread picks a DAO query by getSearchType() and passes the
 * number of matches to sendMessageHandle before returning the cursor. The folder given at
 * construction decides both which name a row shows and which folder every query searches.
 */
package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MessageRowCursorAdapter extends QMCursorAdapter implements Filterable {	
	/**
	 * These codes are compared with getSearchType(); any other value falls back to the sender
	 * search.
	 */
	public static final int SEARCH_BY_SENDER = 1;
	public static final int SEARCH_BY_RECIPIENT = 2;
	public static final int SEARCH_BY_SUBJECT = 3;
	public static final int SEARCH_BY_CONTENTS = 4;
	
	private final LayoutInflater mInflater;
	private int layout;
	/**
	 * This must be non-null, because bindView calls equals on it for every row.
	 */
	private String folder;
    protected MessageDAO messageDAO;

	public MessageRowCursorAdapter(Context context, MessageDAO mMsgDAO, QPStyleSheet styleSheet,
			Cursor cursor, int rowLayout, String folder) {
		super(context, styleSheet, cursor, rowLayout, true, true);
		mInflater = LayoutInflater.from(context);
		this.layout = rowLayout;
		this.folder = folder;
		this.messageDAO = mMsgDAO;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list view attaches the returned row itself.
		final View v = mInflater.inflate(layout, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView dateTextView = (TextView) view
				.findViewById(R.id.messageRowDate);
		TextView senderTextView = (TextView) view
				.findViewById(R.id.messageRowSender);
		TextView subjectTextView = (TextView) view
				.findViewById(R.id.messageRowSubject);
		ImageView messageUndreadIndImageView = (ImageView) view
				.findViewById(R.id.messageUnreadIndImageView);

		// Styling is reapplied on every bind, so a recycled row view always gets the same look;
		// the sender line is bold and two units larger than the default size.
		dateTextView.setTextColor(styleSheet.getSecondaryColor());
		TextUtility.setTextSize(dateTextView, styleSheet.getDefaultTextSize());
		dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		senderTextView.setTextColor(styleSheet.getPrimaryColor());
		TextUtility.setTextSize(senderTextView, styleSheet.getDefaultTextSize() + 2);
		senderTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		subjectTextView.setTextColor(styleSheet.getSecondaryColor());
		TextUtility.setTextSize(subjectTextView, styleSheet.getDefaultTextSize());
		subjectTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		QPMessage message = messageDAO.init(cursor);
		String senderName;
		// In the folder named exactly "Inbox", the row shows who sent the message, and an empty
		// sender name shows the localized admin label; any other folder shows the recipient.
		if (folder.equals("Inbox")) {
			if (message.getSenderName().equals("")) {
				senderName = L.getString(L.LABEL_ADMIN, getContext().getString(R.string.Admin));
			} else {
				senderName = message.getSenderName();
			}
		} else {
			senderName = message.getReceipientName();
		}
		senderTextView.setText(senderName);
		subjectTextView.setText(message.getSubject());

		// The sent time is stored as a numeric string and parsed to a long before formatting; if
		// it is not numeric, the date text is not set and only a debug message is shown.
		try {
			String dateTime = DateTimeExtensions.formatTime(Long.parseLong(message.getSentTime()),
					"EEE, MMM d, yyyy, h:mm a");
			dateTextView.setText(dateTime);
		} catch (NumberFormatException e) {
			ActivityUtility.showDebugMessage(getContext(), e.getMessage());
		}

		// This check reads the message's own folder type and ignores case; the marker appears only
		// for unread inbox messages, and INVISIBLE keeps its space so the row layout does not
		// shift.
		if (message.getFolderType().equalsIgnoreCase("Inbox")) {
			if (!message.getIsRead()) {
				messageUndreadIndImageView.setVisibility(ImageView.VISIBLE);
			} else {
				messageUndreadIndImageView.setVisibility(ImageView.INVISIBLE);
			}
		} else {
			messageUndreadIndImageView.setVisibility(ImageView.INVISIBLE);
		}

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A filter query provider set on the adapter takes precedence over the search types below.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		Cursor cursor;
		switch (getSearchType()) {
			case SEARCH_BY_SENDER:
				cursor = messageDAO.getMessagesListFilterBySenderName(folder, constraint.toString());
				break;
			case SEARCH_BY_RECIPIENT:
				cursor = messageDAO.getMessagesListFilterByRecipientName(folder, constraint.toString());
				break;
			case SEARCH_BY_SUBJECT:
				cursor = messageDAO.getMessagesListFilterBySubject(folder, constraint.toString());
				break;
			case SEARCH_BY_CONTENTS:
				cursor = messageDAO.getMessagesListFilterByBody(folder, constraint.toString());
				break;
			default:
				cursor = messageDAO.getMessagesListFilterBySenderName(folder, constraint.toString());
				break;
		}
		// The match count is sent before the cursor is returned, so the count is already available
		// when the filtered results are delivered.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}

	@Override
	protected void styleContents() {
	}
	/**
	 * bindView is overridden above and does all of the binding itself, so this hook does nothing.
	 */
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		return;
	}
}
