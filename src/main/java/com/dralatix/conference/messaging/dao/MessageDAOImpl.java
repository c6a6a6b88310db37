/*
 * Reads the user's mailbox from the Messages table of UserInfoDB and turns cursor rows into
 * QPMessage objects through the init overloads. Every listing starts from getFolderQuery, which
 * keeps the active rows of one attendee and one folder, newest first. The filter methods narrow
 * that query with a substring match on one column for the signed-in attendee. The unread count
 * swaps the select for count(*).
 */
package com.dralatix.conference.messaging.dao;

import android.database.Cursor;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.messaging.model.QPMessage;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MessageDAOImpl extends MessageDAO {

	public MessageDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPMessage init() {
		return new QPMessage(getDbContext());
	}

	@Override
	public QPMessage init(Cursor cursor) {
		return new QPMessage(getDbContext(), cursor);
	}

	@Override
	public QPMessage init(Cursor cursor, int offset) {
		return new QPMessage(getDbContext(), cursor, offset);
	}

	@Override
	public QPMessage init(String objectId) {
		return new QPMessage(getDbContext(), objectId);
	}

	@Override
	public QPMessage init(long _id) {
		return new QPMessage(getDbContext(), _id);
	}

	/**
	 * The active messages of one folder of the attendee's mailbox, newest first.
	 */
	private QPDatabaseQuery getFolderQuery(String folderType, String attendeeId) {
		// The folder matches regardless of case, so "inbox" finds "Inbox" rows. The CAST sorts
		// sentTime by value: with DESC, 1000 comes before 999, whereas compared as text "999"
		// would come first.
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMessage.TABLE_NAME)
			.setWhereClause(QPMessage.QmActive, "1")
			.setWhereClause(QPMessage.AttendeeId, attendeeId)
			.setWhere(String.format("%s = '%s' COLLATE NOCASE", QPMessage.FolderType, QPDatabaseQuery.escape(folderType)))
			.setOrderBy("CAST(" + QPMessage.SentTime + " AS INTEGER) DESC");
	}

	/**
	 * Adds a LIKE '%text%' condition on the given column, so "ann" matches a sender named
	 * "Joanna". The folder query it narrows is always that of the signed-in attendee, not a passed
	 * one.
	 */
	private Cursor getUserFolderFilteredBy(String folderType, String column, String text) {
		return getFolderQuery(folderType, QPUserManagerCore.sharedUserManager().getUserAttendeeId())
			.setWhere(String.format("%s like '%%%s%%'", column, QPDatabaseQuery.escape(text)))
			.execute();
	}

	@Override
	public Cursor getListingData() {
		// The default listing is the signed-in attendee's Inbox.
		return getMessagesFrom(QPMessage.FOLDER_INBOX, QPUserManagerCore.sharedUserManager().getUserAttendeeId());
	}

	@Override
	public Cursor getMessagesFrom(String folderType, String attendeeId) {
		return getFolderQuery(folderType, attendeeId).execute();
	}

	@Override
	public Cursor getMessagesListFilterBySenderName(String folderType, String name) {
		return getUserFolderFilteredBy(folderType, QPMessage.SenderName, name);
	}

	@Override
	public Cursor getMessagesListFilterByRecipientName(String folderType, String name) {
		return getUserFolderFilteredBy(folderType, QPMessage.ReceipientName, name);
	}

	@Override
	public Cursor getMessagesListFilterBySubject(String folderType, String subject) {
		return getUserFolderFilteredBy(folderType, QPMessage.Subject, subject);
	}

	@Override
	public Cursor getMessagesListFilterByBody(String folderType, String body) {
		return getUserFolderFilteredBy(folderType, QPMessage.Body, body);
	}

	@Override
	public int getNumberOfUnreadMessages(String attendeeId) {
		// Reuses the Inbox folder query, so only the attendee's active Inbox rows are counted. A
		// row whose isRead is NULL counts as unread, as does one holding 0.
		Cursor cursor = getFolderQuery(QPMessage.FOLDER_INBOX, attendeeId)
			.setSelect("count(*)")
			.setWhere("(" + QPMessage.IsRead + " IS NULL OR " + QPMessage.IsRead + " = 0)")
			.execute();
		// The count comes back in column 0 of the first row. The fallback gives 0 when the cursor
		// has no row. The cursor is closed here because the caller only gets the number.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}
}
