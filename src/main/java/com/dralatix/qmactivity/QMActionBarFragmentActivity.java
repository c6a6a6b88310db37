/*
 * Base activity for the event app's screens that use the support action bar. In onCreate it pulls
 * the component, quick event, cursor repository and style sheet from QMCommon and QMCommonActions,
 * then applies titles, backgrounds and analytics around the lifecycle. When the event's database
 * has a swap waiting, it runs a private AsyncTask. That happens at creation, or after a database
 * download finishes while in a snap event. The task swaps the database under a progress dialog and
 * posts OnFullDataUpdateCompleteEvent on the event bus. Subclasses supply bindContents and
 * styleViews and may override the boolean hooks that gate analytics, menus and the determinate
 * progress bar.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dralatix.application.QMApplication;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.event.OnFullDataUpdateCompleteEvent;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLayout;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QPSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtilityCore;

import java.util.Hashtable;

public abstract class QMActionBarFragmentActivity extends ActionBarActivity
		implements QMInterface, QMFragmentInterface, ObservableSubject {

	/**
	 * Cursors keyed by tag, taken from QMCommon in onCreate; manageCursor adds to it and onDestroy
	 * hands it back to QMCommon.onDestroy for release.
	 */
	private Hashtable<String, Cursor> qCursorsRepo;

	/**
	 * Created in onCreate and passed to both QMCommon.initActivity and QMCommon.onDestroy, so the
	 * same receiver instance is set up and torn down.
	 */
	private BroadcastReceiver mScreenReceiver;

	protected QMCommonActions qmCommonActions;

	protected Menu mActionMenu;

	/**
	 * Holds -1 until onCreate copies QMCommon.getComponentIndex().
	 */
	private int qComponentIndex;

	protected QPComponent qpComponent = null;

	protected QPQuickEvent qpQuickEvent = null;

	protected QPStyleSheet styleSheet = null;

	protected Localer localer;

	/**
	 * Every observer method delegates here, and it is only created in onCreate, so observers
	 * cannot be registered before that.
	 */
	protected ObserverableSubjectImpl mObservable;

	/**
	 * onStart only calls QMCommon.onStart while this is still false; onCreate sets it right after
	 * QMCommon.initActivity has run.
	 */
	private boolean hasAttemptedQPComponentInitialization;

	/**
	 * Created on the first onStart and reattached on later starts, so a single helper serves every
	 * start and stop cycle.
	 */
	private DownloadReceiverHelper mDbReceiverHelper;

	protected QPSharedPreferenceUtility mSharedPrefUtil;


	/**
	 * When non-empty, this name replaces the component's analytics name in reportEventAnalytics
	 * and reportAnalytics; it is read from the "component_name_analytics_override" extra.
	 */
	protected String qComponentAnalyticsNameOverride = null;
	/**
	 * Whether the progress bar is visible in the action bar.
	 */
	protected boolean isProgressBarIndeterminateVisible = false;

	public QMActionBarFragmentActivity() {
		qComponentIndex = -1;
		hasAttemptedQPComponentInitialization = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		qmCommonActions = new QMCommonActionsImpl();

		mScreenReceiver = new ScreenReceiver();

		Bundle extras = getIntent().getExtras();

		// A restored state takes precedence over the launch extras; onSaveInstanceState copies
		// those extras into the saved bundle, so both carry the same keys.
		QMCommon.initActivity(savedInstanceState == null ? extras : savedInstanceState, this,
				mScreenReceiver);

		hasAttemptedQPComponentInitialization = true;

		// Read only after QMCommon.initActivity has run with this activity.
		qComponentIndex = QMCommon.getComponentIndex();

		qCursorsRepo = QMCommon.getCursorsRepo();

		qpQuickEvent = qmCommonActions.initQPSnapEvent(this, extras);

		// Falls back to QMCommon's component when the extras yield none.
		qpComponent = qmCommonActions.initQPComponent(extras);
		if(qpComponent == null) {
			qpComponent = QMCommon.getQPComponent();
		}

		// localer is assigned only here, and SwapDBAsyncTask reads it in onPreExecute.
		if (qpQuickEvent != null) {
			localer = qpQuickEvent.getLocaler();
			// The context is keyed by app id plus selected locale, the same pair SwapDBAsyncTask
			// rebuilds in doInBackground.
			QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), qpQuickEvent.getQPEventLocaleManager().getSelectedLocale());
			QPDatabaseManager databaseManager = QPDatabaseManagerImpl.getInstance(this);
			if(databaseManager.isSwapDatabaseAvailable(dbContext)){
				SwapDBAsyncTask asyncTask = new SwapDBAsyncTask();
				asyncTask.execute();
			}
		}

		if(extras != null){
			qComponentAnalyticsNameOverride = extras.getString("component_name_analytics_override");
		}

		// Window features must be requested before any content view is set, so subclasses should
		// call setContentView after super.onCreate.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		if (shouldRequestActionBarDeterminateProgressBar())
			supportRequestWindowFeature(Window.FEATURE_PROGRESS);

		mObservable = new ObserverableSubjectImpl();

		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onCreate()");

		// getStyleSheet reads the multi-event manager's current event, not qpQuickEvent, so the
		// two may come from different events.
		styleSheet = getStyleSheet();

        mSharedPrefUtil = new QPSharedPreferenceUtilityCore(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!hasAttemptedQPComponentInitialization) {

			QMCommon.onStart(this, getIntent().getExtras());
			hasAttemptedQPComponentInitialization = true;
		}
		// Registered here and undone in onStop, so download receivers and bus subscriptions exist
		// only between start and stop.
		registerDBUpdateReceiver();
		registerBusStops();

		// Runs on every start, so returning to this screen reports the view again.
		reportEventAnalytics();

		// On API level 15 and lower, the indeterminate indicator is hidden explicitly on each
		// start.
		if(Build.VERSION.SDK_INT <= 15){
			setLoadingProgressBarVisible(false);
		}

		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onStart()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onPause()");
	}

	protected void registerDBUpdateReceiver() {
		if(mDbReceiverHelper == null) {
			mDbReceiverHelper = new DownloadReceiverHelper(this);
		} else {
			mDbReceiverHelper.attach(this);
		}
		mDbReceiverHelper.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
			@Override
			public void onDownloadProgressChange(Intent downloadIntent, int percentDownloaded) {}

			@Override
			public void onDownloadFinished(Intent downloadIntent) {
				// A finished download swaps the database only while the manager is in a snap
				// event; other outcomes are ignored.
				QPMultiEventManager eventManager = QPMultiEventManagerImpl.getInstance();
				if(eventManager.isInSnapEvent()) {
					SwapDBAsyncTask asyncTask = new SwapDBAsyncTask();
					asyncTask.execute();
				}
			}

			@Override
			public void onDownloadFailed(Intent downloadIntent, String statusMessage) {

			}

			@Override
			public void onDownloadCanceled() {}

			@Override
			public void onDownloadNoUpdate() {

			}
		});
	}

	protected void unregisterDBUpdateReceiver() {
		if(mDbReceiverHelper != null) {
			mDbReceiverHelper.unregisterReceivers();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// A first back press and any key other than search both go to the default handling; only
		// search is consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key opens the search view.
			ActivityUtility.showDebugMessage(this, "Search clicked");
			launchSearchView();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Call after onCreate, because the bar color comes from styleSheet, which onCreate sets.
	 */
	protected void setupActivity() {
		setTitle();
		setBackground();
		ActionBar ab = getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			ab.setBackgroundDrawable(new ColorDrawable(styleSheet.getBarTintColor()));
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void launchSearchView() {
		QMCommon.launchSearchView(this);
	}

	/**
	 * The name is chosen in order: the override, then the component's analytics name, then the
	 * helper with no name. Example: with override "Map", this reports ("Map", "details:primary",
	 * {""}).
	 */
	public final void reportEventAnalytics() {
		String[] params = getAnalyticsParams();
		if(shouldReportAnalytics()) {
			if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
				reportAnalyticsWithName(qComponentAnalyticsNameOverride,	getAnalyticsViewKey(), params);
			} else if (qpComponent != null) {
				reportAnalyticsWithName(qpComponent.getAnalyticsName(), getAnalyticsViewKey(), params);
			} else {
				// qpComponent is always null on this branch.
				QMAnalyticsHelper.reportAnalytics(this, qpComponent, getAnalyticsViewKey(), params);
			}
		}
	}

	public void reportAnalytics(String event, String... param) {
		if(shouldReportAnalytics()) {
			if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
				reportAnalyticsWithName(qComponentAnalyticsNameOverride, event, param);
			} else  if (qpComponent != null) {
				reportAnalyticsWithName(qpComponent.getAnalyticsName(), event, param);
			} else {
				QMAnalyticsHelper.reportAnalytics(this, qpComponent, event, param);
			}
		}
	}

	/**
	 * The shouldReportAnalytics gate is repeated here, so direct calls from subclasses are gated
	 * too.
	 */
	public void reportAnalyticsWithName(String compName, String event, String... param) {
		if(shouldReportAnalytics()) {
			QMAnalyticsHelper.reportAnalytics(this, compName, event, param);
		}
	}

	public boolean shouldReportAnalytics(){
		return true;
	}

	protected final void startAnalytics(){
		QMAnalyticsHelper.startAnalyticsSession(this, "default");
	}

	public void stopAnalytics(){
		QMAnalyticsHelper.stopAnalyticsSession();
	}

	/**
	 * Default parameters are a single empty string.
	 */
	public String[] getAnalyticsParams() {
		return new String[] { "" };
	}

	protected String getAnalyticsViewKey() {
		return "details:primary";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a component no menu is shown, and mActionMenu is left unset.
		if (qpComponent == null) {
			return false;
		}
		mActionMenu = menu;
		return shouldShowActionBar();
	}

	/**
	 * Each item's current title is treated as a lookup key. For a title "search", a string
	 * resource named "search" becomes the default when one exists, since getIdentifier returns 0
	 * if none does, and L.getString may then replace it. Every item needs a non-null title.
	 */
	protected void updateOptionsMenuTitle(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			String titleStringKey = item.getTitle().toString();
			String defaultString = titleStringKey;
			int stringId = getResources().getIdentifier(titleStringKey, "string", getPackageName());
			if (stringId != 0) {
				defaultString = getString(stringId);
			}
			String newString = L.getString(titleStringKey, defaultString);
			item.setTitle(newString);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean b = super.onPrepareOptionsMenu(menu);
		updateOptionsMenuTitle(menu);
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean optionSelected = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes this activity instead of navigating to a parent.
				finish();
				break;
			case R.id.search:
				launchSearchView();
				break;
			// Items with id 0 show a debug message and then fall through to the default handling.
			case 0:
				ActivityUtility.showDebugMessage(this, "Menu item not initialized");
				// falls through
			default:
				optionSelected = super.onOptionsItemSelected(item);
				break;
		}
		return optionSelected;

	}

	protected boolean getMenuItemIsVisible(int menuId) {
		return true;
	}

	protected int getNumberOfActions() {
		return 3;
	}

	protected boolean shouldShowActionBar() {
		return true;
	}

	protected boolean shouldRequestActionBarDeterminateProgressBar() {
		return false;
	}

	protected final void setTitle(String title, QPStyleSheet styleSheet) {
		// A null or empty title is replaced by the component's title; the action bar only changes
		// while it is showing.
		if (TextUtils.isEmpty(title) && qpComponent != null) {
			title = qpComponent.getTitle();
		}

		QMCommon.setActivityTitle(this, qpComponent, title, styleSheet);
		ActionBar ab = getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			ab.setTitle(title);
		}
	}

	protected final void resetActionBarTitle() {
		ActionBar ab = getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			ab.setTitle("");
		}
	}

	public final String getActionBarTitle() {
		ActionBar ab = getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			return ab.getTitle().toString();
		}
		return null;
	}

	protected final void setSubTitle(String subtitle) {
		ActionBar ab = getSupportActionBar();
		ab.setSubtitle(subtitle);
	}

	protected final void setTitle() {
		Bundle b = getIntent().getExtras();
		// The "activity_title" extra goes through Activity.setTitle(CharSequence), which skips
		// QMCommon.setActivityTitle and the style sheet.
		if (b != null && b.containsKey("activity_title")) {
			setTitle(b.getString("activity_title"));
		} else {
			setTitle("", styleSheet);
		}
	}

	protected void setBackground() {
		try {
			QPQuickEvent snapEvent = getQPQuickEvent();
			QPLayout layout = snapEvent.getLayout();
			// A null quick event throws here and is only logged; with no component, the background
			// is looked up under "Home".
			QMCommon.setBackground(this, qpComponent == null ? "Home" : qpComponent.getName(), layout, qpQuickEvent);
		} catch (Exception e) {
			QL.with(this).d("Error: " + e.getMessage() + "Failed to load background from resource.");
		}
	}

	/**
	 * Any failure is printed and ignored, leaving the current background.
	 */
	protected void setBackground(int resource) {
		try {
			QMCommon.setBackground(this, resource, getStyleSheet());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setBackground(Drawable drawable) {
		try {
			QMCommon.setBackground(this, drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setBackgroundColor(int color) {
		try {
			QMCommon.setBackgroundColor(this, color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void launchDialog(DialogFragment dialogFrag, String tag) {
		FragmentManager qFragManager = getSupportFragmentManager();
		if (qFragManager == null) {
			QL.with(this).d("FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
		} else {
			// Any fragment already under the tag is removed first, so one tag never has two
			// dialogs. addToBackStack lets the back key pop the dialog, and show commits the
			// transaction.
			FragmentTransaction ft = qFragManager.beginTransaction();
			ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
			Fragment prev = qFragManager.findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			dialogFrag.show(ft, tag);
		}
	}

	protected void attachAppIdToBundle(Bundle bundle) {
		// Nothing is added unless both the bundle and the quick event exist; the key matches
		// attachAppIdToIntent.
		if (bundle != null && qpQuickEvent != null){
			bundle.putString("snapEventAppId", qpQuickEvent.getAppId());
		}
	}

	protected void attachAppIdToIntent(Intent intent){
		if (intent != null && qpQuickEvent != null){
			intent.putExtra("snapEventAppId", qpQuickEvent.getAppId());
		}
	}

	public void resetActionBarCustomView(){
		getSupportActionBar().setCustomView(null);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
	}

	@Override
	public void setActivityCustomView(View customView){
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void resetActivityActionBarTitle(){
		ActionBar ab = getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			ab.setTitle("");
		}
	}

	@Override
	public void popBackStack(String tag, int flags){
		getSupportFragmentManager().popBackStack(tag, flags);
	}

	@Override
	public void setActivityTitle(String title){
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void setActivitySubTitle(String subtitle){
		setSubTitle(subtitle);
	}

	@Override
	public QPComponent getQPComponent() {
		return qpComponent;
	}

	@Override
	public QPQuickEvent getQPQuickEvent() {
		return qpQuickEvent;
	}

	public QPComponent getQPComponentByName(String componentName) {
		QPComponent component = null;
		// Returns null when there is no quick event or no component has that name.
		if (qpQuickEvent != null) {
			component = (QPComponent) qpQuickEvent.getQPComponentsByName().get(componentName);
		}
		return component;
	}

	@Override
	public QMApplication getQMApplication() {
		return (QMApplication) getApplication();
	}

	public int getComponentIndex() {
		return qComponentIndex;
	}

	protected void manageCursor(Cursor cursor, String tag) {
		QMCommon.manageCursor(qCursorsRepo, cursor, tag);
	}

	@Override
	protected void onStop() {
		super.onStop();

		unregisterDBUpdateReceiver();
		unregisterBusStops();
		// Application status is reset only when analytics reporting is enabled.
		if(shouldReportAnalytics()) {
			QMCommon.resetApplicationStatus(this);
		}

		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onStop()");
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the screen receiver and cursors are released while the
		// activity still exists. Clearing observers stops their handlers from receiving further
		// messages.
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		if (mObservable != null) {
			mObservable.removeAllObservers();
		}

		super.onDestroy();
		QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onDestroy()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the launch extras is what lets onCreate hand savedInstanceState to initActivity
		// in place of the extras.
		if (getIntent().getExtras() != null) {
			outState.putAll(getIntent().getExtras());
		}
	}

	@Override
	public void setProgressBarStatus(int progress) {
		if (shouldRequestActionBarDeterminateProgressBar()) {
			// Input is scaled by 100 into the support progress range of 0 to 10000, so 50 becomes
			// 5000; values are expected to run from 0 to 100. Nothing happens unless the
			// determinate bar was requested.
			int displayProgress = progress * 100;
			setSupportProgress(displayProgress);
		}
	}

	@Override
	public void setLoadingProgressBarVisible(final boolean isVisible) {
		// Posted to the UI thread so background work can call it; the menu is invalidated after
		// each change.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					setSupportProgressBarIndeterminateVisibility(isVisible);
					supportInvalidateOptionsMenu();
				}
			}
		});
	}

	@Override
	public boolean isLoadingProgressBarVisible() {
		return isProgressBarIndeterminateVisible;
	}

	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		ActionBar ab = getSupportActionBar();
		// The flag changes only while the bar is showing, so isLoadingProgressBarVisible reports
		// the last change applied to a visible bar.
		if (ab != null && ab.isShowing()) {
			super.setSupportProgressBarIndeterminateVisibility(visible);
			isProgressBarIndeterminateVisible = visible;
		}
	}

	@Override
	public void registerObserver(Object key, Handler handler) {
		mObservable.registerObserver(key, handler);
	}

	@Override
	public void unRegisterObserver(Object key) {
		mObservable.unRegisterObserver(key);
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	@Override
	public void notifyObservers(int message, Object obj) {
		mObservable.notifyObservers(message, obj);
	}

	@Override
	public void refresh() {
		// QMCommon refreshes shared state first, then the subclass rebinds its views.
		QMCommon.refresh(this);
		bindContents();
	}

	@Override
	public void requestReturnToPreviousState() {
		finish();
	}

	@Override
	public void runOnActivityUiThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	@Override
	public void invalidateActivityOptionsMenu() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				supportInvalidateOptionsMenu();

			}
		});
	}

	/**
	 * Empty hook called from onStart and paired with unregisterBusStops in onStop.
	 */
	protected void registerBusStops() {

	}

	protected void unregisterBusStops() {

	}

	/**
	 * Returns the stylesheet of the current event, or a default one when
	 * there is no current event.
	 */
	public QPStyleSheet getStyleSheet() {
		QPStyleSheet styleSheet = null;
		QPMultiEventManager eventManager = QPMultiEventManagerImpl.getInstance();
		String currentEventId = eventManager.getCurrentQuickEventId();
		QPQuickEvent currentEvent = eventManager.getSnapEventByAppId(currentEventId);
		// With no current event, a freshly initialised default style sheet is returned, so the
		// result is never taken from a null event.
		if (currentEvent == null) {
			styleSheet = new QPStyleSheet();
			styleSheet.init();

		} else {
			styleSheet = currentEvent.getStyleSheet();
		}
		return styleSheet;
	}

	protected abstract void bindContents();

	protected abstract void styleViews();

	/**
	 * Swaps the event database off the UI thread while a progress dialog shows. On finish, it
	 * posts OnFullDataUpdateCompleteEvent so listeners reload.
	 */
	private class SwapDBAsyncTask extends AsyncTask<Void, Void, Void> {
		private QMProgressDialogFragment progressDialogFragment;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The message comes from localer with the resource string as fallback; localer must
			// already be set by onCreate.
			progressDialogFragment = QMProgressDialogFragment.newInstance(localer.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE)), false);
			progressDialogFragment.show(getSupportFragmentManager(), QMProgressDialogFragment.TAG);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			String locale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
			QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), locale);
			QPDatabaseManager dbManager = QPDatabaseManagerImpl.getInstance(QMActionBarFragmentActivity.this);
			// After the swap, the database is opened again with ConferenceDB and then UserInfoDB
			// attached.
			dbManager.swapDatabase(dbContext);
			dbManager.getQPDatabaseWithAttachedDB(dbContext, "ConferenceDB");
			dbManager.getQPDatabaseWithAttachedDB(dbContext, "UserInfoDB");
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The dialog may never have been added, and the activity may already have saved its
			// state, hence the isAdded check and dismissAllowingStateLoss.
			if(progressDialogFragment != null && progressDialogFragment.isAdded()){
				progressDialogFragment.dismissAllowingStateLoss();
			}
			QPEventBus.getInstance().post(new OnFullDataUpdateCompleteEvent());
		}
	}
}
