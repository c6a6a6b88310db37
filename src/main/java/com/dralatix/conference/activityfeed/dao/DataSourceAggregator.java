package com.dralatix.conference.activityfeed.dao;

import com.dralatix.conference.activityfeed.view.FeedItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Merges the cards of the activity feed's data sources, newest (highest priority) first, and hands them
 * out a page at a time: {@link #getCurrentItems()} gives the next page, {@link #incrementItems(ArrayList)}
 * counts a page as shown, {@link #updateDataSources()} starts again from the top with fresh data.
 */
public class DataSourceAggregator {

	public static final int ITEMS_PER_PAGE = 10;

	private final ArrayList<DataSource> mDataSources = new ArrayList<DataSource>();
	private int mItemsShown = 0;

	public synchronized boolean isEmpty() {
		return mDataSources.isEmpty();
	}

	public synchronized void addDataSource(DataSource dataSource) {
		if (dataSource != null) {
			mDataSources.add(dataSource);
		}
	}

	/**
	 * The data source giving cards of this type, or null when there is none.
	 */
	public synchronized DataSource getDataSourceByComponentType(DataSourceFeedItemLink.ComponentType componentType) {
		for (DataSource dataSource : mDataSources) {
			if (dataSource.getComponentType() == componentType) {
				return dataSource;
			}
		}
		return null;
	}

	/**
	 * All the cards of the enabled data sources, by descending priority.
	 */
	private ArrayList<FeedItem> getAllItems() {
		ArrayList<FeedItem> allItems = new ArrayList<FeedItem>();
		for (DataSource dataSource : mDataSources) {
			if (dataSource.isEnabled()) {
				allItems.addAll(dataSource.getFeedItems());
			}
		}
		Collections.sort(allItems, new FeedItem.FeedItemComparator());
		return allItems;
	}

	/**
	 * The next page of cards after the ones shown already (empty when all were shown).
	 */
	public synchronized ArrayList<FeedItem> getCurrentItems() {
		ArrayList<FeedItem> allItems = getAllItems();
		ArrayList<FeedItem> page = new ArrayList<FeedItem>();
		int start = Math.min(mItemsShown, allItems.size());
		int end = Math.min(start + ITEMS_PER_PAGE, allItems.size());
		page.addAll(allItems.subList(start, end));
		return page;
	}

	/**
	 * Counts the cards given as shown.
	 */
	public synchronized void incrementItems(ArrayList<FeedItem> items) {
		if (items != null) {
			mItemsShown += items.size();
		}
	}

	/**
	 * Has every data source read its cards again and starts again from the first page.
	 */
	public synchronized void updateDataSources() {
		for (DataSource dataSource : mDataSources) {
			dataSource.updateDataSource();
		}
		mItemsShown = 0;
	}

	/**
	 * Releases the cards of every data source.
	 */
	public synchronized void cleanupDataSources() {
		for (DataSource dataSource : mDataSources) {
			dataSource.cleanup();
		}
		mItemsShown = 0;
	}
}
