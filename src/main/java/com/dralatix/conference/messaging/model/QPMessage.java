/*
 * Maps one row of the Messages table in UserInfoDB: the static strings name its columns and the
 * two folder values, and the getters and setters go through the inherited data mapper. JSON is
 * stored entry by entry: insertJSONArray hands each object to a new QPMessage, which fills itself
 * and saves. Removal is soft: inActivate sets qmActive to 0, and the all-rows query, like the
 * DAO's folder queries, keeps only rows whose qmActive is 1.
 */
package com.dralatix.conference.messaging.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message of the user's (attendeeId) mailbox: folderType Inbox or Sent, sentTime in seconds since 1970.
 */
public class QPMessage extends QPObject {

	/**
	 * Column names, used both by the getters here and by the DAO's SQL.
	 */
	public static final String MessageId = "messageId";
	public static final String AttendeeId = "attendeeId";
	public static final String FolderType = "folderType";
	public static final String SenderId = "senderId";
	public static final String SenderName = "senderName";
	public static final String ReceipientId = "receipientId";
	public static final String ReceipientName = "receipientName";
	public static final String Subject = "subject";
	public static final String Body = "body";
	public static final String SentTime = "sentTime";
	public static final String IsRead = "isRead";
	public static final String QmActive = "qmActive";

	/**
	 * Values of the folderType column; the DAO's folder query compares them ignoring case.
	 */
	public static final String FOLDER_INBOX = "Inbox";
	public static final String FOLDER_SENT = "Sent";

	public static final String TABLE_NAME = "Messages";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMessage(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPMessage(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMessage(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMessage(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMessage(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMessage(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * Ignores its parameters and returns every active message, of any attendee and folder.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Entries that are not JSON objects, for which optJSONObject gives null, are skipped. Each
		// entry is filled into and saved by a new QPMessage, leaving this instance unchanged.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPMessage(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Filling must come before save, or the row would be saved without the JSON's values.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getMessageId() {
		return getDataMapper().getString(MessageId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public String getFolderType() {
		// Null becomes "", so callers can compare the folder without a null check.
		String folderType = getDataMapper().getString(FolderType);
		return folderType == null ? "" : folderType;
	}

	public String getSenderId() {
		return getDataMapper().getString(SenderId);
	}

	/**
	 * The sender's name, "" for a message of the event's organisers.
	 */
	public String getSenderName() {
		String senderName = getDataMapper().getString(SenderName);
		return senderName == null ? "" : senderName;
	}

	public String getReceipientId() {
		return getDataMapper().getString(ReceipientId);
	}

	public String getReceipientName() {
		return getDataMapper().getString(ReceipientName);
	}

	public String getSubject() {
		return getDataMapper().getString(Subject);
	}

	public String getBody() {
		return getDataMapper().getString(Body);
	}

	public String getSentTime() {
		return getDataMapper().getString(SentTime);
	}

	public boolean getIsRead() {
		return getDataMapper().getBoolean(IsRead);
	}

	public void setIsRead(boolean isRead) {
		// Stores 1 or 0, which matches the isRead = 0 test of the DAO's unread count.
		getDataMapper().setValue(IsRead, isRead ? 1 : 0);
	}

	/**
	 * Removes the message from its folder (it stays in the table, inactive).
	 */
	public boolean inActivate() {
		// Only the mapper's value changes until save runs; the returned flag is save's result.
		getDataMapper().setValue(QmActive, 0);
		return save();
	}
}
