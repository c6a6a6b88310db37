/*
 * Turns the current announcements into feed cards. It looks up the announcements and attendees
 * components in the event. It passes the attendee DAO and the targeting DAO to
 * getCurrentAnnouncements, and wraps each model that convertToList builds from the cursor in an
 * AnnouncementsFeedItem. Without an announcements component it logs a warning and gives no cards.
 */
package com.dralatix.conference.announcements.dao;

import android.database.Cursor;

import com.dralatix.conference.activityfeed.dao.DataSource;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.announcements.QPAnnouncementsComponent;
import com.dralatix.conference.announcements.model.QPAnnouncement;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The announcement cards of the activity feed: one for each announcement meant for the user whose scheduled
 * time has come.
 */
public class AnnouncementsDataSource extends DataSource {

	public AnnouncementsDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		super(qpQuickEvent, isTransparencyOn);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Announcements;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		QPAnnouncementsComponent announcementsComponent = (QPAnnouncementsComponent) mQPQuickEvent.getQPComponentsByName()
				.get(QPAnnouncementsComponent.getComponentName());
		if (announcementsComponent == null) {
			QL.with(this).w("Announcements component could not be found in the QuickEvent.");
			return items;
		}
		QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) mQPQuickEvent.getQPComponentsByName()
				.get(QPAttendeesComponent.getComponentName());
		// A missing attendees component is allowed. The DAO then gets a null AttendeeDAO, and
		// getAttendeeCategory falls back to the user manager's category.
		AttendeeDAO attendeeDAO = attendeesComponent != null ? attendeesComponent.getQPAttendeeDAO() : null;
		AnnouncementDAO announcementDAO = announcementsComponent.getAnnouncementDAO();

		Cursor cursor = announcementDAO.getCurrentAnnouncements(attendeeDAO, announcementsComponent.getAnnouncementTargetingsDAO());
		if (cursor != null) {
			for (QPAnnouncement announcement : announcementDAO.convertToList(cursor)) {
				items.add(new AnnouncementsFeedItem(mQPQuickEvent, announcement, mIsTransparencyOn));
			}
			// The cursor is closed only after convertToList has read all of its rows.
			cursor.close();
		}
		return items;
	}
}
