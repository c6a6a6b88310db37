package com.dralatix.conference.activityfeed.dao;

import com.dralatix.conference.activityfeed.view.BlankFeedItem;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The blank card at the top of the feed (sized to show the event's background image).
 */
public class BlankDataSource extends DataSource {

	public BlankDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		super(qpQuickEvent, isTransparencyOn);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		items.add(new BlankFeedItem(mQPQuickEvent, mIsTransparencyOn));
		return items;
	}
}
