/*
 * Gives the feed a single ArrowFeedItem card built from the event and the transparency flag. The
 * base DataSource calls loadFeedItems on the first getFeedItems and keeps the card until
 * updateDataSource or cleanup.
 */
package com.dralatix.conference.activityfeed.dao;

import com.dralatix.conference.activityfeed.view.ArrowFeedItem;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The animated arrow card inviting the user to scroll the feed.
 */
public class ArrowDataSource extends DataSource {

	public ArrowDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		super(qpQuickEvent, isTransparencyOn);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		// The aggregator's lookup by component type returns the first source with a matching type,
		// so this value is how the arrow source is found.
		return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		items.add(new ArrowFeedItem(mQPQuickEvent, mIsTransparencyOn));
		return items;
	}
}
