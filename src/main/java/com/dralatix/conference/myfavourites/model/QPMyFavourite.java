/*
 * Maps one row of the MyFavourites table in UserInfoDB. Each row holds an attendee id, the id and
 * type of the favourited object and a qmActive flag, all kept in the base class's data mapper.
 * Rows come from the base constructors or from another QPObject plus an attendee and a type. JSON
 * import saves one fresh instance per array element, and the list query returns only active rows.
 */
package com.dralatix.conference.myfavourites.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object (attendee, document, exhibitor...) the user keeps in one of his "My" lists.
 */
public class QPMyFavourite extends QPObject {

	/**
	 * Column names, used as data mapper keys by every getter and setter below.
	 */
	public static final String AttendeeId = "attendeeId";
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "MyFavourites";

	@Override
	public String getDbName() {
		// Favourites live in the per-user database, not in ConferenceDB, which speakers and
		// sponsors use.
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getObjectIdColumnName() {
		// Tells the base class which column holds this row's object id; here it is objectId, the
		// id of the favourited item itself.
		return ObjectId;
	}

	public QPMyFavourite(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPMyFavourite(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMyFavourite(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMyFavourite(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMyFavourite(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMyFavourite(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * Builds an unsaved favourite; qpObject must not be null, since its object id is read first.
	 */
	public QPMyFavourite(QPDBContext qpDbContext, QPObject qpObject, String attendeeId, String objectType) {
		super(qpDbContext);
		setMyFavouriteObjectId(qpObject.getObjectId());
		setAttendeeId(attendeeId);
		setObjectType(objectType);
		// New favourites start active, so getAllQuery lists them once saved.
		setQmActive(1);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// The parameters are ignored; only rows whose qmActive equals "1" are selected, so a row
		// set to 0 stays in the table but is not listed.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// A fresh instance per element keeps values from one element out of the next;
			// optJSONObject gives null for a non-object element, and that null is passed on as is.
			new QPMyFavourite(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	public String getMyFavouriteObjectId() {
		return getDataMapper().getString(ObjectId);
	}

	public void setMyFavouriteObjectId(String myFavouriteObjectId) {
		getDataMapper().setValue(ObjectId, myFavouriteObjectId);
	}

	public String getObjectType() {
		return getDataMapper().getString(ObjectType);
	}

	public void setObjectType(String objectType) {
		getDataMapper().setValue(ObjectType, objectType);
	}

	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		getDataMapper().setValue(QmActive, qmActive);
	}

//	------------------------------------------------------------
//	endregion JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

}
