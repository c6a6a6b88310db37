/*
 * Defines a feed item that shows an animated up-arrow card, tinted with the event's bar tint
 * color. It replaces FeedItem's updateView entirely, so the base class's hide, show, icon and time
 * steps never run. The abstract hooks are empty stubs. Its fixed priority is Long.MAX_VALUE -
 * 1000, so under FeedItemComparator it sorts after BlankFeedItem and before LogoFeedItem.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

public class ArrowFeedItem extends FeedItem {

	public ArrowFeedItem(QPQuickEvent qpSnapEvent, boolean isTransparencyOn) {
		super(qpSnapEvent, isTransparencyOn);
        // With priorities Long.MAX_VALUE (blank), Long.MAX_VALUE - 1000 (arrow) and Long.MAX_VALUE
        // - 2000 (logo), the descending sort gives blank, arrow, logo, then the time-based items.
        setPriority(Long.MAX_VALUE - 1000L);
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
		return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
	}

	@Override
	public void onItemClick(Context context) {
		
	}

	@Override
	public void updateView(View view) {
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);

		// Hides the regular card, the blank card and the logo card, because a recycled row may
		// still be showing one of them.
		TextUtility.setViewVisibility(View.GONE, cardItemView, blankCardView, logoCardView);
		ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);
		TextUtility.setViewVisibility(arrowCardView, View.VISIBLE);
		// The cast below relies on this resource being a frame animation. Tinting happens before
		// the drawable becomes the background.
		Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.activity_feed_up_arrow_animation);
		BitmapDrawableUtility.styleDrawable(drawable, mQPQuickEvent.getStyleSheet().getBarTintColor());
		arrowCardView.setBackgroundDrawable(drawable);

		// Get the background, which has been compiled to an AnimationDrawable object.
		AnimationDrawable frameArrowAnimation = (AnimationDrawable) arrowCardView.getBackground();

		// Start the animation.
		frameArrowAnimation.start();
	}

	@Override
	public void cleanupFeedItem() {
	}



}
