/*
 * Defines a feed item that shows the event's main logo card. It finds the image_main_logo drawable
 * through DrawableUtility and places it in the card's image view. Like the other layout-only
 * items, it replaces FeedItem's updateView and leaves the abstract hooks empty. Its priority is
 * Long.MAX_VALUE - 2000, which puts it after the blank and arrow items in the descending sort.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

public class LogoFeedItem extends FeedItem {
    public LogoFeedItem(QPQuickEvent qpSnapEvent, boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
        setPriority(Long.MAX_VALUE - 2000L);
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
		return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
	}

	@Override
	public void onItemClick(Context context) {
		
	}

	@Override
	public void updateView(View view) {
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
        TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
        ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);
		// Hides the regular, blank and arrow cards that a recycled row may still show, before the
		// logo card is made visible.
		TextUtility.setViewVisibility(View.GONE, cardItemView, blankCardView, arrowCardView);
		LinearLayout logoCardView =  (LinearLayout) view.findViewById(R.id.logo_card);
		TextUtility.setViewVisibility(logoCardView, View.VISIBLE);

        ImageView logoCardImage = (ImageView) view.findViewById(R.id.logo_card_item);
        Drawable mainLogoDrawable = retrieveLogoDrawable(view.getContext());
        // When no drawable is found, the image view keeps whatever image it already had.
        if(mainLogoDrawable != null){
            logoCardImage.setImageDrawable(mainLogoDrawable);
        }
	}

    /**
     * Looks the drawable up by the name image_main_logo in the context of this item's event.
     */
    public Drawable retrieveLogoDrawable(Context context) {
        return DrawableUtility.getDrawable(context, "image_main_logo", mQPQuickEvent);
    }

    @Override
	public void cleanupFeedItem() {
	}

}
