/*
 * Answers queries on the AnnouncementTargetings table of ConferenceDB. The init overloads wrap
 * QPAnnouncementTargeting construction for the base DAO, and getListingData returns every active
 * targeting. The two id queries return distinct announcement ids. Both select a single column and
 * pass their cursor to readIds, which copies the values into a list and closes the cursor, so
 * callers never hold a cursor from them.
 */
package com.dralatix.conference.announcementtargetings.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.announcementtargetings.model.QPAnnouncementTargeting;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class AnnouncementTargetingsDAOImpl extends AnnouncementTargetingsDAO {

	public AnnouncementTargetingsDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPAnnouncementTargeting init() {
		return new QPAnnouncementTargeting(getDbContext());
	}

	@Override
	public QPAnnouncementTargeting init(Cursor cursor) {
		return new QPAnnouncementTargeting(getDbContext(), cursor);
	}

	@Override
	public QPAnnouncementTargeting init(Cursor cursor, int offset) {
		return new QPAnnouncementTargeting(getDbContext(), cursor, offset);
	}

	@Override
	public QPAnnouncementTargeting init(String announcementTargetingId) {
		return new QPAnnouncementTargeting(getDbContext(), announcementTargetingId);
	}

	@Override
	public QPAnnouncementTargeting init(long _id) {
		return new QPAnnouncementTargeting(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPAnnouncementTargeting.TABLE_NAME)
			.setWhereClause(QPAnnouncementTargeting.QmActive, "1")
			.execute();
	}

	@Override
	public ArrayList<String> getTargetedAnnouncementIds() {
		// DISTINCT collapses an announcement with several active targetings to a single id.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect(QPAnnouncementTargeting.AnnouncementId)
			.addDistinct()
			.setFrom(QPAnnouncementTargeting.TABLE_NAME)
			.setWhereClause(QPAnnouncementTargeting.QmActive, "1")
			.execute();
		return readIds(cursor);
	}

	@Override
	public ArrayList<String> getAnnouncementIdsTargetedAt(String attendeeId, String attendeeCategory) {
		// Builds one parenthesized condition per way an attendee can be targeted and joins them
		// with OR. For attendeeId a1 and an empty category the filter is (targetType = 'Attendee'
		// AND targetId = 'a1') OR (targetType = 'AttendeeGroup' AND targetId IN the groups linked
		// to a1 in AttendeeGroupAttendeeLinks).
		ArrayList<String> targets = new ArrayList<String>();
		if (!TextUtils.isEmpty(attendeeId)) {
			// Escaped once and reused in both clauses, since the value is placed inside single
			// quotes in the SQL text.
			String id = QPDatabaseQuery.escape(attendeeId);
			targets.add(String.format("(%s = '%s' AND %s = '%s')", QPAnnouncementTargeting.TargetType,
					QPAnnouncementTargeting.TARGET_TYPE_ATTENDEE, QPAnnouncementTargeting.TargetId, id));
			targets.add(String.format("(%s = '%s' AND %s IN (SELECT attendeeGroupId FROM AttendeeGroupAttendeeLinks WHERE attendeeId = '%s'))",
					QPAnnouncementTargeting.TargetType, QPAnnouncementTargeting.TARGET_TYPE_ATTENDEE_GROUP,
					QPAnnouncementTargeting.TargetId, id));
		}
		if (!TextUtils.isEmpty(attendeeCategory)) {
			targets.add(String.format("(%s = '%s' AND %s = '%s')", QPAnnouncementTargeting.TargetType,
					QPAnnouncementTargeting.TARGET_TYPE_ATTENDEE_CATEGORY, QPAnnouncementTargeting.TargetId,
					QPDatabaseQuery.escape(attendeeCategory)));
		}
		// With neither value given nothing can match, so an empty list returns without running a
		// query.
		if (targets.isEmpty()) {
			return new ArrayList<String>();
		}
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect(QPAnnouncementTargeting.AnnouncementId)
			.addDistinct()
			.setFrom(QPAnnouncementTargeting.TABLE_NAME)
			.setWhereClause(QPAnnouncementTargeting.QmActive, "1")
			.setWhere(TextUtils.join(" OR ", targets))
			.execute();
		return readIds(cursor);
	}

	private ArrayList<String> readIds(Cursor cursor) {
		ArrayList<String> ids = new ArrayList<String>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Null ids are skipped, so the list holds only non-null strings; a null cursor
					// yields an empty list.
					if (!cursor.isNull(0)) {
						ids.add(cursor.getString(0));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return ids;
	}
}
