/*
 * Lists the latest tweets through the loader framework. getLoaderContents fetches them and records
 * whether the user was signed in and whether the fetch failed. onLoaderFinish reads those two
 * flags to pick the empty-list message. Sign in and sign out events from the bus, and a successful
 * post, rebuild the menu and reload. The Tweet item opens the component's composer with this
 * fragment as target, and the tweet comes back through postTweet.
 */
package com.dralatix.conference.twitter.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.conference.twitter.adapter.TwitterRowArrayAdapter;
import com.dralatix.conference.twitter.event.TwitterOnLoginEvent;
import com.dralatix.conference.twitter.event.TwitterOnLogoutEvent;
import com.dralatix.core.loader.helper.ArrayLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import twitter4j.Status;

/**
 * The Twitter feed: the latest tweets of the event's hashtag. Asks the user to sign in first; the options menu
 * posts a tweet, refreshes and signs in or out.
 */
public class TwitterListFragment extends QMListLoaderFragment<QMArrayAdapter<Status>, ArrayList<Status>>
		implements TwitterPostFragment.TwitterPostListener {

	private static final int MENU_TWITTER_ACCOUNT = Menu.FIRST + 100;

	private QPTwitterComponent mQPTwitterComponent;
	/**
	 * getLoaderContents writes these flags and onLoaderFinish reads them. They are volatile so the
	 * reader sees the values that the load wrote.
	 */
	private volatile boolean mLoggedIn;
	private volatile boolean mLoadFailed;

	public static TwitterListFragment newInstance(Bundle bundle) {
		TwitterListFragment frag = new TwitterListFragment();
		// Arguments are always set, at worst to an empty Bundle.
		frag.setArguments(bundle == null ? new Bundle() : bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast relies on this fragment being created for a QPTwitterComponent, as its
		// getMainFragment does.
		mQPTwitterComponent = (QPTwitterComponent) qpComponent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// This runs only on a first creation, because after a restore the fragment manager brings
		// back a sign in dialog it had shown. The flag is set by showLoginDialog when it had no
		// activity to show the dialog over.
		if (savedInstanceState == null && args != null && args.getBoolean(QPTwitterComponent.TWITTER_SHOW_LOGIN, false)
				&& !mQPTwitterComponent.isLoggedIn()) {
			mQPTwitterComponent.showLoginDialog(getActivity(), args);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the bus only delivers to this fragment while
		// it is resumed.
		QPEventBus.getInstance().register(this);
	}

	@Override
	public void onPause() {
		QPEventBus.getInstance().unregister(this);
		super.onPause();
	}

	@Subscribe
	public void onTwitterLoginEvent(TwitterOnLoginEvent event) {
		// The account item's title depends on isLoggedIn, so the menu is rebuilt. The reload then
		// shows tweets or the sign in message.
		invalidateOptionsMenu();
		refresh();
	}

	@Subscribe
	public void onTwitterLogoutEvent(TwitterOnLogoutEvent event) {
		invalidateOptionsMenu();
		refresh();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.social_status_row;
	}

	@Override
	protected LoaderAdapterHelper<QMArrayAdapter<Status>, ArrayList<Status>> getLoaderHelper() {
		return new ArrayLoaderHelperImpl<QMArrayAdapter<Status>, ArrayList<Status>>();
	}

	@Override
	public ArrayList<Status> getLoaderContents() {
		ArrayList<Status> tweets = new ArrayList<Status>();
		// Sign in is checked afresh on each load so the message matches what this load saw. When
		// signed out no request is made and the list stays empty.
		mLoggedIn = mQPTwitterComponent.isLoggedIn();
		mLoadFailed = false;
		if (mLoggedIn) {
			try {
				// With a hashtag this asks for at most 50 tweets; the home timeline path in
				// getTweets does not use the count.
				tweets.addAll(mQPTwitterComponent.getTweets(QPTwitterComponent.DEFAULT_NUMBER_OF_TWEETS));
			} catch (Exception e) {
				QL.with(this).d("Could not get the tweets: " + e.getMessage(), e);
				// A failure leaves the list empty and switches the message to the unavailable text
				// instead of propagating.
				mLoadFailed = true;
			}
		}
		return tweets;
	}

	@Override
	protected QMArrayAdapter<Status> createListAdapter(ArrayList<Status> data) {
		return new TwitterRowArrayAdapter(mContext, qpQuickEvent, getRowLayout(), data);
	}

	@Override
	protected void onLoaderFinish(ArrayList<Status> data) {
		String emptyMessage;
		// Message priority is signed out, then failed load, then no tweets. For example, a signed
		// in user with a network error sees the unavailable text.
		if (!mLoggedIn) {
			emptyMessage = L.getString(L.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY,
					getString(R.string.LABEL_ACTIVITY_FEED_TWITTER_ANDROID_LOGIN_BODY));
		} else if (mLoadFailed) {
			emptyMessage = L.getString(L.LABEL_TWITTER_UNAVAILABLE, "Twitter is unavailable at the moment. Please try again later.");
		} else {
			emptyMessage = L.getString(L.LABEL_NO_TWEETS, "No tweets");
		}
		setListAdapter(mLoaderHelper.getAdapter(), emptyMessage);
		mListView.setOnItemClickListener(getOnItemClickListener());
		invalidateOptionsMenu();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The instanceof check skips any list item that is not a Status.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Status) {
					// getDetailIntent does not read its QPObject argument, so null is passed, and
					// the tweet travels as the "tweetObj" extra.
					Intent intent = mQPTwitterComponent.getDetailIntent(mContext, null);
					intent.putExtra("tweetObj", (Status) item);
					startActivity(intent);
				}
			}
		};
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem postItem = menu.add(0, R.id.new_post, 0, L.getString(L.LABEL_TWEET_TITLE, "Tweet"));
		MenuItemCompat.setShowAsAction(postItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		MenuItem refreshItem = menu.add(0, R.id.refresh, 0, L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)));
		MenuItemCompat.setShowAsAction(refreshItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		// Hidden while the loading bar shows, e.g. during a post.
		refreshItem.setVisible(getMenuItemIsVisible(R.id.refresh));
		String accountTitle = mQPTwitterComponent.isLoggedIn()
				? L.getString(L.BUTTON_LOGOUT, getString(R.string.BUTTON_LOGOUT))
				: L.getString(L.BUTTON_LOGIN, getString(R.string.BUTTON_LOGIN));
		menu.add(0, MENU_TWITTER_ACCOUNT, 0, accountTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_post:
			String hashTag = mQPTwitterComponent.getHashTag();
			// The composer opens prefilled with the hashtag and a space, e.g. "#expo ", or empty
			// when there is no hashtag. A signed out user is sent to sign in first, and the text
			// is kept.
			mQPTwitterComponent.showPostDialog(this, hashTag.length() > 0 ? hashTag + " " : "");
			return true;
		case R.id.refresh:
			refresh();
			return true;
		case MENU_TWITTER_ACCOUNT:
			if (mQPTwitterComponent.isLoggedIn()) {
				// logout posts TwitterOnLogoutEvent, which reaches onTwitterLogoutEvent here and
				// rebuilds the menu and the list.
				mQPTwitterComponent.logout();
				ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_TWITTER_LOGOUT, "You have signed out of Twitter."));
			} else {
				Bundle bundle = new Bundle();
				// false means this sign in, started from the menu, does not go on to another
				// action afterwards.
				bundle.putBoolean(QMBundleKeys.TWITTER_REQUEST_RETURN_TO_PREVIOUS, false);
				mQPTwitterComponent.showLoginDialog(getActivity(), bundle);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		switch (itemId) {
		case R.id.refresh:
			return !isLoadingProgressBarVisible();
		default:
			return super.getMenuItemIsVisible(itemId);
		}
	}

	@Override
	public void postTweet(String tweet) {
		// The component's callback runs on its worker thread, so all view work is moved to the UI
		// thread.
		setLoadingProgressBarVisible(true);
		mQPTwitterComponent.tweet(tweet, new QMCallback<Status>() {
			@Override
			public void done(Status status, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingProgressBarVisible(false);
						// The bar is cleared before this check; the steps below need the fragment
						// attached for its context and fragment manager.
						if (!isAdded()) {
							return;
						}
						if (e != null) {
							ActivityUtility.showShortLocalizedToastMessage(mContext, L.ALERT_TWITTER_SEND_FAIL,
									R.string.ALERT_TWITTER_SEND_FAIL);
						} else {
							FragmentManager fragmentManager = getFragmentManager();
							if (fragmentManager != null) {
								// Popping the back stack closes the composer, which showDialog
								// added as a back stack entry. On failure the composer stays open
								// with its text.
								fragmentManager.popBackStack();
							}
							ActivityUtility.showShortLocalizedToastMessage(mContext, L.ALERT_TWITTER_SEND_SUCCESS,
									R.string.ALERT_TWITTER_SEND_SUCCESS);
							// Reloads so the list can show the new tweet.
							refresh();
						}
					}
				});
			}
		});
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}
}
