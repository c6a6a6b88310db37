/*
 * Maps one row of UserInfoDB's MyContactExchanges table, with typed getters and setters over the
 * data mapper keyed by the column constants. JSON inserts save straight to the database, which is
 * how server replies handled by the contact exchange component end up stored.
 */
package com.dralatix.conference.contactexchange.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A contact the user (attendeeId) has exchanged with another attendee (attendeeObjectId).
 */
public class QPMyContactExchange extends QPObject {

	/**
	 * Column names, used as data mapper keys, as JSON keys in server replies and in query
	 * conditions.
	 */
	public static final String MyContactExchangeId = "myContactExchangeId";
	public static final String AttendeeObjectId = "attendeeObjectId";
	public static final String AttendeeId = "attendeeId";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "MyContactExchanges";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMyContactExchange(QPDBContext qpDbContext) {
		super(qpDbContext);
		// Only a brand-new record is marked active here; the other constructors load stored data
		// and keep its own qmActive.
		setQmActive(1);
	}

	public QPMyContactExchange(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMyContactExchange(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMyContactExchange(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMyContactExchange(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMyContactExchange(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Parameters are ignored; the query lists active rows in no set order.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each object in the array becomes a separate new record saved on its own; non-object
		// elements are skipped, and this instance itself is not changed.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPMyContactExchange(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Fields are set and then saved in the same call, so callers need no separate save.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getMyContactExchangeId() {
		return getDataMapper().getString(MyContactExchangeId);
	}

	public void setMyContactExchangeId(String myContactExchangeId) {
		getDataMapper().setValue(MyContactExchangeId, myContactExchangeId);
	}

	public String getAttendeeObjectId() {
		return getDataMapper().getString(AttendeeObjectId);
	}

	public void setAttendeeObjectId(String attendeeObjectId) {
		getDataMapper().setValue(AttendeeObjectId, attendeeObjectId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	/**
	 * Stored as 1 for active; the queries here compare it with "1".
	 */
	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		getDataMapper().setValue(QmActive, qmActive);
	}
}
