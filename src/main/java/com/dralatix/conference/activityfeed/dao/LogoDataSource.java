/*
 * Gives the feed a single LogoFeedItem card built from the event and the transparency flag. The
 * base DataSource loads it on the first getFeedItems call and keeps it until updateDataSource or
 * cleanup releases it.
 */
package com.dralatix.conference.activityfeed.dao;

import com.dralatix.conference.activityfeed.view.LogoFeedItem;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The card showing the event's main logo.
 */
public class LogoDataSource extends DataSource {

	public LogoDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		super(qpQuickEvent, isTransparencyOn);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		// Each load makes a new card, so after a refresh the feed holds a fresh object rather than
		// the released one.
		items.add(new LogoFeedItem(mQPQuickEvent, mIsTransparencyOn));
		return items;
	}
}
