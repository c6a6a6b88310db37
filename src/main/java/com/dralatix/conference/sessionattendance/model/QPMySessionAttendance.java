/*
 * Maps one row of the MySessionAttendances table in UserInfoDB, with column-name constants that
 * the DAO's queries also use, and getters and setters that go through the inherited data mapper.
 * The constructors either start a new record or load one from a cursor, a local id or an object
 * id. Only the constructor for a new record marks it active. JSON from the server is stored
 * through insertJSONArray or insertJSONObject, and each element is saved as a row of its own.
 */
package com.dralatix.conference.sessionattendance.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A session (eventObjectId) the user (attendeeId) checked in to.
 */
public class QPMySessionAttendance extends QPObject {

	/**
	 * Column names, used both as data mapper keys and in the where clauses of
	 * MySessionAttendanceDAOImpl.
	 */
	public static final String MySessionAttendanceId = "mySessionAttendanceId";
	public static final String EventObjectId = "eventObjectId";
	public static final String AttendeeId = "attendeeId";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "MySessionAttendances";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMySessionAttendance(QPDBContext qpDbContext) {
		super(qpDbContext);
		// A new record starts active so that, once saved, it passes the qmActive = 1 filters of
		// the queries.
		setQmActive(1);
	}

	public QPMySessionAttendance(QPDBContext qpDbContext, Cursor cursor) {
		// Loaded records keep whatever qmActive value their source holds; nothing is forced here.
		super(qpDbContext, cursor);
	}

	public QPMySessionAttendance(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMySessionAttendance(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMySessionAttendance(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMySessionAttendance(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Every active attendance row of every attendee; the query is built and returned but not
		// run here.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each object element is saved through a fresh instance, so this object's own fields never
		// change, and each fresh instance starts active before the JSON is applied. Elements that
		// are not JSON objects come back null from optJSONObject and are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPMySessionAttendance(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Overwrites this instance's values from the JSON, then saves it straight away.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getMySessionAttendanceId() {
		return getDataMapper().getString(MySessionAttendanceId);
	}

	public void setMySessionAttendanceId(String mySessionAttendanceId) {
		getDataMapper().setValue(MySessionAttendanceId, mySessionAttendanceId);
	}

	public String getEventObjectId() {
		return getDataMapper().getString(EventObjectId);
	}

	public void setEventObjectId(String eventObjectId) {
		getDataMapper().setValue(EventObjectId, eventObjectId);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	/**
	 * Stored as an int; 1 marks an active check-in, the value the queries filter on.
	 */
	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		getDataMapper().setValue(QmActive, qmActive);
	}

	@Override
	public String toString() {
		// For example MySessionAttendances[a1, event e7, attendee u3].
		return TABLE_NAME + "[" + getMySessionAttendanceId() + ", event " + getEventObjectId() + ", attendee " + getAttendeeId() + "]";
	}
}
