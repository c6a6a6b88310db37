package com.dralatix.conference.announcementtargetings.dao;

import com.dralatix.conference.announcementtargetings.model.QPAnnouncementTargeting;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public abstract class AnnouncementTargetingsDAO extends QPBaseDAO<QPAnnouncementTargeting> {

	public AnnouncementTargetingsDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The ids of the announcements with at least one active targeting (shown only to the attendees targeted).
	 */
	public abstract ArrayList<String> getTargetedAnnouncementIds();

	/**
	 * The ids of the announcements targeted at the attendee: by attendee id, by one of the attendee's groups
	 * or by the attendee's category (either may be empty).
	 */
	public abstract ArrayList<String> getAnnouncementIdsTargetedAt(String attendeeId, String attendeeCategory);
}
