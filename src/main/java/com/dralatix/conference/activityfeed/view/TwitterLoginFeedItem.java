/*
 * Placeholder feed card that asks the user to log in to Twitter instead of showing a tweet. It is
 * built without a tweet and overrides every method that would read one. Its time and date come
 * from the current clock, and its only visible text is the login prompt. A click opens the Twitter
 * component's login dialog.
 */
package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class TwitterLoginFeedItem extends TwitterFeedItem{

    private QPTwitterComponent mQPTwitterComponent;
    private Context mContext;

    public TwitterLoginFeedItem(Context context, QPQuickEvent qpSnapEvent, boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
        mContext = context;
        // Cast result is null if the event has no Twitter component, and onItemClick relies on
        // this field.
        mQPTwitterComponent = (QPTwitterComponent)(qpSnapEvent.getQPComponentsByName().get(QPTwitterComponent.getComponentName()));
        // Fixed priority close to Long.MAX_VALUE
        setPriority(Long.MAX_VALUE - 3000);
    }

    @Override
    protected String getTimeDisplayValue() {
        // Current milliseconds divided by 1000 gives whole seconds (5,000 ms becomes 5). The value
        // is computed on each call, so the card shows the moment it is rendered, as hours and
        // minutes only.
        String latestTime = DateTimeExtensions.formatTime(System.currentTimeMillis() / 1000, "HH:mm");
        return latestTime;
    }

    @Override
    protected String getDateDisplayValue() {
        String latestDate = DateTimeExtensions.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
        return latestDate;
    }

    @Override
    protected void bindContents(View view) {
        mTwitterImage = (ImageView) view.findViewById(R.id.tweetRowImage);
        mTwitterTitle = (TextView) view.findViewById(R.id.tweetRowTitle);
        mTwitterDescription = (TextView) view.findViewById(R.id.tweetRowDescription);
        // Only the title carries text here, and the user handle view is not looked up or set.
        TextUtility.setText(mTwitterTitle, L.getString(L.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY,mContext.getString(R.string.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY)));
        // The image and description are hidden so the card shows just the prompt.
        TextUtility.setViewVisibility(View.GONE, mTwitterImage, mTwitterDescription);
    }

    @Override
    public void onItemClick(Context context) {
        Bundle bundle = new Bundle();
        // The login request is sent with the return-to-previous flag set to false.
        bundle.putBoolean(QMBundleKeys.TWITTER_REQUEST_RETURN_TO_PREVIOUS, false);
        // Uses the context captured at construction, not the one passed to this method.
        mQPTwitterComponent.showLoginDialog(mContext,bundle);
    }

    @Override
    public void cleanupFeedItem() {
        //do nothing
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Twitter;
    }
}
