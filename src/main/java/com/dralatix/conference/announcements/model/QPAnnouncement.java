/*
 * Maps one row of the Announcements table in ConferenceDB, keyed by announcementId, onto a
 * QPObject whose data mapper holds the column values. Rows arrive as JSON through insertJSONArray,
 * which gives each object to a fresh instance whose insertJSONObject copies the fields and saves
 * them. The getters then read single columns back from the mapper. getAllQuery supplies the
 * listing: active, published rows, most recently scheduled first.
 */
package com.dralatix.conference.announcements.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An announcement of the event: a title and an (HTML) description shown from its scheduled date (yyyy-MM-dd)
 * and time (HH:mm:ss) on, to everyone or to the attendees its AnnouncementTargetings rows name.
 */
public class QPAnnouncement extends QPObject {

	/**
	 * Column names in the Announcements table; the getters and getAllQuery address the data mapper
	 * and the SQL through these strings.
	 */
	public static final String AnnouncementId = "announcementId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String ScheduledDate = "scheduledDate";
	public static final String ScheduledTime = "scheduledTime";
	public static final String AnnouncementImageUrl = "announcementImageUrl";
	public static final String SortOrder = "sortOrder";
	public static final String Publish = "publish";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Announcements";

	public QPAnnouncement(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPAnnouncement(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPAnnouncement(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPAnnouncement(QPDBContext qpDbContext, String announcementId) {
		super(qpDbContext, announcementId);
	}

	public QPAnnouncement(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPAnnouncement(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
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
		return AnnouncementId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores parameters. Dates and times are compared as text, which gives chronological
		// order only because both are zero-padded (yyyy-MM-dd, HH:mm:ss): on the same day a row at
		// 18:30:00 comes before one at 09:00:00. sortOrder, ascending, settles rows scheduled at
		// the same instant.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setWhereClause(Publish, "1")
			.setOrderBy(ScheduledDate + " DESC", ScheduledTime + " DESC", SortOrder);
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each element gets a new instance so every row is saved from its own data mapper instead
		// of overwriting this one; entries that are not JSON objects make optJSONObject return
		// null and are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPAnnouncement(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getAnnouncementId() {
		return getDataMapper().getString(AnnouncementId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	/**
	 * The date from which the announcement shows (yyyy-MM-dd).
	 */
	public String getScheduledDate() {
		return getDataMapper().getString(ScheduledDate);
	}

	/**
	 * The time of day from which the announcement shows (HH:mm:ss).
	 */
	public String getScheduledTime() {
		return getDataMapper().getString(ScheduledTime);
	}

	public String getAnnouncementImageUrl() {
		return getDataMapper().getString(AnnouncementImageUrl);
	}
}
