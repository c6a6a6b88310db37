/*
 * Defines the base for activity-feed cards that draw into one shared row layout, which holds
 * several card panels. updateView is a fixed sequence: hide every panel, let the subclass show its
 * own, set the type icon and relative time, then bind and style the content. Subclasses supply
 * those steps through the abstract hooks. A long priority drives the descending order used by
 * FeedItemComparator.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class FeedItem {
	protected QPQuickEvent mQPQuickEvent;
	protected QPStyleSheet styleSheet;
    protected boolean mIsTransparencyOn;

    /**
     * Defaults to 0 unless a subclass or caller sets it. Higher values sort earlier.
     */
    private long mPriority;

	public FeedItem(QPQuickEvent qpSnapEvent, boolean isTransparencyOn ){
		this.mQPQuickEvent = qpSnapEvent;
		this.styleSheet = mQPQuickEvent.getStyleSheet();
        this.mIsTransparencyOn = isTransparencyOn;
	}

	/**
	 * The order matters: panels must be hidden before showCurrentView reveals the subclass's own
	 * panel, or stale panels from a recycled row would stay visible.
	 */
	public void updateView(View view){
		hideAllCardItems(view);
		showCurrentView(view);
		setCardIdentifierImage(view, getCardIdentifierImage());
		setCardDisplayTime(view, getTimeDisplayValue(), getDateDisplayValue());
		bindContents(view);
		styleContents();
	}

    public long getPriority() {
        return mPriority;
    }

    public void setPriority(long priority) {
        mPriority = priority;
    }

	private int getCardIdentifierImage(){
        return getComponentType().getIconResourceId();
	}
	
	/**
	 * Despite the name, it first makes card_item visible. It then hides the four type panels and
	 * the blank, logo and arrow cards, leaving only the card frame for showCurrentView to fill.
	 */
	protected void hideAllCardItems(View view) {
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
		TextUtility.setViewVisibility(cardItemView, View.VISIBLE);
		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);
        ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);
		LinearLayout cardItemAnnouncement = (LinearLayout) view.findViewById(R.id.cardItemAnnouncement);
		LinearLayout cardItemPopEvents = (LinearLayout) view.findViewById(R.id.cardItemPopEvents);
		LinearLayout cardItemTwitter = (LinearLayout) view.findViewById(R.id.cardItemTwitter);
		LinearLayout cardItemGallery = (LinearLayout) view.findViewById(R.id.cardItemGallery);
		TextUtility.setViewVisibility(View.GONE, cardItemAnnouncement, cardItemPopEvents, cardItemTwitter, cardItemGallery, blankCardView, logoCardView, arrowCardView);
	}
	
	/**
	 * Parses the time string with the H:mm:ss pattern together with the date string into a Unix
	 * timestamp, then formats it as a relative display value using the MMM d date pattern.
	 */
	protected void setCardDisplayTime(View view, String timeValue, String dateValue){
		String displayTime = DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(DateTimeExtensions.convertToUnixTimestamp(timeValue, dateValue, "H:mm:ss"), "MMM d");
        TextView cardDisplayTime = (TextView)view.findViewById(R.id.cardDisplayTime);
        TextUtility.setText(cardDisplayTime, displayTime);
        TextUtility.setTextColor(cardDisplayTime, styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(cardDisplayTime, styleSheet.getCardTimeTextSize());
		cardDisplayTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
    private void setCardIdentifierImage(View view, int image){
        ImageView cardIdentifierImage = (ImageView) view.findViewById(R.id.cardIdentifierImage);
        cardIdentifierImage.setImageResource(image);
    }

    protected abstract void showCurrentView(View view);
    protected abstract  String getTimeDisplayValue();
    protected abstract  String getDateDisplayValue();
    protected abstract  void bindContents(View view);
    protected abstract  void styleContents();
    public abstract void cleanupFeedItem();
    public abstract DataSourceFeedItemLink.ComponentType getComponentType();
    public abstract  void onItemClick(Context context);

    /**
     * Returns the same timestamp that setCardDisplayTime shows, so items given this as their
     * priority sort newest first.
     */
    protected long calculatePriorityBasedOnDisplayTime(){
        return DateTimeExtensions.convertToUnixTimestamp(getTimeDisplayValue(),
                getDateDisplayValue(), "H:mm:ss");
    }

    public static class FeedItemComparator implements Comparator<FeedItem>{
        // sort feed items by descending priority.
        @Override
        public int compare(FeedItem lhs, FeedItem rhs) {
            // For example, priorities 5 and 10 give 1, so the item with 10 comes first. Equal
            // priorities give 0.
            int returnValue = 0;
            if (lhs.getPriority() < rhs.getPriority()) {
                returnValue = 1;
            } else if (lhs.getPriority() > rhs.getPriority()) {
                returnValue = -1;
            }
            return returnValue;
        }
    }

    /**
     * Calls each item's cleanupFeedItem hook in list order.
     */
    public static void cleanupFeedItemList(ArrayList<FeedItem> feedItems){
        for(FeedItem feedItem : feedItems) feedItem.cleanupFeedItem();
    }

    public QPStyleSheet getStyleSheet(){
        return this.styleSheet;
    }


}
