/*
 * Shows one tweet as a card in the activity feed. The constructor stores the tweet and derives the
 * card's priority from its display time. bindContents fills the author name, text, handle and
 * profile image, and keeps the view references. styleContents then styles those same references,
 * so it works only after bindContents has set them. A click opens the Twitter component's detail
 * screen with the tweet attached, or only logs a warning when the event has no such component.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

import twitter4j.Status;

public class TwitterFeedItem extends FeedItem {

    protected ImageView mTwitterImage;
    protected TextView mTwitterTitle;
    protected TextView mTwitterDescription;
    private TextView mTwitterUserHandle;
    /**
     * Null only when the protected constructor is used; every path that reads it (time, date,
     * bind, click) assumes a tweet was supplied.
     */
    private Status mTwitter = null;

    public TwitterFeedItem(QPQuickEvent qpSnapEvent, twitter4j.Status tweet, boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
        // Assigned before setPriority so that anything reached from the priority calculation sees
        // the tweet rather than null.
        mTwitter = tweet;
        setPriority(calculatePriorityBasedOnDisplayTime());
    }

    /**
     * Leaves the tweet null and sets no priority, so a subclass must override every method that
     * reads the tweet and set its own priority.
     */
    protected TwitterFeedItem(QPQuickEvent qpSnapEvent, boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
    }

    @Override
    protected void showCurrentView(View view) {
        TextUtility.setViewVisibility((LinearLayout) view.findViewById(R.id.cardItemTwitter), View.VISIBLE);
    }

    @Override
    protected String getTimeDisplayValue() {
        // 24-hour time with seconds taken from the tweet's creation instant, for example 14:05:09.
        String tweetTime = DateTimeExtensions.formatTime(mTwitter.getCreatedAt(), "HH:mm:ss");
        return tweetTime;
    }

    @Override
    protected String getDateDisplayValue() {
        String tweetTime = DateTimeExtensions.formatTime(mTwitter.getCreatedAt(), "yyyy-MM-dd");
        return tweetTime;
    }

    @Override
    protected void bindContents(View view) {

        // References are looked up again on every bind, so the fields always point into the most
        // recently bound view.
        mTwitterImage = (ImageView) view.findViewById(R.id.tweetRowImage);
        mTwitterTitle = (TextView) view.findViewById(R.id.tweetRowTitle);
        mTwitterDescription = (TextView) view.findViewById(R.id.tweetRowDescription);
        mTwitterUserHandle = (TextView) view.findViewById(R.id.tweetRowUserHandle);

        String authorName = mTwitter.getUser().getName();
        String imageUrl = mTwitter.getUser().getBiggerProfileImageURL();
        String twitterContent = mTwitter.getText();
        // The screen name is stored without the at sign, so it is prefixed here: a screen name of
        // napa displays as @napa.
        String userHandle = "@" + mTwitter.getUser().getScreenName();

        TextUtility.setText(mTwitterTitle, authorName);
        TextUtility.setText(mTwitterDescription, twitterContent);
        TextUtility.setText(mTwitterUserHandle, userHandle);

        // The placeholder drawable is shown while the profile image loads.
        QPic.with(view.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.image_attendee_default)
                .into(mTwitterImage);
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(mTwitterTitle, styleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mTwitterTitle, styleSheet.getCardTitleTextSize());
        TextUtility.setTextTypeFace(mTwitterTitle, styleSheet.getSansSerifLightTypeface());

        TextUtility.setTextColor(mTwitterUserHandle, styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mTwitterUserHandle, styleSheet.getCardThirdTextSize());
        // The handle uses the platform's normal default typeface, while the title and description
        // use the style sheet's light sans-serif typeface.
        TextUtility.setTextTypeFace(mTwitterUserHandle, Typeface.defaultFromStyle(Typeface.NORMAL));

        TextUtility.setTextColor(mTwitterDescription, styleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mTwitterDescription, styleSheet.getCardSecondaryTextSize());
        TextUtility.setTextTypeFace(mTwitterDescription, styleSheet.getSansSerifLightTypeface());
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Twitter;
    }

    @Override
    public void onItemClick(Context context) {
        // The component is looked up by its registered name; a null result means the event has no
        // Twitter module.
        QPComponent qpTwitterComponent = mQPQuickEvent.getQPComponentsByName().get(QPTwitterComponent.getComponentName());
        if (qpTwitterComponent != null) {
            Bundle bundle = new Bundle();
            // The full Status object is passed to the detail screen as a serializable extra under
            // the key tweetObj.
            bundle.putSerializable("tweetObj", mTwitter);
            Intent intent = qpTwitterComponent.getDetailIntent(context, null);
            intent.putExtras(bundle);
            // Required because the given context may not be an Activity, and starting an activity
            // from a non-Activity context needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            QL.with(this).w("Twitter component could not be found in the QuickEvent.");
        }
    }

    @Override
    public void cleanupFeedItem() {

    }
}
