/*
 * Signs the user in to Twitter inside a dialog. onActivityCreated asks the Twitter component for a
 * request token and loads that token's authorization page into the web view. The web view client
 * hands every navigation to handleUrl, which waits for the callback URL and trades its verifier
 * for an access token. Success closes the dialog and, when the arguments ask for it, opens the
 * post composer with the prepared text. Denial, no network or any failure closes it and tells the
 * attached listener; component callbacks reach the UI through runOnUi, which drops the work once
 * the fragment has no activity.
 */
package com.dralatix.conference.twitter.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.twitter.QPTwitterComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import twitter4j.auth.RequestToken;

/**
 * The Twitter sign in: Twitter's authorization page in a web view. Once the user has allowed the app, Twitter
 * sends the web view to the component's callback URL with the verifier, which the component trades for the
 * user's access token. Going back (or a failure) closes it and tells the activity (OnButtonSelectedListener).
 */
public class TwitterOAuthFragment extends QMDialogFragment {

	public static final String TAG = TwitterOAuthFragment.class.getName();

	/**
	 * Told when the user leaves the sign in without signing in.
	 */
	public interface OnButtonSelectedListener {
		void onBackButtonClicked();
	}

	/**
	 * Set only when the activity implements the interface; otherwise leaving just closes the
	 * dialog and nobody is told.
	 */
	private OnButtonSelectedListener mListener;
	/**
	 * Looked up by name from the event in onCreate; stays null when the event has no Twitter
	 * component, which makes requestAuthorization fail at once.
	 */
	private QPTwitterComponent mQPTwitterComponent;
	private WebView mWebView;
	private View mProgressBarLayout;
	/**
	 * Stored on the UI thread when the token arrives; handleUrl needs it to trade the verifier and
	 * treats a redirect without it as a denial.
	 */
	private RequestToken mRequestToken;
	/**
	 * Together with mPostText decides whether onLoggedIn opens the post composer; both must be
	 * set.
	 */
	private boolean mReturnToPrevious;
	private String mPostText;
	/**
	 * True once the access token exchange has started, so onPageFinished leaves the progress bar
	 * up while the callback is handled.
	 */
	private boolean mVerifying;

