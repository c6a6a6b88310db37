/*
 * Hosts the language list fragment and shows a blocking progress screen while the data for a newly
 * chosen locale downloads. onLocaleSelected registers a download receiver and shows a
 * UiBlockerFragment. The download listener then removes the blocker and refreshes on finish, and
 * restores the previously selected locale on failure or cancel. While the blocker is visible, Back
 * and the home button cancel the download through DatabaseUpdateService instead of closing the
 * activity.
 */
package com.dralatix.conference.languages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPLocaleManager;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

public class AvailableLanguagesFragmentActivity extends QMActionBarFragmentActivity implements AvailableLanguagesListFragment.OnLocaleSelectedListener{

	private DownloadReceiverHelper mReceiverHelper;
	private UiBlockerFragment mBlockerFragment;
	/**
	 * Set by popFragments when the blocker exists but isn't visible, so it can't be popped yet;
	 * the next onStart then performs the back action and clears it.
	 */
	private boolean isCallBackInterrupted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_basic);
		setupActivity();
		styleViews();
		bindContents();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (isCallBackInterrupted) {
			this.onBackPressed();
			isCallBackInterrupted = false;
		}
	}

	@Override
	protected void styleViews() {	
	}

	@Override
	public void refresh(){
		super.refresh();
		setTitle();
	}
	@Override
	protected void bindContents() {
		AvailableLanguagesListFragment languageSelectionFragment = new AvailableLanguagesListFragment();
		// The intent extras become the fragment's arguments.
		languageSelectionFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, languageSelectionFragment, AvailableLanguagesFragment.FRAGMENT_IDENTIFIER).commit();
	}
	@Override
	public void onLocaleSelected(QPLocale locale) {
		mReceiverHelper = new DownloadReceiverHelper(this);
		mReceiverHelper.registerWithDatabaseDownloadReceiver(getOnLanguageDBSSwitchDownloadStatusListener());
		FragmentManager fm = getSupportFragmentManager();
		mBlockerFragment = UiBlockerFragment.block(fm,
				R.id.content,
				false, 
				L.getString(
						L.ALERT_SETTING_LANGUAGE, 
						getString(R.string.LABEL_SETTING_LANGUAGE)
						)
				);
		
		mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "applicationHasChangedLocale", true);
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLocaleListLoaded(ArrayList<QPLocale> locales) {
		// A toast is shown only when the list is null or empty; it is posted to the UI thread
		// because the list can arrive from a network callback.
		if((locales == null) || (locales.isEmpty())){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ActivityUtility.showShortToastMessage(AvailableLanguagesFragmentActivity.this, L.getString(L.ALERT_NO_LOCALES_MESSAGE, getString(R.string.ALERT_NO_LOCALES_MESSAGE)));
				}
			});
		}

	}

	/**
	 * If the blocker is visible it is popped together with its back stack entry; if it exists but
	 * is hidden, the pop is deferred to onStart.
	 */
	private void popFragments(){
		FragmentManager fm = getSupportFragmentManager();
		Fragment uiBlockerFragment = fm.findFragmentByTag(UiBlockerFragment.TAG);
		if(uiBlockerFragment != null && uiBlockerFragment.isVisible()){
			fm.popBackStack(UiBlockerFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else  if(uiBlockerFragment!=null){
			isCallBackInterrupted = true;
		}
	}


	private DownloadReceiverHelper.OnDownloadStatusChangedListener getOnLanguageDBSSwitchDownloadStatusListener(){
		return new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
			@Override
			public void onDownloadFinished(Intent intent){
				popFragments();
				mReceiverHelper.unregisterReceivers();
				// refresh also resets the title, so the title reflects the new language.
				refresh();
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDownloadProgressChange(Intent intent, 
					int percentage) {
				// Progress reports can arrive without a blocker, so they are dropped when
				// mBlockerFragment is null.
				if(mBlockerFragment != null) {
					mBlockerFragment.updateProgress(percentage);
				}
			}

			@Override
			public void onDownloadFailed(Intent intent, String error) {
				mReceiverHelper.unregisterReceivers();
				popFragments();
				QPLocaleManager localeManager = getQPQuickEvent().getQPEventLocaleManager();
				String previousLocale = localeManager.getPreviouslySelectedLocale();
				// Restores the locale the fragment stored as previous before it started the
				// download.
				localeManager.setSelectedLocale(previousLocale);
				refresh();
				ActivityUtility
				.showShortToastMessage(
						AvailableLanguagesFragmentActivity.this,
						L.getString(L.ALERT_WIFI,
								getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE))
						);
				supportInvalidateOptionsMenu();
			}
			
			@Override
			public void onDownloadCanceled() {
				// The blocker is not popped here; when canceling through the back action,
				// handleBackAction has already unblocked it.
				mReceiverHelper.unregisterReceivers();
				QPLocaleManager localeManager = getQPQuickEvent().getQPEventLocaleManager();
				String previousLocale = localeManager.getPreviouslySelectedLocale();
				localeManager.setSelectedLocale(previousLocale);
				refresh();
				ActivityUtility.showShortToastMessage(AvailableLanguagesFragmentActivity.this, "Change language canceled.");
				supportInvalidateOptionsMenu();
			}
			
			@Override
			public void onDownloadNoUpdate() {
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//onClick menu home
		case android.R.id.home:
			handleBackAction();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled and repeats are ignored; any other key returns
		// false and is not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
			handleBackAction();
			return true;
		}
		return false;
	}
	
	private void handleBackAction(){
		if(isLanguageChangeActive()){
			Intent intent = new Intent(this, DatabaseUpdateService.class);
			intent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
			startService(intent);
			UiBlockerFragment.unblock(getSupportFragmentManager());			
		}else{
			finish();
		}
	}
	
	/**
	 * A language change counts as active only while the blocker fragment exists and is visible.
	 */
	private boolean isLanguageChangeActive(){
		Fragment languageDownloadUIBlockerFrag = getSupportFragmentManager().findFragmentByTag(UiBlockerFragment.TAG);
		return languageDownloadUIBlockerFrag == null ? false : languageDownloadUIBlockerFrag.isVisible();
	}

}
