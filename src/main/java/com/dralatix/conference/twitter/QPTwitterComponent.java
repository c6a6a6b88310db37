package com.dralatix.conference.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.twitter.event.TwitterOnLoginEvent;
import com.dralatix.conference.twitter.event.TwitterOnLogoutEvent;
import com.dralatix.conference.twitter.view.TwitterListFragment;
import com.dralatix.conference.twitter.view.TwitterOAuthFragment;
import com.dralatix.conference.twitter.view.TwitterPostFragment;
import com.dralatix.conference.twitter.view.details.TwitterDetailFragmentActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The event's Twitter: the tweets of the event's hashtag, the user's Twitter sign in (OAuth in a web view), posting,
 * retweeting, favoriting and following. The component's fields: "consumerKey" and "consumerSecret" (the app's
 * Twitter keys), "hashtag" (what the feed searches for and a reply carries) and "callbackUrl" (where Twitter sends
 * the browser once the user has signed in). The user's access token is kept in the shared preferences.
 * The system property "dralatix.twitter.url" (a service laid out as https://api.twitter.com/) points twitter4j at another
 * Twitter service, e.g. the tests' stand-in; without it twitter4j's defaults stand.
 * Every call to Twitter runs off the main thread and answers through its callback (on that thread).
 */
public class QPTwitterComponent extends QPSingleViewComponent {

	public static final String FIELD_CONSUMER_KEY = "consumerKey";
	public static final String FIELD_CONSUMER_SECRET = "consumerSecret";
	public static final String FIELD_HASHTAG = "hashtag";
	public static final String FIELD_CALLBACK_URL = "callbackUrl";

	public static final String DEFAULT_CALLBACK_URL = "qptwitter://oauth";
	public static final String TWITTER_URL_PROPERTY = "dralatix.twitter.url";
	/** Bundle key of the text the post dialog opens with once the sign in is done. */
	public static final String TWITTER_POST_TEXT = "com.dralatix.bundle.TWITTER_POST_TEXT";
	/** Bundle key telling the main screen to open the sign in at once. */
	public static final String TWITTER_SHOW_LOGIN = "com.dralatix.bundle.TWITTER_SHOW_LOGIN";

	public static final int DEFAULT_NUMBER_OF_TWEETS = 50;
	public static final int MAX_TWEET_LENGTH = 140;

	private static final String PREFS_NAME = "QPTwitter_";
	private static final String PREF_ACCESS_TOKEN = "accessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
	private static final String PREF_SCREEN_NAME = "screenName";
	private static final String PREF_USER_ID = "userId";

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	private Context mContext;
	private Twitter mTwitter;
	private Twitter mLoginTwitter;

	public QPTwitterComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Twitter";
	}

	@Override
	public void setup(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public void tearDown() {
		mTwitter = null;
		mLoginTwitter = null;
	}

	/* Settings */

	public String getHashTag() {
		String hashTag = getFieldWithKey(FIELD_HASHTAG);
		return hashTag == null ? "" : hashTag.trim();
	}

	public String getCallbackUrl() {
		String url = getFieldWithKey(FIELD_CALLBACK_URL);
		return TextUtils.isEmpty(url) ? DEFAULT_CALLBACK_URL : url;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFS_NAME + getQPQuickEvent().getAppId(), Context.MODE_PRIVATE);
	}

	/** Whether the user has signed in to Twitter (an access token is kept). */
	public boolean isLoggedIn() {
		SharedPreferences prefs = getPreferences();
		return !TextUtils.isEmpty(prefs.getString(PREF_ACCESS_TOKEN, null))
				&& !TextUtils.isEmpty(prefs.getString(PREF_ACCESS_TOKEN_SECRET, null));
	}

	/** The signed in user's screen name, "" when nobody is signed in. */
	public String getScreenName() {
		return getPreferences().getString(PREF_SCREEN_NAME, "");
	}

	private ConfigurationBuilder getConfigurationBuilder() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		String consumerKey = getFieldWithKey(FIELD_CONSUMER_KEY);
		String consumerSecret = getFieldWithKey(FIELD_CONSUMER_SECRET);
		if (!TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(consumerSecret)) {
			builder.setOAuthConsumerKey(consumerKey);
			builder.setOAuthConsumerSecret(consumerSecret);
		}
		String url = System.getProperty(TWITTER_URL_PROPERTY);
		if (!TextUtils.isEmpty(url)) {
			builder.setRestBaseURL(url + "1.1/");
			builder.setOAuthRequestTokenURL(url + "oauth/request_token");
			builder.setOAuthAuthorizationURL(url + "oauth/authorize");
			builder.setOAuthAccessTokenURL(url + "oauth/access_token");
		}
		return builder;
	}

	/** The page the user signs in on for this request token (twitter4j's token would take the global configuration's). */
	public String getAuthorizationURL(RequestToken requestToken) {
		return getConfigurationBuilder().build().getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken();
	}

	/** The Twitter client of the signed in user (without credentials when nobody is signed in). */
	public synchronized Twitter getTwitter() {
		if (mTwitter == null) {
			ConfigurationBuilder builder = getConfigurationBuilder();
			if (isLoggedIn()) {
				SharedPreferences prefs = getPreferences();
				builder.setOAuthAccessToken(prefs.getString(PREF_ACCESS_TOKEN, null));
				builder.setOAuthAccessTokenSecret(prefs.getString(PREF_ACCESS_TOKEN_SECRET, null));
			}
			mTwitter = new TwitterFactory(builder.build()).getInstance();
		}
		return mTwitter;
	}

	/* Sign in and out */

	/**
	 * Asks Twitter for a request token; its authorization URL is the page the user signs in on.
	 */
	public void getOAuthRequestToken(final QMCallback<RequestToken> callback) {
		execute(new TwitterCall<RequestToken>() {
			@Override
			public RequestToken call() throws Exception {
				synchronized (QPTwitterComponent.this) {
					mLoginTwitter = new TwitterFactory(getConfigurationBuilder().build()).getInstance();
					return mLoginTwitter.getOAuthRequestToken(getCallbackUrl());
				}
			}
		}, callback);
	}

	/**
	 * Trades the request token and the verifier Twitter handed to the callback URL for the user's access token,
	 * keeps it and tells the app (TwitterOnLoginEvent).
	 */
	public void getOAuthAccessToken(final RequestToken requestToken, final String verifier, final QMCallback<Boolean> callback) {
		execute(new TwitterCall<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				AccessToken accessToken;
				synchronized (QPTwitterComponent.this) {
					if (mLoginTwitter == null) {
						throw new IllegalStateException("No Twitter sign in is going on");
					}
					accessToken = mLoginTwitter.getOAuthAccessToken(requestToken, verifier);
					mLoginTwitter = null;
				}
				login(accessToken);
				return true;
			}
		}, callback);
	}

	private void login(AccessToken accessToken) {
		getPreferences().edit()
				.putString(PREF_ACCESS_TOKEN, accessToken.getToken())
				.putString(PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
				.putString(PREF_SCREEN_NAME, accessToken.getScreenName())
				.putLong(PREF_USER_ID, accessToken.getUserId())
				.commit();
		synchronized (this) {
			mTwitter = null;
		}
		QPEventBus.getInstance().post(new TwitterOnLoginEvent(accessToken.getScreenName()));
	}

	/** Forgets the user's access token and tells the app (TwitterOnLogoutEvent). */
	public void logout() {
		getPreferences().edit().clear().commit();
		synchronized (this) {
			mTwitter = null;
		}
		QPEventBus.getInstance().post(new TwitterOnLogoutEvent());
	}

	/**
	 * Shows the Twitter sign in over the activity (the context). The bundle may hold
	 * QMBundleKeys.TWITTER_REQUEST_RETURN_TO_PREVIOUS (go on with what asked for the sign in) and TWITTER_POST_TEXT.
	 */
	public void showLoginDialog(Context context, Bundle bundle) {
		Bundle args = createBaseIntentBundle();
		if (bundle != null) {
			args.putAll(bundle);
		}
		if (context instanceof FragmentActivity) {
			FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
			showDialog(fragmentManager, null, TwitterOAuthFragment.newInstance(args), TwitterOAuthFragment.TAG);
		} else {
			QL.with(this).d("No activity to show the Twitter sign in over, opening the Twitter screen");
			Intent intent = getMainViewIntent(context);
			args.putBoolean(TWITTER_SHOW_LOGIN, true);
			intent.putExtras(args);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/* Posting */

	/**
	 * Shows the tweet composer over the activity, which gets the tweet (TwitterPostFragment.TwitterPostListener).
	 * Asks the user to sign in first when needed.
	 */
	public void showPostDialog(FragmentActivity activity, String initialText) {
		showPostDialog(activity, activity.getSupportFragmentManager(), null, initialText);
	}

	/**
	 * Shows the tweet composer for the fragment, which gets the tweet (TwitterPostFragment.TwitterPostListener).
	 */
	public void showPostDialog(Fragment fragment, String initialText) {
		showPostDialog(fragment.getActivity(), fragment.getFragmentManager(), fragment, initialText);
	}

	private void showPostDialog(FragmentActivity activity, FragmentManager fragmentManager, Fragment target, String initialText) {
		if (!isLoggedIn()) {
			Bundle bundle = createBaseIntentBundle();
			bundle.putBoolean(QMBundleKeys.TWITTER_REQUEST_RETURN_TO_PREVIOUS, true);
			bundle.putString(TWITTER_POST_TEXT, initialText);
			showDialog(fragmentManager, target, TwitterOAuthFragment.newInstance(bundle), TwitterOAuthFragment.TAG);
			return;
		}
		Bundle args = createBaseIntentBundle();
		args.putString(TWITTER_POST_TEXT, initialText);
		showDialog(fragmentManager, target, TwitterPostFragment.newInstance(args), TwitterPostFragment.TAG);
	}

	/**
	 * Shows the dialog fragment as a back stack entry: popping the back stack closes it.
	 */
	private void showDialog(FragmentManager fragmentManager, Fragment target, android.support.v4.app.DialogFragment dialog, String tag) {
		if (target != null) {
			dialog.setTargetFragment(target, 0);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment previous = fragmentManager.findFragmentByTag(tag);
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(tag);
		dialog.show(transaction, tag);
	}

	/* Twitter calls */

	/**
	 * The latest tweets of the event's hashtag (of the signed in user's timeline when the component has no hashtag).
	 * Runs on the calling thread.
	 */
	public List<Status> getTweets(int count) throws TwitterException {
		String hashTag = getHashTag();
		if (TextUtils.isEmpty(hashTag)) {
			return new ArrayList<Status>(getTwitter().getHomeTimeline());
		}
		Query query = new Query(hashTag);
		query.setCount(count);
		QueryResult result = getTwitter().search(query);
		return new ArrayList<Status>(result.getTweets());
	}

	public void getTweets(final int count, QMCallback<List<Status>> callback) {
		execute(new TwitterCall<List<Status>>() {
			@Override
			public List<Status> call() throws Exception {
				return getTweets(count);
			}
		}, callback);
	}

	public void getTweetStatus(final long statusId, QMCallback<Status> callback) {
		execute(new TwitterCall<Status>() {
			@Override
			public Status call() throws Exception {
				return getTwitter().showStatus(statusId);
			}
		}, callback);
	}

	public void tweet(final String tweet, QMCallback<Status> callback) {
		execute(new TwitterCall<Status>() {
			@Override
			public Status call() throws Exception {
				return getTwitter().updateStatus(tweet);
			}
		}, callback);
	}

	public void retweet(final long statusId, QMCallback<Status> callback) {
		execute(new TwitterCall<Status>() {
			@Override
			public Status call() throws Exception {
				return getTwitter().retweetStatus(statusId);
			}
		}, callback);
	}

	/** Favorites the tweet, or takes it out of the favorites when it is one already. */
	public void favorite(final Status tweet, QMCallback<Status> callback) {
		execute(new TwitterCall<Status>() {
			@Override
			public Status call() throws Exception {
				if (tweet.isFavorited()) {
					return getTwitter().destroyFavorite(tweet.getId());
				}
				return getTwitter().createFavorite(tweet.getId());
			}
		}, callback);
	}

	public void follow(final long userId, QMCallback<User> callback) {
		execute(new TwitterCall<User>() {
			@Override
			public User call() throws Exception {
				return getTwitter().createFriendship(userId);
			}
		}, callback);
	}

	private interface TwitterCall<T> {
		T call() throws Exception;
	}

	private <T> void execute(final TwitterCall<T> call, final QMCallback<T> callback) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = call.call();
				} catch (Exception e) {
					QL.with(QPTwitterComponent.this).d("Twitter call failed: " + e.getMessage(), e);
					error = e;
				}
				if (callback != null) {
					callback.done(result, error);
				}
			}
		});
	}

	/* Screens */

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		Intent intent = new Intent(context, TwitterDetailFragmentActivity.class);
		Bundle bundle = createBaseIntentBundle();
		bundle.putString("twitterHashCode", getHashTag());
		bundle.putString(QMBundleKeys.TWITTER_SCREEN_NAME, getScreenName());
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return QPFragmentActivity.class;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return TwitterListFragment.newInstance(bundle);
	}
}
