package com.dralatix.conference.announcements.dao;

import android.database.Cursor;

import com.dralatix.conference.announcements.model.QPAnnouncement;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class AnnouncementDAO extends QPBaseDAO<QPAnnouncement> {

	public AnnouncementDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The published announcements whose scheduled date and time have come, meant for everyone or targeted at
	 * the user, newest first.
	 */
	public abstract Cursor getCurrentAnnouncements(AttendeeDAO attendeeDAO, AnnouncementTargetingsDAO announcementTargetingsDAO);
}