	public static TwitterOAuthFragment newInstance(Bundle bundle) {
		TwitterOAuthFragment frag = new TwitterOAuthFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnButtonSelectedListener) {
			mListener = (OnButtonSelectedListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// qpQuickEventEvent comes from QMDialogFragment; when it is null the component stays null.
		if (qpQuickEventEvent != null) {
			QPComponent component = qpQuickEventEvent.getQPComponentsByName().get(QPTwitterComponent.getComponentName());
			if (component instanceof QPTwitterComponent) {
				mQPTwitterComponent = (QPTwitterComponent) component;
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			mReturnToPrevious = args.getBoolean(QMBundleKeys.TWITTER_REQUEST_RETURN_TO_PREVIOUS, false);
			mPostText = args.getString(QPTwitterComponent.TWITTER_POST_TEXT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qmwebview, container, false);
		mProgressBarLayout = view.findViewById(R.id.webViewProgressBarLayout);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webViewProgressBarDeterminate);
		// Getting and trading the tokens has no measurable progress, so the bar spins instead of
		// filling.
		progressBar.setIndeterminate(true);
		mWebView = (WebView) view.findViewById(R.id.qmWebViewWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning true keeps the web view from loading the callback URL itself; false
				// lets Twitter's own pages load as usual.
				return handleUrl(url);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				if (!mVerifying) {
					setProgressVisible(false);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getDialog() is null when the fragment is shown embedded rather than as a dialog; touches
		// outside are ignored so a stray tap cannot drop a half-finished sign in, while Back still
		// cancels through onCancel.
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(false);
		}
		// Runs here, after onCreateView, because the token callback loads straight into mWebView.
		requestAuthorization();
	}

	private void requestAuthorization() {
		if (mQPTwitterComponent == null) {
			fail("The Twitter component is not set up");
			return;
		}
		// Without a network the dialog leaves without the unavailable toast that fail shows.
		if (!ActivityUtility.isOnlineForAction(mContext)) {
			QL.with(this).w("No network for the Twitter sign in");
			leave();
			return;
		}
		setProgressVisible(true);
		mQPTwitterComponent.getOAuthRequestToken(new QMCallback<RequestToken>() {
			@Override
			public void done(final RequestToken requestToken, Exception e) {
				// A null token without an exception counts as a failure too.
				if (e != null || requestToken == null) {
					fail("Could not reach Twitter: " + (e != null ? e.getMessage() : "no request token"));
					return;
				}
				runOnUi(new Runnable() {
					@Override
					public void run() {
						mRequestToken = requestToken;
						// The view may be gone by the time the token arrives; the token is then
						// kept but nothing is loaded.
						if (mWebView != null) {
							mWebView.loadUrl(mQPTwitterComponent.getAuthorizationURL(requestToken));
						}
					}
				});
			}
		});
	}

	/**
	 * Catches Twitter's redirect to the callback URL: the verifier signs the user in, no verifier (denied) leaves.
	 */
	private boolean handleUrl(String url) {
		// Only the redirect to the component's callback URL is handled:
		// "<callback>?oauth_token=a&oauth_verifier=b" yields the verifier "b", while
		// "<callback>?oauth_token=a" has none and leaves.
		if (mQPTwitterComponent == null || url == null || !url.startsWith(mQPTwitterComponent.getCallbackUrl())) {
			return false;
		}
		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (TextUtils.isEmpty(verifier) || mRequestToken == null) {
			QL.with(this).d("Twitter sign in denied");
			leave();
			return true;
		}
		// Set before the exchange so onPageFinished cannot hide the progress bar shown next.
		mVerifying = true;
		setProgressVisible(true);
		mQPTwitterComponent.getOAuthAccessToken(mRequestToken, verifier, new QMCallback<Boolean>() {
			@Override
			public void done(Boolean success, Exception e) {
				// A null or false result is a failure even without an exception; the logged reason
				// is then empty.
				if (e != null || success == null || !success) {
					fail("Twitter sign in failed: " + (e != null ? e.getMessage() : ""));
				} else {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							onLoggedIn();
						}
					});
				}
			}
		});
		// The callback page is never loaded into the web view, whatever the outcome.
		return true;
	}

	private void onLoggedIn() {
		// Activity and target fragment are read before close() so they are still at hand once the
		// dialog is dismissed.
		FragmentActivity activity = getActivity();
		Fragment target = getTargetFragment();
		close();
		// The target fragment wins over the activity; without return-to-previous or post text
		// nothing opens, and the listener is not told because the user did sign in.
		if (target != null && mReturnToPrevious && mPostText != null) {
			mQPTwitterComponent.showPostDialog(target, mPostText);
		} else if (activity != null && mReturnToPrevious && mPostText != null) {
			mQPTwitterComponent.showPostDialog(activity, mPostText);
		}
	}

	/**
	 * Called from component callbacks on any thread: the toast and leave() are posted through
	 * runOnUi, so when the fragment is already detached only the log line happens.
	 */
	private void fail(String reason) {
		QL.with(this).w(reason);
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mContext != null) {
					ActivityUtility.showShortToastMessage(mContext,
							L.getString(L.LABEL_TWITTER_UNAVAILABLE, "Twitter is unavailable at the moment. Please try again later."));
				}
				leave();
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or any other cancel of the dialog tells the listener just as leave() does.
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onBackButtonClicked();
		}
	}

	/**
	 * close() plus the listener call; used for denial and no network directly and for errors
	 * through fail.
	 */
	private void leave() {
		close();
		if (mListener != null) {
			mListener.onBackButtonClicked();
		}
	}

	private void close() {
		// The isAdded guard lets close run after detach or a second time without dismissing a
		// fragment that is gone; state loss is allowed because the callbacks can arrive after the
		// activity saved its state.
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}

	private void setProgressVisible(final boolean visible) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				TextUtility.setViewVisibility(mProgressBarLayout, visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void runOnUi(Runnable runnable) {
		Activity activity = getActivity();
		if (activity != null) {
			// runOnUiThread runs at once when already on the UI thread and posts otherwise; with
			// no activity the runnable is dropped.
			activity.runOnUiThread(runnable);
		}
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			// Stops a pending page so no further navigation reaches handleUrl after the views are
			// gone.
			mWebView.stopLoading();
		}
		super.onDestroyView();
	}
}
