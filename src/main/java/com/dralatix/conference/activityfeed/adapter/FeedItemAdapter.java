package com.dralatix.conference.activityfeed.adapter;

import android.content.Context;
import android.view.View;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.activityfeed.view.BlankFeedItem;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The cards of the activity feed: each row is drawn by its {@link FeedItem}. Keeps the views of the first
 * three rows so that the feed can size its blank card to the screen.
 */
public class FeedItemAdapter extends QMArrayAdapter<FeedItem> {

	/**
	 * Gives the height of the blank card at the top of the feed.
	 */
	public interface BlankFeedItemSizingHelper {
		int getBlankFeedItemHeight();
	}

	private static final int TRACKED_VIEWS = 3;

	private final BlankFeedItemSizingHelper mBlankFeedItemSizingHelper;
	private final View[] mFirstItemViews = new View[TRACKED_VIEWS];

	public FeedItemAdapter(Context context, QPQuickEvent qpQuickEvent, int rowResourceId, ArrayList<FeedItem> list,
			BlankFeedItemSizingHelper blankFeedItemSizingHelper) {
		super(context, qpQuickEvent, rowResourceId, list);
		mBlankFeedItemSizingHelper = blankFeedItemSizingHelper;
	}

	@Override
	protected void bindViews(View view, int position) {
		// a recycled view no longer shows the row it was kept for
		for (int i = 0; i < TRACKED_VIEWS; i++) {
			if (mFirstItemViews[i] == view && i != position) {
				mFirstItemViews[i] = null;
			}
		}
		if (position < TRACKED_VIEWS) {
			mFirstItemViews[position] = view;
		}

		FeedItem feedItem = (FeedItem) qList.get(position);
		if (feedItem instanceof BlankFeedItem) {
			((BlankFeedItem) feedItem).setBlankFeedItemSizingHelper(mBlankFeedItemSizingHelper);
		}
		feedItem.updateView(view);
	}

	public View getFirstItemView() {
		return mFirstItemViews[0];
	}

	public View getSecondItemView() {
		return mFirstItemViews[1];
	}

	public View getThirdItemView() {
		return mFirstItemViews[2];
	}
}
