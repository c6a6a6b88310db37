package com.dralatix.conference.messaging.dao;

import android.database.Cursor;

import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class MessageDAO extends QPBaseDAO<QPMessage> {

	public MessageDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The messages of one folder (Inbox, Sent) of the attendee's mailbox, newest first.
	 */
	public abstract Cursor getMessagesFrom(String folderType, String attendeeId);

	public abstract Cursor getMessagesListFilterBySenderName(String folderType, String name);

	public abstract Cursor getMessagesListFilterByRecipientName(String folderType, String name);

	public abstract Cursor getMessagesListFilterBySubject(String folderType, String subject);

	public abstract Cursor getMessagesListFilterByBody(String folderType, String body);

	/**
	 * The number of unread messages in the attendee's inbox.
	 */
	public abstract int getNumberOfUnreadMessages(String attendeeId);
}
