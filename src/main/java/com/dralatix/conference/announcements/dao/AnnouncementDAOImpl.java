/*
 * Reads announcements for the QPAnnouncement model from the ConferenceDB database. The init
 * overloads build models bound to the DB context. Both queries start from active, published rows
 * and sort by scheduled date, then time, newest first, and then by sort order.
 * getCurrentAnnouncements also keeps only rows scheduled at or before now. When any targetings
 * exist, it keeps untargeted announcements plus those targeted at the user's attendee id or
 * category, which getAttendeeCategory looks up in the attendee table or takes from the user
 * manager.
 */
package com.dralatix.conference.announcements.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.announcements.model.QPAnnouncement;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnnouncementDAOImpl extends AnnouncementDAO {

	private QPUserManagerInterface mQPUserManager;

	public AnnouncementDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor, QPUserManagerInterface qpUserManager) {
		super(qpContext, localeAccessor);
		this.mQPUserManager = qpUserManager;
	}

	@Override
	public QPAnnouncement init() {
		return new QPAnnouncement(getDbContext());
	}

	@Override
	public QPAnnouncement init(Cursor cursor) {
		return new QPAnnouncement(getDbContext(), cursor);
	}

	@Override
	public QPAnnouncement init(Cursor cursor, int offset) {
		return new QPAnnouncement(getDbContext(), cursor, offset);
	}

	@Override
	public QPAnnouncement init(String announcementId) {
		return new QPAnnouncement(getDbContext(), announcementId);
	}

	@Override
	public QPAnnouncement init(long _id) {
		return new QPAnnouncement(getDbContext(), _id);
	}

	private QPDatabaseQuery getAnnouncementsQuery() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPAnnouncement.TABLE_NAME)
			.setWhereClause(QPAnnouncement.QmActive, "1")
			.setWhereClause(QPAnnouncement.Publish, "1");
	}

	@Override
	public Cursor getListingData() {
		return getAnnouncementsQuery()
			.setOrderBy(QPAnnouncement.ScheduledDate + " DESC", QPAnnouncement.ScheduledTime + " DESC", QPAnnouncement.SortOrder)
			.execute();
	}

	@Override
	public Cursor getCurrentAnnouncements(AttendeeDAO attendeeDAO, AnnouncementTargetingsDAO announcementTargetingsDAO) {
		// Now is formatted in the device's time zone with Locale.US so the digits are ASCII. The
		// SQL compares it to the stored date and time as text, which orders correctly only because
		// both sides use this fixed-width layout.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// Date and time are joined with a space. A null time counts as midnight. A null date
		// leaves a string starting with a space, which sorts before any digit, so such a row
		// always passes the cutoff.
		QPDatabaseQuery query = getAnnouncementsQuery()
			.setWhere(String.format("ifnull(%s, '') || ' ' || ifnull(%s, '00:00:00') <= '%s'",
					QPAnnouncement.ScheduledDate, QPAnnouncement.ScheduledTime, now));

		if (announcementTargetingsDAO != null) {
			// If nothing is targeted at all, no targeting condition is added and every current
			// announcement is kept.
			ArrayList<String> targetedIds = announcementTargetingsDAO.getTargetedAnnouncementIds();
			if (!targetedIds.isEmpty()) {
				// Without a user manager the attendee id is null. The null id and category are
				// still passed on, and the targeting DAO decides what they match.
				String attendeeId = mQPUserManager != null ? mQPUserManager.getUserAttendeeId() : null;
				String category = getAttendeeCategory(attendeeDAO, attendeeId);
				ArrayList<String> userIds = announcementTargetingsDAO.getAnnouncementIdsTargetedAt(attendeeId, category);
				// Example: with targeted ids A and B and only B aimed at the user, the condition
				// reads "not in (A, B) or in (B)". This keeps every untargeted announcement plus B
				// and hides A.
				String condition = String.format("%s NOT IN (%s)", QPAnnouncement.AnnouncementId, toSqlList(targetedIds));
				if (!userIds.isEmpty()) {
					condition += String.format(" OR %s IN (%s)", QPAnnouncement.AnnouncementId, toSqlList(userIds));
				}
				query.setWhere(condition);
			}
		}

		return query
			.setOrderBy(QPAnnouncement.ScheduledDate + " DESC", QPAnnouncement.ScheduledTime + " DESC", QPAnnouncement.SortOrder)
			.execute();
	}

	/**
	 * The category of the attendee (from the Attendees table, else the one kept for the user), or null.
	 */
	private String getAttendeeCategory(AttendeeDAO attendeeDAO, String attendeeId) {
		// Looks up the category in the attendee row first, then falls back to the user manager's
		// category.
		String category = null;
		if (attendeeDAO != null && !TextUtils.isEmpty(attendeeId)) {
			QPAttendee attendee = attendeeDAO.getAttendeeFrom(QPAttendee.AttendeeId, attendeeId);
			if (attendee != null && attendee.exists()) {
				category = attendee.getString(QPAttendee.Category);
			}
			if (attendee != null) {
				// invalidate is called on every non-null attendee returned, whether or not it
				// exists.
				attendee.invalidate();
			}
		}
		// The user manager's category is used only when the table gave none and there is an
		// attendee id; with no id the result stays null.
		if (TextUtils.isEmpty(category) && mQPUserManager != null && !TextUtils.isEmpty(attendeeId)) {
			category = mQPUserManager.getUserCategory();
		}
		return category;
	}

	private static String toSqlList(ArrayList<String> values) {
		StringBuilder list = new StringBuilder();
		for (String value : values) {
			if (list.length() > 0) {
				list.append(", ");
			}
			// Each value is escaped with QPDatabaseQuery.escape and single-quoted, so a and b
			// become 'a', 'b'. An empty list would give an empty string, which the caller avoids
			// by checking isEmpty first.
			list.append('\'').append(QPDatabaseQuery.escape(value)).append('\'');
		}
		return list.toString();
	}
}
