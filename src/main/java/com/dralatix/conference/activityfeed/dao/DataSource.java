package com.dralatix.conference.activityfeed.dao;

import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * A source of activity feed cards (announcements, sessions, tweets, photos, the blank and arrow cards...).
 * It loads its cards once (on the loader's thread) and keeps them until {@link #updateDataSource()}; while it
 * is disabled it gives none.
 */
public abstract class DataSource {

	protected QPQuickEvent mQPQuickEvent;
	protected boolean mIsTransparencyOn;
	private boolean mEnabled = true;
	private ArrayList<FeedItem> mFeedItems = null;

	public DataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		mQPQuickEvent = qpQuickEvent;
		mIsTransparencyOn = isTransparencyOn != null && isTransparencyOn.booleanValue();
	}

	/**
	 * The type of the cards this source gives.
	 */
	public abstract DataSourceFeedItemLink.ComponentType getComponentType();

	/**
	 * Reads this source's cards (from the database, the network...). Called off the main thread.
	 */
	protected abstract ArrayList<FeedItem> loadFeedItems();

	public synchronized boolean isEnabled() {
		return mEnabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * The cards of this source (loaded the first time), or an empty list while the source is disabled.
	 */
	public synchronized ArrayList<FeedItem> getFeedItems() {
		if (!mEnabled) {
			return new ArrayList<FeedItem>();
		}
		if (mFeedItems == null) {
			try {
				mFeedItems = loadFeedItems();
			} catch (RuntimeException e) {
				QL.with(this).e("Unable to load the " + getComponentType().name() + " cards: " + e.getMessage());
				mFeedItems = null;
			}
			if (mFeedItems == null) {
				mFeedItems = new ArrayList<FeedItem>();
			}
		}
		return mFeedItems;
	}

	/**
	 * Releases the cards loaded: the next {@link #getFeedItems()} reads them again.
	 */
	public synchronized void updateDataSource() {
		cleanup();
	}

	/**
	 * Releases the cards loaded.
	 */
	public synchronized void cleanup() {
		if (mFeedItems != null) {
			FeedItem.cleanupFeedItemList(mFeedItems);
			mFeedItems = null;
		}
	}
}
