/*
 * Defines a spacer feed item that shows only the blank card. Its height comes from the adapter's
 * sizing helper when one is set. Like the other layout-only items, it replaces FeedItem's
 * updateView and leaves the abstract hooks empty. Its priority is Long.MAX_VALUE, the highest
 * possible, so FeedItemComparator places it first.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.TextUtility;

public class BlankFeedItem extends FeedItem {

    /**
     * Stays null until setBlankFeedItemSizingHelper is called. While it is null, updateView leaves
     * the blank card's height unchanged.
     */
    private FeedItemAdapter.BlankFeedItemSizingHelper mBlankFeedItemSizingHelper = null;

	public BlankFeedItem(QPQuickEvent qpSnapEvent, boolean isTransparencyOn) {
		super(qpSnapEvent, isTransparencyOn);
        setPriority(Long.MAX_VALUE);
	}

	@Override
	protected void showCurrentView(View view) {
		
	}

	@Override
	protected String getTimeDisplayValue() {
		return null;
	}

	@Override
	protected String getDateDisplayValue() {
		return null;
	}

	@Override
	protected void bindContents(View view) {
		
	}

	@Override
	protected void styleContents() {
		
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
	}

	@Override
	public void onItemClick(Context context) {
		
	}

	@Override
	public void updateView(View view) {
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
        ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);

		// Hides the other card kinds that a recycled row may still show, before the blank card is
		// made visible.
		TextUtility.setViewVisibility(View.GONE, logoCardView, cardItemView, arrowCardView);
		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);

        // Without a helper, the height is whatever the view already had, which may be from an
        // earlier use of a recycled row.
        if(mBlankFeedItemSizingHelper != null) {
            blankCardView.setHeight(mBlankFeedItemSizingHelper.getBlankFeedItemHeight());
        }
		TextUtility.setViewVisibility(blankCardView, View.VISIBLE);
	}

    @Override
	public void cleanupFeedItem() {
	}

    public void setBlankFeedItemSizingHelper(FeedItemAdapter.BlankFeedItemSizingHelper blankFeedItemSizingHelper) {
        mBlankFeedItemSizingHelper = blankFeedItemSizingHelper;
    }
}
