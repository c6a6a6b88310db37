/*
 * Maps one AnnouncementTargetings row in ConferenceDB, keyed by announcementTargetingId, onto a
 * QPObject. The column and target-type constants are shared with AnnouncementTargetingsDAOImpl,
 * which builds its SQL from them, so changing a value here changes what that DAO matches. Rows
 * come in as JSON through insertJSONArray and are read back through the three getters.
 */
package com.dralatix.conference.announcementtargetings.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Points an announcement at some attendees: targetType "Attendee" (targetId an attendeeId), "AttendeeGroup"
 * (an attendeeGroupId) or "AttendeeCategory" (a value of Attendees.category). An announcement without
 * targetings is for everyone.
 */
public class QPAnnouncementTargeting extends QPObject {

	public static final String AnnouncementTargetingId = "announcementTargetingId";
	public static final String AnnouncementId = "announcementId";
	public static final String TargetType = "targetType";
	public static final String TargetId = "targetId";
	public static final String QmActive = "qmActive";

	/**
	 * Exact strings compared against targetType in SQL; a row whose targetType differs in any
	 * character, case included, matches none of the DAO's clauses.
	 */
	public static final String TARGET_TYPE_ATTENDEE = "Attendee";
	public static final String TARGET_TYPE_ATTENDEE_GROUP = "AttendeeGroup";
	public static final String TARGET_TYPE_ATTENDEE_CATEGORY = "AttendeeCategory";

	public static final String TABLE_NAME = "AnnouncementTargetings";

	public QPAnnouncementTargeting(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPAnnouncementTargeting(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPAnnouncementTargeting(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPAnnouncementTargeting(QPDBContext qpDbContext, String announcementTargetingId) {
		super(qpDbContext, announcementTargetingId);
	}

	public QPAnnouncementTargeting(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPAnnouncementTargeting(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getObjectIdColumnName() {
		return AnnouncementTargetingId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores parameters and filters only on qmActive, with no ordering.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A fresh instance per element keeps each row's values in its own data mapper; non-object
		// entries come back null from optJSONObject and are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPAnnouncementTargeting(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The JSON fields must be copied onto this object before save(), or the stored row would
		// hold the earlier values.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getAnnouncementId() {
		return getDataMapper().getString(AnnouncementId);
	}

	public String getTargetType() {
		return getDataMapper().getString(TargetType);
	}

	/**
	 * An attendeeId, an attendeeGroupId or a category value, depending on getTargetType.
	 */
	public String getTargetId() {
		return getDataMapper().getString(TargetId);
	}
}
