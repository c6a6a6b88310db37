/*
 * Holds one row of SpeakOuts in UserInfoDB, reading its columns through the inherited data mapper,
 * and saves rows built from JSON at once. Its id column is speakOutId, while objectId and
 * objectType name what the post is about. getAllQuery counts a null qmActive as active, as
 * SpeakOutDAOImpl does.
 */
package com.dralatix.conference.speakouts.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post of the event's conversation (Speakouts): written by attendeeId, sentTime in seconds since 1970.
 * A general speakout has no objectId; one about a session or an exhibitor names it (objectId, objectType).
 */
public class QPSpeakOut extends QPObject {

	public static final String SpeakOutId = "speakOutId";
	public static final String AttendeeId = "attendeeId";
	public static final String Content = "content";
	public static final String SentTime = "sentTime";
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "SpeakOuts";
	public static final String DB_NAME = "UserInfoDB";

	public QPSpeakOut(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSpeakOut(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSpeakOut(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSpeakOut(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSpeakOut(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSpeakOut(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public String getDbName() {
		return DB_NAME;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * In this table objectId names the attached session or exhibitor, so the inherited object-id
	 * handling is pointed at speakOutId instead.
	 */
	@Override
	protected String getObjectIdColumnName() {
		return SpeakOutId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere("ifnull(" + QmActive + ", 1) = 1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// optJSONObject gives null for elements that are not objects, and those are skipped.
			// Each other element goes into a fresh QPSpeakOut, so no values carry over from one
			// row to the next.
			if (jsonObject != null) {
				new QPSpeakOut(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Unlike QPSpeaker and QPSponsor, the JSON is written to the database right away.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getSpeakOutId() {
		return getDataMapper().getString(SpeakOutId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public String getContent() {
		String content = getDataMapper().getString(Content);
		// Never null: missing content comes back as "".
		return content == null ? "" : content;
	}

	/**
	 * The time it was posted, seconds since 1970 as text.
	 */
	public String getSentTime() {
		return getDataMapper().getString(SentTime);
	}

	/**
	 * Not named getObjectId, so it does not replace the inherited getObjectId that
	 * SpeakOutsNetworkHelperImpl calls to find a stored post.
	 */
	public String getSpeakOutObjectId() {
		return getDataMapper().getString(ObjectId);
	}

	public String getObjectType() {
		return getDataMapper().getString(ObjectType);
	}
}
