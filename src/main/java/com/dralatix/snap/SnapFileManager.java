package com.dralatix.snap;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseFileManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;

import java.io.File;

/**
 * Tells whether an event's content is on the device: available once its conference database file is there,
 * ready once its configuration can be read too; a download that failed is marked so the container can offer
 * to retry or remove the event.
 */
public class SnapFileManager {

	private static final String PREFERENCES_NAME = "SnapFileManager";
	private static final String KEY_FAILED = "downloadFailed_";

	private static SnapFileManager sInstance;

	private final Context mContext;

	public static synchronized SnapFileManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SnapFileManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	protected SnapFileManager(Context context) {
		mContext = context;
	}

	/** Whether the event's conference database is on the device. */
	public boolean isAvailable(QPContext qpContext) {
		String appId = qpContext.getAppId();
		String locale = QPMultiEventManagerImpl.getInstance().getQPEventLocaleManager(appId).getSelectedLocale();
		File file = new QPDatabaseFileManager(mContext).getDBFile(new QPDBContext(appId, locale), "ConferenceDB");
		return file != null && file.exists();
	}

	/** Whether the event can be opened: its data is there (or ships with the app) and it is configured. */
	public boolean isReady(QPContext qpContext) {
		String appId = qpContext.getAppId();
		if (hasFailedToDownload(qpContext)) {
			return false;
		}
		return isAvailable(qpContext) || QPMultiEventManagerImpl.getInstance().isConfiguredAppId(appId);
	}

	public boolean hasFailedToDownload(QPContext qpContext) {
		return getPreferences().getBoolean(KEY_FAILED + qpContext.getAppId(), false);
	}

	public void markAsFailed(QPContext qpContext) {
		getPreferences().edit().putBoolean(KEY_FAILED + qpContext.getAppId(), true).commit();
	}

	/** Clears the failed mark once the event's download went through. */
	public void markAsDownloaded(QPContext qpContext) {
		getPreferences().edit().remove(KEY_FAILED + qpContext.getAppId()).commit();
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
