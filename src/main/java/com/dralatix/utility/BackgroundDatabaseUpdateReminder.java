package com.dralatix.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.QMBaseDatabaseService;

/**
 * Reminds the database update service to check for updates at an interval while it runs, and
 * lets the screens ask for an update at once ({@link #forceUpdate()}).
 * <p>
 * There is one reminder; {@link #getInstance(BackgroundDatabaseUpdateReminderCallback, QPQuickEvent)}
 * with a callback (the update service) attaches it, with null just returns the reminder.
 */
public class BackgroundDatabaseUpdateReminder {

	/** The service the reminder asks for updates. */
	public interface BackgroundDatabaseUpdateReminderCallback {
		void shouldTriggerBackgroundDatabaseUpdate(Bundle b);
	}

	/** How often the reminder asks for an update. */
	public enum DATABASEUPDATE_INTERVAL {
		INTERVAL_TYPE_FREQUENT(15 * 60 * 1000L),
		INTERVAL_TYPE_NORMAL(60 * 60 * 1000L),
		INTERVAL_TYPE_RARE(6 * 60 * 60 * 1000L);

		private final long mMillis;

		DATABASEUPDATE_INTERVAL(long millis) {
			mMillis = millis;
		}

		public long getMillis() {
			return mMillis;
		}
	}

	private static BackgroundDatabaseUpdateReminder sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BackgroundDatabaseUpdateReminderCallback mCallback;
	private QPQuickEvent mQPQuickEvent;
	private DATABASEUPDATE_INTERVAL mInterval;
	private boolean mRunning = false;

	private final Runnable mReminder = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				QL.with(BackgroundDatabaseUpdateReminder.this).key(QL.LOG_KEY.DatabaseUpdate).i("Reminder: time to check for a database update");
				triggerUpdate(null);
				mHandler.postDelayed(this, mInterval.getMillis());
			}
		}
	};

	private BackgroundDatabaseUpdateReminder() {
	}

	/**
	 * @param callback     the service to remind, or null to keep the one attached.
	 * @param qpQuickEvent the event whose data is updated, or null to keep the current one.
	 */
	public static synchronized BackgroundDatabaseUpdateReminder getInstance(BackgroundDatabaseUpdateReminderCallback callback, QPQuickEvent qpQuickEvent) {
		if (sInstance == null) {
			sInstance = new BackgroundDatabaseUpdateReminder();
		}
		if (callback != null) {
			sInstance.mCallback = callback;
		}
		if (qpQuickEvent != null) {
			sInstance.mQPQuickEvent = qpQuickEvent;
		}
		return sInstance;
	}

	/**
	 * Starts reminding at the interval, from now (a running reminder starts again).
	 */
	public void startOrResetDBUpdateReminder(DATABASEUPDATE_INTERVAL interval) {
		mHandler.removeCallbacks(mReminder);
		mInterval = interval == null ? DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_NORMAL : interval;
		mRunning = true;
		mHandler.postDelayed(mReminder, mInterval.getMillis());
	}

	/**
	 * Stops reminding and lets go of the service.
	 */
	public void stopDBUpdateReminder() {
		mHandler.removeCallbacks(mReminder);
		mRunning = false;
		mCallback = null;
	}

	/**
	 * @return whether the reminder runs (the update service is up).
	 */
	public boolean isRunning() {
		return mRunning;
	}

	public QPQuickEvent getQPQuickEvent() {
		return mQPQuickEvent;
	}

	/**
	 * Asks for an update of the current event's data now.
	 */
	public void forceUpdate() {
		triggerUpdate(null);
		resetTimer();
	}

	/**
	 * Asks for an update now.
	 *
	 * @param rpcUrl        the address checking for updates ("" for the event's own).
	 * @param appId         the app id to update ("" for the current one).
	 * @param locale        the locale of the data.
	 * @param forceDownload true to download the whole database rather than the changes.
	 */
	public void forceUpdate(String rpcUrl, String appId, String locale, boolean forceDownload) {
		Bundle extras = new Bundle();
		if (!TextUtils.isEmpty(rpcUrl)) {
			extras.putString(QMBaseDatabaseService.REQUEST_URL, rpcUrl);
		}
		if (!TextUtils.isEmpty(appId)) {
			extras.putString(QMBaseDatabaseService.DATABASE_APP_ID, appId);
		}
		if (!TextUtils.isEmpty(locale)) {
			extras.putString(QMBaseDatabaseService.DATABASE_LOCALE, locale);
		}
		extras.putBoolean(QMBaseDatabaseService.FORCE_DOWNLOAD, forceDownload);
		triggerUpdate(extras);
		resetTimer();
	}

	private void resetTimer() {
		if (mRunning) {
			startOrResetDBUpdateReminder(mInterval);
		}
	}

	private void triggerUpdate(Bundle extras) {
		if (mCallback != null) {
			mCallback.shouldTriggerBackgroundDatabaseUpdate(extras);
		} else {
			Context context = QMApplication.context;
			if (context == null) {
				QL.with(this).key(QL.LOG_KEY.DatabaseUpdate).w("No context to start the update service with");
				return;
			}
			Intent intent = new Intent(context, DatabaseUpdateService.class);
			if (extras != null) {
				intent.putExtras(extras);
			}
			context.startService(intent);
		}
	}
}
