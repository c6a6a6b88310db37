/*
 * Builds the Twitter cards of the feed from the Twitter component found in the event by name.
 * Without that component the list is empty. When the user is not logged in the list holds one
 * login card, and otherwise it holds one TwitterFeedItem per tweet the component returns. A
 * TwitterException while fetching is logged and leaves the list empty.
 */
package com.dralatix.conference.activityfeed.dao;

import android.content.Context;

import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.activityfeed.view.TwitterFeedItem;
import com.dralatix.conference.activityfeed.view.TwitterLoginFeedItem;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * The tweet cards of the activity feed: the latest tweets of the event's hashtag once the user has signed in
 * to Twitter, else one card inviting the user to sign in.
 */
public class TwitterDataSource extends DataSource {

	/**
	 * Only the login card takes a Context; the tweet cards are built without one.
	 */
	private Context mContext;

	public TwitterDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn, Context context) {
		super(qpQuickEvent, isTransparencyOn);
		mContext = context;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Twitter;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		// The cast expects the component registered under this name to be a QPTwitterComponent. A
		// ClassCastException here is a RuntimeException, which DataSource.getFeedItems catches,
		// logs and turns into an empty card list.
		QPTwitterComponent twitterComponent = (QPTwitterComponent) mQPQuickEvent.getQPComponentsByName()
				.get(QPTwitterComponent.getComponentName());
		if (twitterComponent == null) {
			QL.with(this).w("Twitter component could not be found in the QuickEvent.");
			return items;
		}
		if (!twitterComponent.isLoggedIn()) {
			items.add(new TwitterLoginFeedItem(mContext, mQPQuickEvent, mIsTransparencyOn));
			return items;
		}
		try {
			// Asks for the component's default number of tweets. A null result gives no cards
			// rather than an error.
			List<Status> tweets = twitterComponent.getTweets(QPTwitterComponent.DEFAULT_NUMBER_OF_TWEETS);
			if (tweets != null) {
				for (Status tweet : tweets) {
					items.add(new TwitterFeedItem(mQPQuickEvent, tweet, mIsTransparencyOn));
				}
			}
		} catch (TwitterException e) {
			QL.with(this).w("Unable to load the tweets: " + e.getMessage());
		}
		return items;
	}
}
