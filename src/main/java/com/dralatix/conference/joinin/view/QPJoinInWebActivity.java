/*
 * Hosts a WebView that shows a live poll page from a remote service, after logging the user in to
 * that service from a background task. On start, DoLumiLoginAsync posts a JSON login built from
 * the logged-in attendee or, failing that, the installation id. It copies the returned cookies
 * into the WebView's CookieManager, then loads the poll URL built from the component's base URL,
 * poll path and the live poll's session id. After each page load, LumiWebViewClient injects the
 * event detail HTML into the page header and registers a script callback that reports vote state
 * back through JavaScriptInterface. The isPollOpen flag set from that callback hides the action
 * bar and blocks the back key while a poll is open, and a connectivity receiver registered between
 * onResume and onPause warns when the device goes offline.
 */
package com.dralatix.conference.joinin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dralatix.analytics.Installation;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.joinin.QPJoinInComponent;
import com.dralatix.conference.joinin.dao.LivePollDAO;
import com.dralatix.conference.joinin.model.QPLivePoll;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.quickstart.jsonrpc.JSONEntity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QPJoinInWebActivity extends QMActionBarFragmentActivity implements QMAlertDialogFragment.AlertDialogFragmentListener {

	/**
	 * Loaded only by DoLumiLoginAsync.onPostExecute; back navigation and the page callbacks read
	 * its history.
	 */
	protected WebView webView;
	static final boolean DEBUG = false;
	/**
	 * Loaded in onCreate from mEventId; supplies the anonymous flag for the login request and the
	 * session id appended to the poll URL.
	 */
	private QPLivePoll mLivePoll;
	private Bundle bundle;
	private String mTitle = "";
	/**
	 * HTML pushed into the page header after every page load; stays empty when the intent carries
	 * no lumiEventDetailInfo extra.
	 */
	private String eventDetailHtml = "";
	/**
	 * Set only together with eventDetailHtml, so without that extra the live poll is looked up
	 * with an empty id.
	 */
	private String mEventId = "";

	private QPAttendeesComponent mQPAttendeesComponent;
	private AttendeeDAO mAttendeeDAO;
	private LivePollDAO mLivePollDAO;
	/**
	 * Created lazily and reused, so registerReceiver and unregisterReceiver both see the same
	 * instance.
	 */
	private BroadcastReceiver mNetworkChangedReceiver;
	/**
	 * Set from the page's vote state callback on the UI thread; while true the back key is
	 * swallowed.
	 */
	private boolean isPollOpen = false;
	/**
	 * Name the injected script in onPageFinished calls; both must match for the pollIsOpen and
	 * pollIsClosed messages to arrive.
	 */
	private static final String INTERFACE = "WebViewJavascriptBridge";
	/**
	 * Set only when a 200 login response left at least one cookie, so onStart retries the login on
	 * every start until then.
	 */
	private boolean isLoggedInToLumi = false;

	static final String TAG = QPJoinInWebActivity.class.getName();

	/**
	 * Ids passed to QMAlertDialogFragment and handed back in the button callbacks, which only
	 * branch on DIALOG_LEAVING_JOININ.
	 */
	private static final int DIALOG_LOGIN_FAILURE_CONFIRMATION = 1034;
	private static final int DIALOGE_NETWORK_CONNECTION_LOST = 1035;
	private static final int DIALOG_LEAVING_JOININ = 1036;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView below.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("lumiEventDetailInfo") != null) {
				eventDetailHtml = bundle.getString("lumiEventDetailInfo");
				mEventId = bundle.getString(QMBundleKeys.EVENT_ID);
			}
		}
		// The live poll must exist before onStart, whose login task reads its anonymous flag and
		// session id.
		mLivePollDAO = ((QPJoinInComponent) qpComponent).getLivePollDAO();
		mLivePoll = mLivePollDAO.init(mEventId);

		// Creates the sync manager that onResume, onPause and the login task fetch with
		// getInstance, so it must run before any of them.
		CookieSyncManager.createInstance(this);
		setContentView(R.layout.qmwebview);

		setupActivity();
		bindContents();
	}

	@Override
	protected void setBackground() {
		boolean hasSetCustomBackground = false;
		if (bundle == null) {
		} else {
			// Zero means no color was given and -1 below means no resource; if both are given, the
			// resource is applied after the color. Example: a color with no resource keeps only
			// the color and skips the default background.
			int backgroundColor = bundle.getInt("activity_backgroundColor", 0);
			if (backgroundColor != 0) {
				hasSetCustomBackground = true;
				super.setBackgroundColor(backgroundColor);
			}

			int backgroundResourceId = bundle.getInt("activity_backgroundResourceId", -1);
			if (backgroundResourceId != -1) {
				hasSetCustomBackground = true;
				super.setBackground(backgroundResourceId);
			}
		}

		if (!hasSetCustomBackground) {
			super.setBackground();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the activity becomes visible until a login sets the flag, so returning to
		// the screen after a failed login tries again.
		if (isLoggedInToLumi == false) {
			new DoLumiLoginAsync().execute();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping cookie sync here pairs with startSync in onResume.
		CookieSyncManager.getInstance().stopSync();

		// Pairs with startListening in onResume so the receiver is registered only while the
		// activity is in the foreground.
		stopListening();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();

		startListening();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@SuppressWarnings("deprecation")
	protected void enableJavascriptForWebView(boolean enabled) {
		WebSettings webSet = webView.getSettings();
		webSet.setJavaScriptEnabled(enabled);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		// Looks the attendees component up by name in the event's component map; its DAO later
		// supplies the attendee's name for the login request.
		mQPAttendeesComponent = (QPAttendeesComponent) getQPComponent().getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();

		webView = (WebView) findViewById(R.id.qmWebViewWebView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// JavaScript is required for the header and vote state scripts that LumiWebViewClient
		// injects.
		enableJavascriptForWebView(true);
	}

	@Override
	protected void bindContents() {

		// Title precedence: the intent's activity_title, then a non-empty component title, then
		// the localized default label.
		if ( bundle.containsKey("activity_title")) {
			mTitle = bundle.getString("activity_title");
			setTitle(mTitle);
		} else {
			if (qpComponent != null && qpComponent.getTitle() != null) {
				mTitle = qpComponent.getTitle();
				if (mTitle.isEmpty()) {
					setTitle(L.getString(L.LABEL_LUMI_JOININ_TITLE, getString(R.string.LABEL_LUMI_JOININ_TITLE)));
				} else {
					setTitle(mTitle);
				}
			} else {
				setTitle(L.getString(L.LABEL_LUMI_JOININ_TITLE, getString(R.string.LABEL_LUMI_JOININ_TITLE)));
			}

		}

		// The client injects scripts after each load and the interface receives the vote state
		// messages; both are set again when the back key reaches the app:html entry.
		webView.setWebViewClient(new LumiWebViewClient());
		// To allow javascript interface bridge between WebView and JS.
		webView.addJavascriptInterface(new JavaScriptInterface(this), INTERFACE);

	}

	@Override
	protected void styleViews() {
		// Any styling of theme's needed can be changed here.
	}

	/**
	 * Hides the action bar so the poll uses the full screen; pollIsClosed shows it again.
	 */
	void pollIsOpen() {
		getSupportActionBar().hide();
		isPollOpen = true;
	}

	void pollIsClosed() {
		getSupportActionBar().show();
		isPollOpen = false;
	}

	/**
	 * Exposed to page scripts under INTERFACE; its public methods are called from the WebView's
	 * script thread, not the UI thread.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
		}

		/**
		 * Unknown messages are ignored. The activity callbacks touch the action bar, so they are
		 * posted to the UI thread.
		 */
		public void call(String message) {
			// This method can be called from Lumi JS.
			if (message.equals("pollIsOpen")) {
				runOnUiThread(new Runnable() {
					public void run() {
						pollIsOpen();
					}
				});
			} else if (message.equals("pollIsClosed")) {
				runOnUiThread(new Runnable() {
					public void run() {
						pollIsClosed();
					}
				});
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Shown both by the connectivity receiver and on an SSL handshake failure during login; its OK
	 * button finishes the activity through onPositiveButtonClicked.
	 */
	private void showWarningofNetworkConnectionLoss() {
		QMAlertDialogFragment networkLossDialog = QMAlertDialogFragment.newInstance(DIALOGE_NETWORK_CONNECTION_LOST, null,
				L.getString(L.ALERT_CONNECTION_ERROR_TITLE, getString(R.string.ALERT_CONNECTION_ERROR_TITLE)),
				L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)),
				L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null);
		networkLossDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
	}

	private void showWarningOfLeavingJoinInDialog() {
		// Yes blanks the page and finishes the activity; No leaves everything as it is.
		QMAlertDialogFragment leaveJoinInDialog = QMAlertDialogFragment.newInstance(DIALOG_LEAVING_JOININ, null, null,
				L.getString(L.ALERT_LUMI_LEAVE_JOININ_MESSAGE, getString(R.string.ALERT_LUMI_LEAVE_JOININ_MESSAGE)),
				L.getString(L.LABEL_YES, getString(R.string.Yes)), L.getString(L.LABEL_NO, getString(R.string.No)));
		leaveJoinInDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
	}

	private void showLoginFailureDialog() {
		// Shown when the login post returns a status other than 200; the poll page is still loaded
		// afterwards.
		QMAlertDialogFragment loginFailureDialog = QMAlertDialogFragment.newInstance(DIALOG_LOGIN_FAILURE_CONFIRMATION, null,
				L.getString(L.LABEL_LUMI_LOGIN_FAIL_TITLE, getString(R.string.LABEL_LUMI_LOGIN_FAIL_TITLE)),
				L.getString(L.LABEL_LUMI_LOGIN_FAIL_MESSAGE, getString(R.string.LABEL_LUMI_LOGIN_FAIL_MESSAGE)),
				L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null);
		loginFailureDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
	}

	/**
	 * Handles the back key: goes back in the web history, or asks before
	 * leaving when no history is left. Consumed while a poll is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Only the first key-down counts; repeats of a held back key are not handled here and
		// return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// There is no back button in the native menu, thus QP users
			// can't move back easily between Lumi's sections.
			// This method allows going back to previous pages until QP page
			// then it asks the user if they want to leave.
			if (isPollOpen == false) {
				// Prevent user from going back while poll is open in webview.
				if (webView.canGoBack()) {
					// Example: at index 3 the entry checked is index 2. If that entry is app:html,
					// the client and bridge are rebound instead of navigating back to it.
					int currentPosition = webView.copyBackForwardList().getCurrentIndex();
					int previousIndex = currentPosition - 1;
					String previousURL = webView.copyBackForwardList().getItemAtIndex(previousIndex).getUrl();
					if ("app:html".equals(previousURL)) {
						bindContents();

					} else {
						webView.goBack();
					}

				} else {
					// With no web history left the user is asked before leaving, and the key still
					// returns false.
					showWarningOfLeavingJoinInDialog();
				}
			} else {
				handled = true;
			}

		} else if (keyCode == 84) {
			// Key code 84 is consumed without any action.
			handled = true;
		}
		// Returning false leaves the event unconsumed.
		return handled;
	}

	/**
	 * This is invoked when an Activity is resumed, restarted, or anytime
	 * invalidateOptionsMenu() is called. If you're using an options menu, this
	 * is where you'll likely update menu items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true; // You must return true for the menu to be displayed; if
						// you return false it won't show up
	}

	/**
	 * Handle any MenuItem's that can be clicked here; they should match those
	 * in xml definitions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button asks before leaving, as the back key does at the start of the history.
			showWarningOfLeavingJoinInDialog();
			break;

		default:
			// If MenuItem not found above, return parent handler
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Prepare JSONObject formated to Lumi's API's login needs.
	 * 
	 * @return login request with the user id and first and last name.
	 */
	public JSONObject getLoginJSONrequest() {
		// Any exception is logged and the object is returned with whatever keys were set before
		// it.
		JSONObject postLoginrequest = new JSONObject();
		try {
			// check if logged in user is in lumi.
			if (isUserLumiPublished() == true) {
				// Each name getter call loads and invalidates the attendee again; index 0 is the
				// first name and index 1 the last name.
				postLoginrequest.put("qmUserId", getLumiLogInUserAttendeeId());
				postLoginrequest.put("firstName", getLumiLoginUserAttendeeName()[0]);
				postLoginrequest.put("lastName", getLumiLoginUserAttendeeName()[1]);

			}
			// If user is not provided as not published to lumi.
			else {
				// Unpublished users log in under the installation id with a fixed anonymous name
				// and an empty last name.
				postLoginrequest.put("qmUserId", getUDIDForLumiLogIn());
				postLoginrequest.put("firstName", "Anonymous");
				postLoginrequest.put("lastName", "");
			}

		} catch (Exception ex) {
			QL.tag(TAG).d(ex.getMessage());
			ex.printStackTrace();
		}
		return postLoginrequest;

	}

	// check if current QP logged in user is published.
	public boolean isUserLumiPublished() {
		boolean isUserLumiPublished = false;
		boolean isUserLoggedIn = getQPQuickEvent().getQPUserManager().getUserLoggedIn();
		// True only when a user is logged in and the live poll is not anonymous, so an anonymous
		// poll sends the anonymous identity even for logged-in users.
		if (isUserLoggedIn == true && mLivePoll.getIsAnonymous() == false) {
			isUserLumiPublished = true;
		}
		return isUserLumiPublished;
	}

	// return installation UUID for use when user not published to Lumi.
	public String getUDIDForLumiLogIn() {
		Installation install = new Installation();
		return install.getId(this);
	}

	// Return QP user attendee ID if logged in.
	public String getLumiLogInUserAttendeeId() {
		return getQPQuickEvent().getQPUserManager().getUserAttendeeId();
	}

	// Return QP user attendee name if logged in.
	public String[] getLumiLoginUserAttendeeName() {
		// Both names are copied out before invalidate releases the attendee.
		QPAttendee atten = mAttendeeDAO.init(getQPQuickEvent().getQPUserManager().getUserAttendeeId());
		String[] userName = new String[] { atten.getFirstName(), atten.getLastName() };
		atten.invalidate();
		return userName;
	}

	// ////////////////////////// Notification of Connection changes
	// /////////////////////////////

	/**
	 * Listens for connectivity changes to warn the user when the connection
	 * is lost.
	 */
	private void startListening() {
		IntentFilter filter = new IntentFilter();
		// Same action string as ConnectivityManager.CONNECTIVITY_ACTION, which the receiver
		// compares against.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(getNetworkChangedBroadcastReceiver(), filter);
	}

	private void stopListening() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is logged and ignored here.
		try {
			unregisterReceiver(getNetworkChangedBroadcastReceiver());
		} catch (IllegalArgumentException e) {
			QL.tag(TAG).d(e.getMessage());
		}
	}

	protected BroadcastReceiver getNetworkChangedBroadcastReceiver() {
		if (mNetworkChangedReceiver == null) {
			mNetworkChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						// Only going offline is reported; reconnecting shows nothing.
						boolean isOnline = ActivityUtility.isOnline(QPJoinInWebActivity.this);
						if (isOnline == false) {
							showWarningofNetworkConnectionLoss();
						}
					}
				}
			};
		}
		return mNetworkChangedReceiver;
	}

	// //////////////////// Network connection problem dialog buttons methods
	// /////////////////////

	@Override
	public void onPositiveButtonClicked(int id, Bundle arguments) {
		switch (id) {

		case DIALOG_LEAVING_JOININ:
			webView.loadUrl("about:blank");
			break;
		}
		// Runs for every dialog id, so OK on the network or login failure dialogs also closes the
		// activity.
		finish();
	}

	@Override
	public void onNegativeButtonClicked(int id, Bundle arguments) {
		switch (id) {
		case DIALOG_LEAVING_JOININ:
			// allow staying where user is as no changes need to be made.
			break;
		}
	}

	// ////// Logs in to Lumi when the activity starts
	// ////////

	public class DoLumiLoginAsync extends AsyncTask<Void, Void, Boolean> {
		String sessionCookie; // holds session cookie.
		CookieManager cookieManager;

		@Override
		protected void onPreExecute() {
			cookieManager = CookieManager.getInstance();
			// Drops old session cookies before the new login's cookies are copied in; this runs on
			// the UI thread before doInBackground.
			cookieManager.removeSessionCookie();
			setLoadingProgressBarVisible(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bool;

			try {
				// Runs off the UI thread, so any UI work from here goes through runOnUiThread.
				JSONObject postLoginrequest = getLoginJSONrequest();

				HttpClient myClient = new MyDefaultHttpClient().getMyDefaultHttpClient();

				// Build service URL.
				String urlFullPath = ((QPJoinInComponent) qpComponent).getLumiBaseUrl();
				String LoginPath = ((QPJoinInComponent) qpComponent).getLumiLoginPath();
				// The login URL is the base URL and login path joined with no separator added.
				String urlLoginPath = urlFullPath + LoginPath;

				HttpPost mHttpPost = MyDefaultHttpPost.getMyDefaultHttpPost(urlLoginPath);

				HttpParams HttpPostParams = new BasicHttpParams();
				mHttpPost.setParams(HttpPostParams);

				JSONEntity myEntity = new JSONEntity(postLoginrequest, "UTF-8");
				mHttpPost.setEntity(myEntity);
				// Set headers and format.
				mHttpPost.setHeader("Accept", "application/json");
				mHttpPost.setHeader("Content-Type", "application/json");
				mHttpPost.setHeader("User-Agent", "Android");

				long startTime = System.currentTimeMillis();

				HttpResponse response = myClient.execute(mHttpPost);

				int status = response.getStatusLine().getStatusCode();
				// A non-200 status shows the failure dialog but still counts as a completed
				// request below.
				if (status != 200) {
					// Show alert about login failure.
					runOnUiThread(new Runnable() {
						public void run() {
							showLoginFailureDialog();
						}
					});

				} else {
					// extract session cookie and synch it with WebView.
					List<Cookie> cookies = ((AbstractHttpClient) myClient).getCookieStore().getCookies();
					for (int i = 0; i < cookies.size(); i++) {

						Cookie sessionCookie = cookies.get(i);
						String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue();
						cookieManager.setCookie(sessionCookie.getDomain(), cookieString);
						isLoggedInToLumi = true;
					}
					// Flushes the copied cookies so the WebView sends them when the poll page
					// loads.
					CookieSyncManager.getInstance().sync();
				}

				long responseTime = System.currentTimeMillis() - startTime;

				HttpEntity resEntity = response.getEntity();
				String responseEntity = EntityUtils.toString(resEntity);
				responseEntity = responseEntity.trim();
				// True for any completed request, including a non-200 status; the exception
				// branches below give null.
				bool = true;

			} catch (SSLHandshakeException e) {
				QL.tag(TAG).d(e.getMessage());
				runOnUiThread(new Runnable() {
					public void run() {
						showWarningofNetworkConnectionLoss();
					}
				});
				bool = null;

			} catch (Exception ex) {
				QL.tag(TAG).d(ex.getMessage());
				ex.printStackTrace();
				bool = null;
			}

			return bool;
		}

		@Override
		protected void onPostExecute(Boolean Bool) {
			// Runs on the UI thread. The result is not checked, so the poll page loads after
			// success, a non-200 status or an exception alike.
			CookieSyncManager.getInstance().sync();
			setLoadingProgressBarVisible(false);

			String urlFullPath = ((QPJoinInComponent) qpComponent).getLumiBaseUrl();
			String pollPath = ((QPJoinInComponent) qpComponent).getLumiPollPath();
			String sessionPoodId = mLivePoll.getSessionId();
			// Base URL, poll path and session id are joined as they are, so any separators must
			// already be in the configured values.
			String url = urlFullPath + pollPath + sessionPoodId;
			webView.loadUrl(url);
		}

	}

	private class LumiWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Refreshes the options menu for each new page.
			supportInvalidateOptionsMenu();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			boolean resp = false;
			return resp;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Escape the HTML so it stays inside the JS string literal.
			String escapedHtml = eventDetailHtml.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
			// Replaces the content of the element with id quickMobileHeader with the event HTML
			// through the page's $ function.
			webView.loadUrl("javascript:$(\"#quickMobileHeader\").html('" + escapedHtml + "');", null);
			// Registers a callback with the page's METiS object that calls the bridge with
			// pollIsOpen when the vote state is true and pollIsClosed otherwise, feeding
			// JavaScriptInterface.call; it is registered again on every page load.
			webView.loadUrl("javascript:" + "window.METiS.RegisterVoteStateCallback(function (state)"
					+ " { " + " window.console.debug(\"voteStateCallBack\"); \n" + " if (state === true) "
					+ " \n      WebViewJavascriptBridge.call(\"pollIsOpen\");" + " \nelse" + " \n     WebViewJavascriptBridge.call(\"pollIsClosed\"); \n" + "});" + " \n");

			// Both branches refresh the options menu, here for URLs containing Discussions or
			// Session.
			if (url.contains("Discussions")) {
				supportInvalidateOptionsMenu();

			} else {
				if (url.contains("Session")) {
					supportInvalidateOptionsMenu();
				}
			}

		}

	}

	/**
	 * These setters replace the component, DAOs and live poll set during onCreate and
	 * setupActivity; a replacement only affects calls made after it.
	 */
	protected void setAttendeeComp(QPAttendeesComponent component) {
		this.mQPAttendeesComponent = component;
	}

	protected void setAttendeeDAO(AttendeeDAO DAO) {
		mAttendeeDAO = DAO;
	}

	protected void setLivePollDAO(LivePollDAO DAO) {
		mLivePollDAO = DAO;
	}

	protected void setQPLivePoll(QPLivePoll livePoll) {
		mLivePoll = livePoll;
	}

}
