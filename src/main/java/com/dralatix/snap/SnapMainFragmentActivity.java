/*
 * Runs the main snap screen: a sliding drawer holding the user's downloaded events
 * (MySnapEventsFragment), a search fragment for finding new events, and a header with language and
 * database-refresh buttons. onCreate decides, once per install through the
 * "applicationHasShownEnterpriseLocale" preference, whether to apply a locale, show the language
 * list or just start a database update. Event lookups by PIN or QR code go to the container
 * component, whose results return through getInfoDidFinish and getInfoDidFailWithMessage. Snap
 * event downloads report back through the OnDownloadReceiver callbacks, and database downloads
 * through DownloadReceiverHelper listeners. The canRemoveLanguageFragment and
 * hasLanguageDownloadCompleted flags make sure the language fragment is popped only while the
 * activity is resumed.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.dralatix.conference.languages.AvailableLanguagesListFragment;
import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPDatabaseManager;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPLocaleManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEventBase;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

/**
 * Implements several listener interfaces so the fragments, SnapFactory and the download receiver
 * helpers can all call back into this one activity, which then updates the shared fragments and
 * views.
 */
public class SnapMainFragmentActivity extends QMActionBarFragmentActivity
		implements
			MySnapEventsFragment.OnSnapEventActionListener,
			SnapFindEventsFragment.SnapEventDownloadListener,
			SnapFactory.SnapFactoryGetSnapInfoCallback,
			AvailableLanguagesListFragment.OnLocaleSelectedListener,
			OnDownloadReceiver,
			AvailableLanguagesListFragment.OnContainerLangNameSelectedListener {

	/**
	 * Key under which onSaveInstanceState stores whether the sliding drawer was open; onCreate
	 * reads it back and reopens the drawer.
	 */
	private static final String DRAWER_OPEN = "draweropen";

	/**
	 * Duration in milliseconds of the header slide animation; reset also waits this long before
	 * resetting the list controls.
	 */
	private static final int ANIMATION_TIME = 250;
	/**
	 * Divisor for the header height: a header measured at 200 px gives a step of 40 px per
	 * animation frame in hideHeader.
	 */
	private static final int ANIMATION_FRAME = 5;

	private QPContainerComponent mQPContainerComponent;
	private MySnapEventsFragment mMySnapEventsFragment;
	private SnapFileManager mSnapFileManager;
	private SnapFindEventsFragment mFindEventsFragment;
	/**
	 * Counts back presses on the main screen for the press-twice-to-exit rule; any key event that
	 * is not a first back press sets it back to 0.
	 */
	private int backCounter = 0;
	private SnapFactory mFactory;
	/**
	 * Progress dialog shared between the lookup starters (addEvent, handleQRCodeScanedUrl) and the
	 * result callbacks that dismiss it.
	 */
	private ProgressDialog dialog;
	private SlidingDrawer mSlidingDrawer;
	private SnapEventDAO mSnapEventDAO;
	private MySnapEventDAO mMySnapEventDAO;
	private ImageView mHandleLeft;
	private ImageView mHandleRight;
	private LinearLayout mSlideDrawerHeaderLayout;
	private RelativeLayout mHeaderLayout;
	private TextView mEventHandleView;
	private ImageView mHeaderImageView;
	private ImageView mRefreshBtn;
	/**
	 * Receives snap event download broadcasts with this activity as OnDownloadReceiver; registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;
	/**
	 * Listens for database downloads started by the refresh button or by onCreate, re-enabling the
	 * refresh button when one ends.
	 */
	private DownloadReceiverHelper mContainerReceiverHelper;
	/**
	 * Replaced with a new helper on every locale selection; each of its listeners unregisters it
	 * when the download reaches a final state.
	 */
	private DownloadReceiverHelper mReceiverHelper;
	private AvailableLanguagesListFragment mAvailableLanguagesFragment;
	private ImageView mLangSettingBtn;
	/**
	 * Progress overlay created by UiBlockerFragment.block; the language download listeners push
	 * percentages into it.
	 */
	private UiBlockerFragment mBlockerFragment;
	/**
	 * True only between onResume and onPause; popping the language fragment is allowed only while
	 * it is true.
	 */
	private boolean canRemoveLanguageFragment = false;
	/**
	 * Set when a language database download finishes; if the activity was paused at that moment,
	 * onResume uses it to remove the language fragment later.
	 */
	private boolean hasLanguageDownloadCompleted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_main);
		// setupActivity must run before bindContents, because bindContents sets a click listener
		// on mRefreshBtn, which setupActivity looks up.
		setupActivity();
		bindContents();

		// Built after setupActivity so mMySnapEventDAO is already set; this activity is passed
		// both as context and as the get-info callback.
		mFactory = new SnapFactory(this, mMySnapEventDAO, null, this, null);

		mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
		mSnapDownloadReceiverHelper.register(this);

		// Restores the drawer state saved by onSaveInstanceState after a recreation.
		if (savedInstanceState != null) {
			boolean isDrawerOpen = savedInstanceState.getBoolean(DRAWER_OPEN);
			if (isDrawerOpen) {
				mSlidingDrawer.open();
			}
		}

		// May be null; that null is what tells the second branch below apart from the third.
		String lang = getQPQuickEvent().getSnapAppAvailableLocale();
		// First-run branch when the event offers exactly one locale: that single locale is applied
		// through onLangNameSelected, which registers a download listener and blocks the UI, and
		// then a forced locale-list download is started for it under the container app id.
		// Example: locales {en} with the flag unset takes this branch; once the flag is true the
		// final else is taken instead.
		if (getQPQuickEvent().getLocales().size() == 1
				&& !mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(),
				"applicationHasShownEnterpriseLocale", false)) {
			this.onLangNameSelected(getQPQuickEvent().getLocales().entrySet()
					.iterator().next().getValue());
			// The "com.dralatix.quickstart.service.download.*" extras carry the URL, app id,
			// locale and force flag to DatabaseUpdateService through startDatabaseService.
			String rpcUrl = getQPQuickEvent().getRPCUrl("getLocaleList");

			Bundle bundle = new Bundle();
			bundle.putString("com.dralatix.quickstart.service.download.url",
					rpcUrl);
			bundle.putString("com.dralatix.quickstart.service.download.appid",
					QPMultiEventManagerImpl.getInstance().getContainerQuickEvent().getAppId());
			bundle.putString("com.dralatix.quickstart.service.download.locale",
					getQPQuickEvent().getLocales().entrySet().iterator().next().getValue());
			bundle.putBoolean("com.dralatix.quickstart.service.download.force",
					true);
			startDatabaseService(bundle);
			mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(),
					"applicationHasShownEnterpriseLocale", true);
		} else if (!getQPQuickEvent().getLocales().isEmpty() && lang == null
				&& !mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(),
				"applicationHasShownEnterpriseLocale", false)) {
			// Second branch: several locales exist, no snap app locale was found (lang is null)
			// and the flag is unset. The language list opens in setting_language_fragment with the
			// "container" argument, and the user's choice comes back through onLangNameSelected.
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
			Bundle bundle = new Bundle();
			bundle
					.putString(
							"activityArgument",
							"container");
			mAvailableLanguagesFragment.setArguments(bundle);

			ft.add(R.id.setting_language_fragment,
					mAvailableLanguagesFragment, "language");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft
					.addToBackStack("language");
			ft.commitAllowingStateLoss();

			// The flag is stored as soon as the list is shown, so the list does not open by itself
			// on a later launch even if no language was picked.
			mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(),
					"applicationHasShownEnterpriseLocale", true);
		} else if (!getQPQuickEvent().getLocales().isEmpty()
				&& !mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(),
				"applicationHasShownEnterpriseLocale", false)) {
			// Third branch: locales exist and lang is known, so lang is applied directly and a
			// forced download is started for it, as in the single-locale case.
			this.onLangNameSelected(lang);
			String rpcUrl = getQPQuickEvent().getRPCUrl("getLocaleList");

			Bundle bundle = new Bundle();
			bundle.putString("com.dralatix.quickstart.service.download.url",
					rpcUrl);
			bundle.putString("com.dralatix.quickstart.service.download.appid",
					QPMultiEventManagerImpl.getInstance().getContainerQuickEvent().getAppId());
			bundle.putString("com.dralatix.quickstart.service.download.locale",
					lang);
			bundle.putBoolean("com.dralatix.quickstart.service.download.force",
					true);
			startDatabaseService(bundle);
			mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(),
					"applicationHasShownEnterpriseLocale", true);
		} else {
			// Reached when the flag is already set or no locales exist: a plain database update
			// with no extras.
			startDatabaseService(null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Database manager needs to be updated with the proper base for snap
		String locale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
		QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), locale);
		QPDatabaseManager dbManager = QPDatabaseManagerImpl
				.getInstance(this);
		dbManager.swapDatabase(dbContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the event list on each resume so downloads or removals that happened elsewhere
		// are shown.
		refreshMyEventsFragmentContents();
		// From here fragment pops are allowed; a language download that finished while the
		// activity was paused is applied now through removeLanguageFragment.
		canRemoveLanguageFragment = true;
		if (this.hasLanguageDownloadCompleted) {
			removeLanguageFragment();
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// qpComponent must be a QPContainerComponent here; the cast supplies both DAOs and the
		// event lookup calls used later.
		mQPContainerComponent = (QPContainerComponent) qpComponent;
		mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
		mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
		mSnapFileManager = SnapFileManager.getInstance(this);

		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);

		mHeaderImageView = (ImageView) findViewById(R.id.snap_header);
		mLangSettingBtn = (ImageView) findViewById(R.id.snap_lang_setting);
		mLangSettingBtn.setOnClickListener(launchLanguageSetting());
		mRefreshBtn = (ImageView) findViewById(R.id.snap_db_refresh);
		mMySnapEventsFragment = (MySnapEventsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.event_fragment);
		mFindEventsFragment = (SnapFindEventsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.search_dropdown_fragment);
		mEventHandleView = (TextView) findViewById(R.id.handle);
		mEventHandleView.setText(
				L.getString(L.LABEL_EVENTS_HEADER,
						getString(R.string.Events)));
		mHeaderLayout = (RelativeLayout) findViewById(R.id.snap_header_layout);
		mHandleLeft = (ImageView) findViewById(R.id.handleSideBarL);
		mHandleRight = (ImageView) findViewById(R.id.handleSideBarR);
		mSlideDrawerHeaderLayout = (LinearLayout) findViewById(R.id.handleLayout);

		// When the drawer closes while the header is hidden (measured height 0 or GONE), reset
		// brings the header back and unlocks the drawer, so the screen is not left half in search
		// mode.
		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				if (mHeaderImageView.getMeasuredHeight() == 0
						|| mHeaderImageView.getVisibility() == View.GONE) {
					reset();
				}
			}
		});

		// Initial state: the drawer is unlocked, except for Basic apps, where setDrawerLock always
		// opens and locks it.
		setDrawerLock(false);

		// For Basic snap apps the drawer handle loses its label and side bars and shows only a
		// divider, since the drawer stays open.
		if (QPQuickEventBase
				.getSnapAppTypeByString(getQPQuickEvent().getAppType())
				.equals(QPQuickEventBase.SNAPAPP_TYPE.SnapApp_Basic.toString())) {
			mEventHandleView.setVisibility(View.GONE);
			mHandleLeft.setVisibility(View.GONE);
			mHandleRight.setVisibility(View.GONE);
			mSlideDrawerHeaderLayout
					.setBackgroundResource(R.drawable.image_snap_handle_divider);
		}
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		mContainerReceiverHelper = new DownloadReceiverHelper(this);
		// Listener for database downloads on the container; progress changes are ignored here.
		mContainerReceiverHelper
				.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {

					@Override
					public void onDownloadProgressChange(Intent intent, int percentage) {

					}

					@Override
					public void onDownloadFinished(Intent intent) {
						String appId = intent
								.getStringExtra("com.dralatix.quickstart.service.download.appid");
						// The refresh button is re-enabled only when the finished download belongs
						// to the container app id, while any finished download refreshes the list.
						if (QPMultiEventManagerImpl.getInstance()
								.getContainerQuickEvent().getAppId()
								.equals(appId)) {
							setRefreshActionActive(false);
						}
						refreshMyEventsFragmentContents();
					}

					@Override
					public void onDownloadFailed(Intent intent, String error) {
						setRefreshActionActive(false);
					}

					@Override
					public void onDownloadCanceled() {
						setRefreshActionActive(false);
					}

					@Override
                    public void onDownloadNoUpdate() {
                        setRefreshActionActive(false);
                    }
				});

		// Starts a database update without extras and disables the button until one of the
		// listener callbacks above enables it again.
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startService(new Intent(SnapMainFragmentActivity.this,
						DatabaseUpdateService.class));
				setRefreshActionActive(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result that is not RESULT_OK is ignored, including a cancelled scan.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// Only request code 49374 is handled; IntentIntegrator parses the result, and a null
			// result ends the method without action.
			case 49374 :
				IntentResult scanResult = IntentIntegrator.parseActivityResult(
						requestCode, resultCode, data);
				if (scanResult != null) {
					QL.with(this).d(
							"Scanned contents: " + scanResult.getContents());
					// The scanned contents are used as the base URL of the event lookup.
					handleQRCodeScanedUrl(scanResult.getContents());
					break;
				}
		}
	}

	/**
	 * Returns the screen from search mode: unlocks the drawer, slides the header back in, and
	 * resets the list controls after ANIMATION_TIME (250 ms), once the header animation has had
	 * time to finish.
	 */
	public void reset() {
		setDrawerLock(false);
		hideHeader(false);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				mMySnapEventsFragment.resetControls();
			}
		};
		handler.postDelayed(runnable, ANIMATION_TIME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key priority: an open search is reset first, then an added language fragment is
		// hidden, otherwise the press counts toward exiting. After reset or hiding the language
		// list, control falls through to return false, so the system also handles the key.
		// Example: first back press shows the exit toast and sets the counter to 1; a second press
		// with repeat count 0 sends the task to the back and sets the counter to 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMySnapEventsFragment.isSearchVisible()) {
				reset();
            } else if (mAvailableLanguagesFragment != null && mAvailableLanguagesFragment.isAdded()) {
                hideLanguageSelection();
			} else if (event.getRepeatCount() == 0) {
				backCounter++;
				if (backCounter == 2) {
					backCounter = 0;
					moveTaskToBack(true);
					return true;
				} else {
					ActivityUtility
							.showShortToastMessage(
									SnapMainFragmentActivity.this,
									L
											.getString(
													L.ALERT_APP_EXIT_MESSAGE,
													getString(R.string.App_exitMessage)));
					return true;
				}
			}
		}

		// Repeated (held) back presses and other keys also reach this point, so they clear any
		// pending first press.
		backCounter = 0; // not a first back press on the main screen
		return false; // don't care about this event
	}

	/**
	 * Builds the lookup URL by appending the download URL of the current quick event to the
	 * scanned URL, then asks the container for event info tagged with the qrscan target. The
	 * result arrives in getInfoDidFinish or getInfoDidFailWithMessage, which dismiss the dialog
	 * shown here.
	 */
	private void handleQRCodeScanedUrl(String url) {
		if (ActivityUtility.isOnline(this)) {
			// The event record for the current app id is used only to build the URL suffix.
			QPSnapEvent snapEvent = mSnapEventDAO.init(qpComponent
					.getQPQuickEvent().getAppId());
			String snapUrl = SnapUrlHelper.getInstance()
					.getSnapEventDownloadUrl(snapEvent, true, "");
			String fullUrl = url + snapUrl;
			mQPContainerComponent
					.getEventInfo(
							mFactory
									.getSnapEventSynopsisCallback(SnapFactory.SNAP_GET_INFO_TARGET.qrscan),
							fullUrl);
			// The dialog is created after the request has been sent and kept in the shared field
			// for the callbacks to dismiss.
			dialog = new ProgressDialog(this);
			dialog.setMessage(L.getString(
					L.SNAP_LOOKING_FOR_EVENT,
					getString(R.string.SNAP_LOOKING_FOR_EVENT)));
			dialog.setIndeterminate(true);
			dialog.show();
		} else {
			ActivityUtility.showMissingInternetToast(SnapMainFragmentActivity.this);
		}
	}

	@Override
	public void downloadSnapEvent(String appId, String password) {
			if (!TextUtils.isEmpty(appId)) {
				// The shared mDownloading map of MySnapEventsFragment keyed by app id prevents a
				// second download of the same event; the UI is still reset below.
				boolean isDownloadingAlready = MySnapEventsFragment.mDownloading
						.containsKey(appId);
				if (!isDownloadingAlready) {
					QPSnapEvent sEvent = mSnapEventDAO.init(appId);
					QPContext qpContext = new QPContext(appId);
					if (SnapEventStatusUtil.getInstance().isLocked(sEvent.getStatus()) && TextUtils.isEmpty(password)) {
						mFactory.showEventLockDialog(appId);
						// Each record loaded by init is invalidated on every path that leaves this
						// block.
						sEvent.invalidate();
						return;
					}
					if (!SnapEventStatusUtil.getInstance().isEnabledOnThisPlatform(sEvent.getPlatforms())) {
						mFactory.showErrorDialog(L.getString(L.LABEL_DOWNLOAD, getString(R.string.Download)),
								L.getString(L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE,
										getString(R.string.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE)));
						sEvent.invalidate();
						return;
					}
					if (mSnapFileManager.isReady(qpContext)) {
					}
					if (ActivityUtility.isOnline(this)) {
						SnapEventDownloadService.startDownload(this,
								sEvent, mSnapEventDAO, mMySnapEventDAO, password);
						// Marks the event with progress -1 in the list right after starting,
						// before the service reports real progress.
						mMySnapEventsFragment.updateMyEventProgress(-1,
								sEvent.getAppId());
					} else {
						ActivityUtility
								.showMissingInternetToast(SnapMainFragmentActivity.this);
					}
					sEvent.invalidate();
				}
				// After a started or already running download the search closes: header shown,
				// drawer unlocked, list refreshed and controls reset.
				hideHeader(false);
				setDrawerLock(false);
				refreshMyEventsFragmentContents();
				mMySnapEventsFragment.resetControls();
			}
	}

	/**
	 * Looks up an event by PIN through getEventSynopsis with the synopsis target. If it fails,
	 * getInfoDidFailWithMessage shows the invalid event ID dialog, because the category is not
	 * qrscan.
	 */
	public void addEvent(String pin) {
		if (ActivityUtility.isOnline(this)) {
			mQPContainerComponent
					.getEventSynopsis(
							mFactory
									.getSnapEventSynopsisCallback(SnapFactory.SNAP_GET_INFO_TARGET.synopsis),
							pin);

			dialog = new ProgressDialog(this);
			dialog.setMessage(L.getString(
					L.ALERT_VERIFYING_EVENT_ID,
					getString(R.string.SNAP_LOOKING_FOR_EVENT)));
			dialog.setIndeterminate(true);
			dialog.show();
		} else {
			ActivityUtility.showMissingInternetToast(SnapMainFragmentActivity.this);
		}
	}

	private void notifySnapEventDownloadProgress(int progress, String appId) {
		mMySnapEventsFragment.updateMyEventProgress(progress, appId);
	}

	/**
	 * Slides the header out (hide true) or in (hide false) by changing its top margin. It returns
	 * at once when the header is already visible and a show is requested, or already GONE and a
	 * hide is requested.
	 */
	private void hideHeader(final boolean hide) {
		if ((mHeaderImageView.getVisibility() == View.VISIBLE && !hide)
				|| (mHeaderImageView.getVisibility() == View.GONE && hide)) {
			return;
		}

		// Step size taken from the measured header height; each animation frame moves the margin
		// by this amount, whatever value the animator holds.
		final int fixedHeight = mHeaderLayout.getMeasuredHeight()
				/ ANIMATION_FRAME;
		// Views are made visible in both directions so the header can be seen while it slides; a
		// hide sets them to GONE only when the animation ends.
		mHeaderImageView.setVisibility(View.VISIBLE);
		mLangSettingBtn.setVisibility(View.VISIBLE);
		mRefreshBtn.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = ValueAnimator
				.ofInt(0, ANIMATION_FRAME);
		valueAnimator.addUpdateListener(
						new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout
										.getLayoutParams();

								// Hiding subtracts the step and showing adds it. Example: a 200 px
								// header gives 40 px steps, and showing from -200 rises by 40 per
								// frame until the cap at 0.
								int top = params.topMargin
										- (hide ? fixedHeight : -fixedHeight);
								if (!hide) {
									top = Math.max(top, 0);
								}

								params.setMargins(params.leftMargin, top,
										params.rightMargin, params.bottomMargin);

								mHeaderLayout.setLayoutParams(params);
							}
						});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout
						.getLayoutParams();
				// After hiding, the search fragment is updated to fill the space; after showing,
				// the margin is set to exactly 0 in case the frames stopped short.
				if (hide) {
					mHeaderImageView.setVisibility(View.GONE);
					mLangSettingBtn.setVisibility(View.GONE);
					mRefreshBtn.setVisibility(View.GONE);
					mFindEventsFragment.update();
				} else {
					params.setMargins(params.leftMargin, 0, params.rightMargin,
							params.bottomMargin);
					mHeaderLayout.setLayoutParams(params);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Ending on the first repeat makes the repeat count of 1 give a single pass that
				// still triggers onAnimationEnd.
				animation.end();
			}
		});
		valueAnimator.setDuration(ANIMATION_TIME).setRepeatCount(1);
		valueAnimator.start();
	}

	public void refreshMyEventsFragmentContents() {
		mMySnapEventsFragment.refresh();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under DRAWER_OPEN for onCreate to restore.
		outState.putBoolean(DRAWER_OPEN, mSlidingDrawer.isOpened());
	}

	@Override
	public void onDestroy() {
		// Both helpers are registered in onCreate and bindContents, and are unregistered here
		// before the activity is destroyed.
		if (mSnapDownloadReceiverHelper != null) {
			mSnapDownloadReceiverHelper.unregisterReceiver();
		}
		if (mContainerReceiverHelper != null) {
			mContainerReceiverHelper.unregisterReceivers();
		}
		super.onDestroy();
	}

    @Override
    public void onSnapSearchClicked() {

        setDrawerLock(true);

        if (!QPQuickEventBase
                .getSnapAppTypeByString(getQPQuickEvent().getAppType())
                .equals(QPQuickEventBase.SNAPAPP_TYPE.SnapApp_Basic.toString())) {
            hideHeader(true);
        } else {
            mFindEventsFragment.update();
        }
    }

    @Override
    public void onEnterKeyClicked() {
    }

    @Override
    public void onMySnapEventLaunch(QPMySnapEvent myEvent) {
        QMProgressDialogFragment dialogFragment = QMProgressDialogFragment.newInstance(L.getString(
                L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE)), false);
        dialogFragment.show(getSupportFragmentManager(), QMProgressDialogFragment.TAG);

        LaunchSnapEventAsyncTask initTask = new LaunchSnapEventAsyncTask(myEvent.getObjectId());
        initTask.execute();
    }

    /**
     * Loads the event record on the UI thread in the constructor, makes it the current quick event
     * and parses its globals XML in the background, then launches it on the UI thread.
     */
    private class LaunchSnapEventAsyncTask extends AsyncTask<Void, Void, Void> {
        private QPMySnapEvent myEvent;

        public LaunchSnapEventAsyncTask(String mySnapEventId) {
            myEvent = mMySnapEventDAO.init(mySnapEventId);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mQPContainerComponent.setAsCurrentQuickEvent(myEvent);

            QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(SnapMainFragmentActivity.this,
                    new QPContext(myEvent.getAppId()));
            globalsXMLParser.start(SnapMainFragmentActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is found again by tag, because it may have been recreated since it was
            // shown.
            android.support.v4.app.Fragment f = getSupportFragmentManager()
                    .findFragmentByTag(QMProgressDialogFragment.TAG);
            if (f != null)
                getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();

            launchSnapEvent(myEvent);
            // Invalidated only after launchSnapEvent, which still reads the app id and locales.
            myEvent.invalidate();

        }
    }

    /**
     * When the container has locales enabled, the event counts as having no locale only if none is
     * selected for its app id and SnapLocaleManager finds no available locale for the system
     * locale. In that case the event becomes the current quick event and the language list opens;
     * onLocaleSelected and onLocaleListLoaded then finish the launch.
     */
    private void launchSnapEvent(QPMySnapEvent mySnapEvent) {
        boolean isLocaleSeleted = true;
        if (getQPQuickEvent().isLocaleEnabled()) {
            QPLocaleManager localeManager = QPMultiEventManagerImpl.getInstance().getQPEventLocaleManager(mySnapEvent.getAppId());
            String locale = localeManager.getSelectedLocale();
            if (TextUtils.isEmpty(locale) && (SnapLocaleManager.getInstance().getSnapEventAvailableLocale(true, mySnapEvent.getLocales(), QPLocale.getSystemLocale()) == null)) {
                isLocaleSeleted = false;
            }

            if (isLocaleSeleted) {
                mMySnapEventsFragment.launchEvent(mySnapEvent);
            } else {
                QPMultiEventManagerImpl.getInstance().setCurrentQuickEventId(mySnapEvent.getAppId());
                showLanguageSelection();
            }
        } else {
            mMySnapEventsFragment.launchEvent(mySnapEvent);
        }
    }

    @Override
    public void onShouldCancelSnapEventDownload(QPMySnapEvent myEvent) {
        SnapEventDownloadService.cancelDownload(this);
        onDownloadCanceled(myEvent.getAppId());
    }

    /**
     * For Basic apps the drawer is always opened (toggled when closed) and locked, whatever locked
     * says; otherwise it is locked or unlocked as requested.
     */
    private void setDrawerLock(boolean locked) {
        if (QPQuickEventBase
                .getSnapAppTypeByString(getQPQuickEvent().getAppType())
                .equals(QPQuickEventBase.SNAPAPP_TYPE.SnapApp_Basic.toString())) {
            if (!mSlidingDrawer.isOpened()) {
                mSlidingDrawer.toggle();
            }
            mSlidingDrawer.lock();
        } else {
            if (locked) {
                mSlidingDrawer.lock();
            } else if (!locked) {
                mSlidingDrawer.unlock();
            }
        }

    }

    /**
     * Replaces any "language" fragment with a new one, with no arguments, over R.id.content in one
     * transaction, and puts it on the "language" back stack entry.
     */
    private void showLanguageSelection() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        android.support.v4.app.Fragment prev = fm
                .findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        mAvailableLanguagesFragment = new AvailableLanguagesListFragment();

        ft.add(R.id.content, mAvailableLanguagesFragment,
                "language");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("language");
        ft.commitAllowingStateLoss();
    }

    /**
     * Clears the current snap event so a cancelled language choice does not leave the pending
     * event selected, then removes the fragment without adding a back stack entry.
     */
    private void hideLanguageSelection() {
        FragmentManager fm = getSupportFragmentManager();

        android.support.v4.app.Fragment prev = fm
                .findFragmentByTag("language");
        if (prev != null) {
            QPMultiEventManagerImpl.getInstance().resetCurrentSnapEvent();

            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void getInfoDidFinish(final QPSnapEvent event, Bundle bundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                SnapEventDAO snapEventDAO = mQPContainerComponent.getSnapEventDAO();
                // The saved record is looked up by object id to confirm that the lookup stored it;
                // the check below looks up the user's events by app id.
                QPSnapEvent newlyInsertedSnapEvent = snapEventDAO.init(event.getObjectId());
                boolean newSnapEventExists = newlyInsertedSnapEvent.exists();
                newlyInsertedSnapEvent.invalidate();
                if (!newSnapEventExists) {
                    QL.with(this).d(("No snap app found.  Failed to save" + event.toString()));
                    mFactory.showErrorDialog(
                            L.getString(
                                    L.ALERT_ERROR_TITLE,
                                    getString(R.string.ALERT_ERROR_TITLE)),
                            L.getString(
                                    L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
                                    getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));
                }
            }
        });

        QPMySnapEvent myEvent = mMySnapEventDAO.init(event.getAppId());
        // An event the user already has shows a dialog with its name; a new event opens the info
        // view for it.
        if (myEvent.exists()) {
            mFactory
                    .showErrorDialog(
                            L.getString(
                                    L.ALERT_EXISTING_EVENT,
                                    getString(R.string.ALERT_EXISTING_EVENT)),
                            L.format(L.getString(
                                            L.ALERT_EVENT_EXISITING_MESSAGE,
                                            getString(R.string.ALERT_EVENT_EXISITING_MESSAGE)),
                                    event.getName()));
        } else {
            mFactory.showEventInfo(event.getAppId());
        }
        myEvent.invalidate();
    }

    @Override
    public void getInfoDidFailWithMessage(String errozr, Bundle bundle) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (bundle != null
                && SnapFactory.SNAP_GET_INFO_TARGET.qrscan.name().equals(
                bundle.getString("category"))) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mFactory
                            .showErrorDialog(
                                    L.getString(
                                            L.LABEL_INVALID_QR,
                                            getString(R.string.ALERT_EVENT_QR_CODE_INVALID_TITLE)),
                                    L.getString(
                                            L.LABEL_INVALID_QR_MSG,
                                            getString(R.string.ALERT_EVENT_QR_CODE_INVALID_MESSAGE)));
                }
            });

        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mFactory
                            .showErrorDialog(
                                    L.getString(
                                            L.ALERT_EVENT_ID_INVALID_TITLE,
                                            getString(R.string.ALERT_EVENT_ID_INVALID_TITLE)),
                                    L.getString(
                                            L.ALERT_EVENT_ID_INVALID_MESSAGE,
                                            getString(R.string.ALERT_EVENT_ID_INVALID_MESSAGE)));
                }
            });

        }
    }

    @Override
    public void onLocaleSelected(QPLocale locale) {
        mReceiverHelper = new DownloadReceiverHelper(this);
        mReceiverHelper
                .registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
                    @Override
                    public void onDownloadProgressChange(Intent intent, int percentage) {
                        if (mBlockerFragment != null) {
                            mBlockerFragment.updateProgress(percentage);
                        }
                    }

                    @Override
                    public void onDownloadFinished(Intent intent) {
                        // On success the language entry is popped, the listener removes itself,
                        // the database is pointed at the container app id and selected locale, and
                        // the event whose app id is in the intent is launched.
                        getSupportFragmentManager().popBackStack(
                                "language",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        mReceiverHelper.unregisterReceivers();

                        String locale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
                        QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), locale);
                        QPDatabaseManager dbManager = QPDatabaseManagerImpl.getInstance(SnapMainFragmentActivity.this);
                        dbManager.swapDatabase(dbContext);

                        String appId = intent.getStringExtra("com.dralatix.quickstart.service.download.appid");
                        mMySnapEventsFragment.launchEvent(appId);
                    }

                    @Override
                    public void onDownloadFailed(Intent intent, String error) {
                        // Failure, cancel and no-update all only lift the overlay and unregister;
                        // the language list stays open.
                        UiBlockerFragment.unblock(getSupportFragmentManager());
                        mReceiverHelper.unregisterReceivers();
                    }

                    @Override
                    public void onDownloadCanceled() {
                        UiBlockerFragment.unblock(getSupportFragmentManager());
                        mReceiverHelper.unregisterReceivers();
                    }

                    @Override
                    public void onDownloadNoUpdate() {
                        UiBlockerFragment.unblock(getSupportFragmentManager());
                        mReceiverHelper.unregisterReceivers();
                    }
                });
        mBlockerFragment = UiBlockerFragment.block(
                getSupportFragmentManager(),
                R.id.content,
                false,
                L.getString(L.ALERT_SETTING_LANGUAGE,
                        getString(R.string.LABEL_SETTING_LANGUAGE)));
    }

    @Override
    public void onLocaleListLoaded(ArrayList<QPLocale> locales) {
        // With no locales to choose from, the current quick event set by launchSnapEvent is
        // launched directly.
        if ((locales == null || locales.isEmpty()) && mMySnapEventsFragment != null) {
            mMySnapEventsFragment.launchEvent(QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId());
        }
    }

    @Override
    public void onDownloadFinished(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The app id is read from the "snapAppId" extra, which also keys the progress
                // broadcasts.
                String appId = intent.getExtras().getString("snapAppId");
                notifySnapEventDownloadProgress(100, appId);
                refreshMyEventsFragmentContents();
                QPSnapEvent event = mSnapEventDAO.init(appId);
                if (event.exists()) {
                    reportAnalytics("success:primary", appId);
                }
                event.invalidate();
            }
        });
    }

    @Override
    public void onDownloadStarted(Intent intent) {

    }

    @Override
    public void onDownloadCanceled(Intent intent) {

    }

    /**
     * Removes a cancelled event from the user's list. An exception from inActivate is printed and
     * ignored so its contents are still deleted. The record is invalidated and the list refreshed
     * even when no record exists.
     */
    protected void onDownloadCanceled(String appId) {
        QPMySnapEvent mySnapEvent = mMySnapEventDAO.init(appId);
        if (mySnapEvent.exists()) {
            try {
                mySnapEvent.inActivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MySnapEventsRemovalUtil.getInstance().deleteContents(this,
                    mySnapEvent);
        }
        mySnapEvent.invalidate();
        refreshMyEventsFragmentContents();
    }

    @Override
    public void onDownloadFailed(Intent intent) {
        ActivityUtility.showShortToastMessage(SnapMainFragmentActivity.this, L
                .getString(L.ALERT_ERROR_MESSAGE,
                        getString(R.string.ALERT_ERROR_MESSAGE)));
        refreshMyEventsFragmentContents();
    }

    @Override
    public void onDownloadProgressChange(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifySnapEventDownloadProgress(
                        intent.getExtras().getInt("SnapAppDownloadProgress"),
                        intent.getExtras().getString(
                                "snapAppId"));
            }
        });
    }

    /**
     * Disables the refresh button while a refresh is running.
     *
     * @param isActive whether a refresh is currently running
     */
    private void setRefreshActionActive(final boolean isActive) {
        // Posted to the UI thread because it is called from download listener callbacks as well as
        // from a click handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    mRefreshBtn.setEnabled(false);
                } else {
                    mRefreshBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Toggles the language list: if a "language" fragment exists its back stack entry is popped;
     * otherwise a new list with the "container" argument is added in setting_language_fragment on
     * the "language" entry.
     */
    private View.OnClickListener launchLanguageSetting() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                android.support.v4.app.Fragment prev = fm.findFragmentByTag("language");
                if (prev != null) {
                    fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityArgument",
                            "container");
                    mAvailableLanguagesFragment.setArguments(bundle);

                    ft.add(R.id.setting_language_fragment, mAvailableLanguagesFragment, "language");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack("language");
                    ft.commitAllowingStateLoss();
                }
            }
        };
    }

    @Override
    public void onLangNameSelected(final String locale) {
        QPLocaleManager qpLocaleManager = qpQuickEvent.getQPEventLocaleManager();
        final String currentLocaleBeforeChange = qpLocaleManager.getSelectedLocale();
        qpLocaleManager.setPreviouslySelectedLocale(currentLocaleBeforeChange);
        qpLocaleManager.setSelectedLocale(locale);

        mReceiverHelper = new DownloadReceiverHelper(this);
        mReceiverHelper
                .registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
                    @Override
                    public void onDownloadProgressChange(Intent intent, int percentage) {
                        if (mBlockerFragment != null) {
                            mBlockerFragment.updateProgress(percentage);
                        }
                    }

                    @Override
                    public void onDownloadFinished(Intent intent) {
                        // If the activity is paused, only the flag is set; onResume calls
                        // removeLanguageFragment later.
                        hasLanguageDownloadCompleted = true;
                        qpQuickEvent.getQPEventLocaleManager().setSelectedLocale(locale);
                        if (canRemoveLanguageFragment) {
                            removeLanguageFragment();
                        }

                        mReceiverHelper.unregisterReceivers();

                        // After the locale change the database is swapped, and the header label
                        // and both fragments are refreshed so they show the new language.
                        String selectedLocale = qpQuickEvent.getQPEventLocaleManager().getSelectedLocale();
                        QPDBContext dbContext = new QPDBContext(qpQuickEvent.getAppId(), selectedLocale);
                        QPDatabaseManager dbManager = QPDatabaseManagerImpl.getInstance(SnapMainFragmentActivity.this);
                        dbManager.swapDatabase(dbContext);
                        mEventHandleView.setText(
                                L.getString(L.LABEL_EVENTS_HEADER,
                                        getString(R.string.Events)));
                        mMySnapEventsFragment.refresh();
                        mFindEventsFragment.refresh();
                    }

                    @Override
                    public void onDownloadFailed(Intent intent, String error) {
                        QPLocaleManager qpLocaleManager = qpQuickEvent.getQPEventLocaleManager();
                        // On failure the previous locale is restored, the overlay and language
                        // list are closed, and a missing-internet toast is shown.
                        final String previousLocale = qpLocaleManager.getPreviouslySelectedLocale();
                        qpLocaleManager.setSelectedLocale(previousLocale);

                        FragmentManager fm = getSupportFragmentManager();
                        UiBlockerFragment.unblock(fm);
                        fm.popBackStack("language",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mReceiverHelper.unregisterReceivers();
                        ActivityUtility.showMissingInternetToast(SnapMainFragmentActivity.this);
                    }

                    @Override
                    public void onDownloadCanceled() {
                        FragmentManager fm = getSupportFragmentManager();
                        UiBlockerFragment.unblock(fm);

                        mReceiverHelper.unregisterReceivers();
                    }

                    @Override
                    public void onDownloadNoUpdate() {
                        QPLocaleManager qpLocaleManager = qpQuickEvent.getQPEventLocaleManager();
                        // With no update the previous locale is restored and the overlay lifted,
                        // but the language list stays open.
                        final String previousLocale = qpLocaleManager.getPreviouslySelectedLocale();
                        qpLocaleManager.setSelectedLocale(previousLocale);

                        FragmentManager fm = getSupportFragmentManager();
                        UiBlockerFragment.unblock(fm);

                        mReceiverHelper.unregisterReceivers();
                    }
                });
        // Blocks only the language fragment container, unlike onLocaleSelected, which blocks
        // R.id.content.
        mBlockerFragment = UiBlockerFragment.block(
                getSupportFragmentManager(),
                R.id.setting_language_fragment,
                false,
                L.getString(L.ALERT_SETTING_LANGUAGE,
                        getString(R.string.LABEL_SETTING_LANGUAGE)));
    }

    private void removeLanguageFragment() {
        // Acts once per completed download: the overlay is lifted, the entry popped only when the
        // fragment is visible, and the flag cleared so onResume does not repeat it.
        if (hasLanguageDownloadCompleted) {
            FragmentManager fm = getSupportFragmentManager();
            UiBlockerFragment.unblock(fm);
            if (fm.findFragmentByTag("language") != null
                    && fm.findFragmentByTag("language")
                    .isVisible()) {
                fm.popBackStack("language",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            hasLanguageDownloadCompleted = false;
        }
    }

    private void startDatabaseService(Bundle extras) {
        Intent intent = new Intent(this, DatabaseUpdateService.class);
        // A null bundle starts a plain update with no extras, as in the last branch of onCreate.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here a finishing language download only sets hasLanguageDownloadCompleted, and
        // onResume completes the removal.
        canRemoveLanguageFragment = false;
    }
}
