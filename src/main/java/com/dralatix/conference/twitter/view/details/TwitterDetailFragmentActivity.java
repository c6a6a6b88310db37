/*
 * Shows one tweet handed in through the launching intent, with buttons to retweet, favorite, reply
 * to it and follow its author, each passed on to the Twitter component found among the event's
 * components. onCreate reads the extras and then calls setupActivity, which looks up that
 * component and wires views and listeners. If the component is absent, the activity finishes and
 * onCreate returns before binding. Otherwise bindContents fills the views from the held status,
 * and refreshTwitterDetails fetches it again by id on create and restart, replacing the held
 * status. Component callbacks hide the progress bar, log failures, and post view changes and
 * toasts through runOnUiThread.
 */
package com.dralatix.conference.twitter.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.conference.twitter.view.TwitterPostFragment;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

import java.text.MessageFormat;
import java.util.Map;

import twitter4j.User;

public class TwitterDetailFragmentActivity extends QMActionBarFragmentActivity implements
		TwitterPostFragment.TwitterPostListener {

	/**
	 * styleSheet must be set before setupActivity, which reads a text colour from it. The extras
	 * are read first so the held status exists before binding and refresh.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_details);
		styleSheet = getStyleSheet();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The "tweetObj" extra is cast straight to twitter4j.Status. The hash code is later
			// appended to reply text, and the screen name is compared with the author's in
			// bindContents.
			qTweet = (twitter4j.Status) b.get("tweetObj");
			mTwitterHashCode = b.getString("twitterHashCode");
			mTwitterScreenName = b.getString(QMBundleKeys.TWITTER_SCREEN_NAME);
		}
		setupActivity();
		// setupActivity leaves the component null after calling finish(); returning here skips
		// binding and the refresh that would use it.
		if (mQPTwitterComponent == null) {
			return;
		}
		setTitle("Tweet");
		bindContents();
		styleViews();
		refreshTwitterDetails();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refreshTwitterDetails();
	}

	/**
	 * Fetches the tweet again by the held id. On success it recolours the buttons and replaces
	 * qTweet, so later button clicks act on the fresh status. On failure it only logs and hides
	 * the progress bar.
	 */
	private void refreshTwitterDetails() {
		ActivityUtility.isOnlineForAction(this);
		setLoadingProgressBarVisible(true);
		mQPTwitterComponent.getTweetStatus(qTweet.getId(),
				new QMCallback<twitter4j.Status>() {
					@Override
					public void done(twitter4j.Status status, Exception e) {
						if (e != null) {
							setLoadingProgressBarVisible(false);
							QL.with(this).d(e.getMessage(), e);
						} else {
							setLoadingProgressBarVisible(false);
							updateStatus(status);
							qTweet = status;
						}
					}
				});
	}

	/**
	 * Picks the enabled or plain drawable for the favorite button from isFavorited, and for the
	 * follow button from the author's isFollowRequestSent. A null status leaves both unchanged.
	 * The work is wrapped in runOnUiThread so the view changes run on the main thread whichever
	 * thread calls this.
	 */
	private void updateStatus(final twitter4j.Status status) {
		if (status != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFavoriteBtn.setBackgroundResource(status.isFavorited() ? R.drawable.button_twitter_favorite_enabled
							: R.drawable.button_twitter_favorite);
					mFollowBtn.setBackgroundResource(status.getUser()
							.isFollowRequestSent() ? R.drawable.button_twitter_follow_enabled
							: R.drawable.button_twitter_follow);
				}
			});
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		Map<String, QPComponent> componentsMap = qpQuickEvent
				.getQPComponentsByName();
		// When the Twitter component is not configured, the activity closes before any view is
		// looked up, so all view fields stay null.
		if (!componentsMap.containsKey(QPTwitterComponent.getComponentName())) {
			finish();
			return;
		} else {
			mQPTwitterComponent = (QPTwitterComponent) componentsMap
					.get(QPTwitterComponent.getComponentName());
		}
		userAcctNameTV = (TextView) findViewById(R.id.twitterAcctNameTextView);
		userAcctUserNameTV = (TextView) findViewById(R.id.twitterAcctUserNameTextView);
		tweetContentTV = (TextView) findViewById(R.id.twitterContentTextView);
		publishDateTV = (TextView) findViewById(R.id.twitterPubTimeTextView);
		mReplyBtn = (ImageButton) findViewById(R.id.twitterDetailsButtonReply);
		mFavoriteBtn = (ImageButton) findViewById(R.id.twitterDetailsButtonFavorite);
		mRetweetBtn = (ImageButton) findViewById(R.id.twitterDetailsButtonRetweet);
		mFollowBtn = (ImageButton) findViewById(R.id.twitterFollowBtn);
		// Depends on styleSheet having been assigned in onCreate before this method runs.
		tweetContentTV.setTextColor(styleSheet.getTwitterRowBottomColor());
		// LinkMovementMethod lets the link spans added later in bindContents respond to taps.
		tweetContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		userDisplayImgView = (ImageView) findViewById(R.id.twitterUserImg);
		tweetContentTV.setBackgroundColor(Color.TRANSPARENT);

		// Each listener reads qTweet when clicked rather than when wired, so it uses whatever
		// status a refresh or favorite last stored.
		mRetweetBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				retweet(qTweet.getId());
			}
		});

		mFavoriteBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				favorite(qTweet);
			}
		});

		mReplyBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For author "abc" and hash code "#x", the reply text starts as "@abc #x ".
				reply("@" + qTweet.getUser().getScreenName() + " "
						+ mTwitterHashCode + " ");
			}
		});

		mFollowBtn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow(qTweet.getUser().getId());
			}
		});
	}
	
	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

		// Does nothing when no status came with the intent.
		if (qTweet != null) {
			updateStatus(qTweet);

			userAcctName = qTweet.getUser().getName();
			userAcctUserName = qTweet.getUser().getScreenName();
			tweetContent = qTweet.getText();
			// The date is shown as month and day only, in the "MMM-dd" pattern.
			publishDateTime = DateTimeExtensions.formatTime(qTweet.getCreatedAt(), "MMM-dd");
			userAcctNameTV.setText(userAcctName);
			userAcctUserNameTV.setText("@" + userAcctUserName);
			tweetContentTV.setText(tweetContent);
			TextUtility.linkifyTextView(tweetContentTV,
					"((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "",
					null, null);
			TextUtility.linkifyTextView(tweetContentTV,
					"(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "http://",
					null, null);
			publishDateTV.setText(publishDateTime);
			userDisplayImgUrl = qTweet.getUser().getBiggerProfileImageURL();
			userDisplayImgView.setTag(userDisplayImgUrl);

			QPic.with(this).load(userDisplayImgUrl)
					.placeholder(R.drawable.image_photo_placeholder)
					.into(userDisplayImgView);

			// Hides retweet when the tweet's author has the screen name passed in the extras.
			// INVISIBLE keeps the button's space in the layout.
			if (mTwitterScreenName.equals(userAcctUserName)) {
				mRetweetBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Both outcomes hide the progress bar. On failure the toast assumes the tweet was already
	 * retweeted. On success the buttons are recoloured from the returned status, but qTweet is not
	 * replaced.
	 */
	public void retweet(long twitterId) {
		setLoadingProgressBarVisible(true);
		mQPTwitterComponent.retweet(twitterId, new QMCallback<twitter4j.Status>() {
			@Override
			public void done(twitter4j.Status status, Exception e) {
				if (e != null) {
					QL.with(this).d(e.getMessage(), e);
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(TwitterDetailFragmentActivity.this,
											"Retweet failed. You have already retweeted this. ");
						}
					});
				} else {
					setLoadingProgressBarVisible(false);
					updateStatus(status);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(TwitterDetailFragmentActivity.this,
											"Retweeted.");
						}
					});
				}
			}
		});
	}

	/**
	 * On success qTweet is replaced before the toast is built, so the toast's isFavorited check
	 * reads the state the service returned. On failure the toast text is chosen from the state
	 * qTweet still holds.
	 */
	public void favorite(twitter4j.Status tweet) {
		setLoadingProgressBarVisible(true);
		mQPTwitterComponent.favorite(tweet, new QMCallback<twitter4j.Status>() {
			@Override
			public void done(twitter4j.Status status, Exception e) {
				if (e != null) {
					QL.with(this).d(e.getMessage(), e);
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(
											getApplicationContext(),
											qTweet.isFavorited() ? "Favorite failed. Please try again later"
													: "Unfavorite failed. Pleaes try again later");
						}
					});
				} else {
					qTweet = status;
					setLoadingProgressBarVisible(false);
					updateStatus(status);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(
											getApplicationContext(),
											qTweet.isFavorited() ? "Tweet favorited"
													: "Tweet unfavorited");
						}
					});
				}
			}
		});
	}

	/**
	 * On success it shows the followed user's screen name plus "followed", for example "abc
	 * followed". The follow button is not recoloured here.
	 */
	public void follow(long twitterUserId) {
		setLoadingProgressBarVisible(true);
		mQPTwitterComponent.follow(twitterUserId, new QMCallback<User>() {
			@Override
			public void done(final User user, Exception e) {
				if (e != null) {
					QL.with(this).d(e.getMessage(), e);
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(
											getApplicationContext(),
											"Follow failed. You are already following this. ");
						}
					});
				} else {
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(
											getApplicationContext(),
											MessageFormat.format("{0} {1}",
													user.getScreenName(), "followed"));
						}
					});
				}
			}
		});
	}

	/**
	 * Reports the analytics event "sent:tertiary" under the Twitter component's name, then opens
	 * the post dialog prefilled with the given text. The finished post comes back through
	 * postTweet.
	 */
	public void reply(String twitterUser) {
		QMAnalyticsHelper.reportAnalytics(this,
				QPTwitterComponent.getComponentName(),
				"sent:tertiary");
		mQPTwitterComponent.showPostDialog(this, twitterUser);
	}

	/**
	 * The TwitterPostListener refresh hook is left empty here.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * On success it pops the fragment back stack before hiding the progress bar. Then, on the UI
	 * thread, it submits a "tweets" game activity, but only when a gamification component is
	 * configured, and shows the success toast. Failure shows a localized toast from the L key,
	 * with the string resource given as well.
	 */
	@Override 
	public void postTweet(String tweet) {
		setLoadingProgressBarVisible(true);
		mQPTwitterComponent.tweet(tweet, new QMCallback<twitter4j.Status>() {
			@Override
			public void done(twitter4j.Status status, Exception e) {
				if (e != null) {
					QL.with(this)
							.d("Tweet failed - " + e.getMessage(), e);
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showShortLocalizedToastMessage(
									TwitterDetailFragmentActivity.this,
									L.ALERT_TWITTER_SEND_FAIL,
									R.string.ALERT_TWITTER_SEND_FAIL);
						}
					});
				} else {
					getSupportFragmentManager().popBackStack();
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (qpQuickEvent.getQPComponentsByName()
									.containsKey(
											QPGamificationComponent
													.getComponentName())) {

								QPGamificationComponent comp = (QPGamificationComponent) qpQuickEvent
										.getQPComponentsByName()
										.get(QPGamificationComponent
												.getComponentName());

								comp.submitGameActivity(null,
										GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.tweets.name(),
										"");
							}
							
							ActivityUtility.showShortLocalizedToastMessage(
									TwitterDetailFragmentActivity.this,
									L.ALERT_TWITTER_SEND_SUCCESS,
									R.string.ALERT_TWITTER_SEND_SUCCESS);

						}
					});
				}
			}
		});
	}

	/* Data Members */

	private String userAcctName;
	private String userAcctUserName;
	private String tweetContent;
	private String publishDateTime;
	private String userDisplayImgUrl;

	// Views
	private ImageView userDisplayImgView;
	private TextView userAcctNameTV;
	private TextView userAcctUserNameTV;
	private TextView tweetContentTV;
	private TextView publishDateTV;

	private ImageButton mReplyBtn;
	private ImageButton mRetweetBtn;
	private ImageButton mFavoriteBtn;
	private ImageButton mFollowBtn;

	/**
	 * Stays null when the event has no Twitter component.
	 */
	private QPTwitterComponent mQPTwitterComponent;
	private QPStyleSheet styleSheet;
	/**
	 * The tweet being shown; it is replaced by refreshTwitterDetails and by a successful favorite.
	 */
	private twitter4j.Status qTweet;
	/**
	 * Appended after the author mention in reply text.
	 */
	private String mTwitterHashCode;
	/**
	 * Compared with the author's screen name to decide whether retweet is hidden.
	 */
	private String mTwitterScreenName;
}
