/*
 * Fills the activity feed with one PopularEventsFeedItem for each session returned by the events
 * DAO's what's-on query, looking the rest of today ahead. loadFeedItems finds the events component
 * by name in the quick event's component map, takes its DAO, turns the cursor into a list of
 * events and then closes the cursor.
 */
package com.dralatix.conference.events.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityfeed.dao.DataSource;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The "What's On" cards of the activity feed: one for each session on now or starting later today.
 */
public class PopularEventsDataSource extends DataSource {

	/** Minutes ahead to look for sessions: the rest of the day. */
	private static final int MINUTES_AHEAD = 24 * 60;

	public PopularEventsDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		super(qpQuickEvent, isTransparencyOn);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Events;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		QPEventsComponent eventsComponent = (QPEventsComponent) mQPQuickEvent.getQPComponentsByName()
				.get(QPEventsComponent.getComponentName());
		// If the events component or the speakers component is not registered, a warning is logged
		// and an empty list is returned, so the feed shows no What's On cards.
		if (eventsComponent == null || mQPQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName()) == null) {
			QL.with(this).w("Events and Speakers components are needed for the What's On cards.");
			return items;
		}
		EventDAO eventDAO = eventsComponent.getEventDAO();
		Cursor cursor = eventDAO.getEventsWhatsOnNow(MINUTES_AHEAD);
		if (cursor != null) {
			// convertToList reads every row before the cursor is closed below.
			for (QPEvent event : eventDAO.convertToList(cursor)) {
				items.add(new PopularEventsFeedItem(mQPQuickEvent, event, mIsTransparencyOn));
			}
			cursor.close();
		}
		return items;
	}
}
