/*
 * Runs off the main thread and deletes stored event records whose download failed. doInBackground
 * walks the DAO's listing cursor and collects each event whose app id is not null, is neither the
 * current event nor the container app, and is marked by SnapFileManager as failed to download. It
 * then closes the cursor and deletes the collected events one by one. The result is the number of
 * events deleted, or 0 when no DAO was given.
 */
package com.dralatix.conference.start;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.snap.SnapFileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes from the user's events those whose download never completed (their data is not on the device and
 * the download was marked failed), so the container does not offer events that cannot open.
 */
public class PurgeIncompleteQuickEventAsyncTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = PurgeIncompleteQuickEventAsyncTask.class.getSimpleName();

	private final Context mContext;
	private final MySnapEventDAO mMySnapEventDAO;

	public PurgeIncompleteQuickEventAsyncTask(Context context, MySnapEventDAO mySnapEventDAO) {
		// The application context is kept when there is one, so the background task does not hold
		// on to the caller's context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mMySnapEventDAO = mySnapEventDAO;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (mMySnapEventDAO == null) {
			return 0;
		}
		String currentId = QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
		String containerId = QPMultiEventManagerImpl.getInstance().getContainerAppId();
		// Matches are collected first and deleted only after the cursor is closed, so no rows are
		// removed while the cursor is still walking the listing.
		List<QPMySnapEvent> incomplete = new ArrayList<QPMySnapEvent>();
		Cursor cursor = null;
		try {
			cursor = mMySnapEventDAO.getListingData();
			if (cursor != null && cursor.moveToFirst()) {
				SnapFileManager fileManager = SnapFileManager.getInstance(mContext);
				do {
					QPMySnapEvent event = mMySnapEventDAO.init(cursor);
					String appId = event.getAppId();
					// The event open now and the container app are never removed, even if their
					// download is marked failed.
					if (appId != null && !appId.equals(currentId) && !appId.equals(containerId)
							&& fileManager.hasFailedToDownload(new com.dralatix.core.QPContext(appId))) {
						incomplete.add(event);
					}
				} while (cursor.moveToNext());
			}
		} catch (RuntimeException e) {
			// A runtime failure while listing only logs a warning. Events collected before the
			// failure are still deleted below.
			Log.w(TAG, "Could not list the events: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		for (QPMySnapEvent event : incomplete) {
			Log.i(TAG, "Removing the incomplete event " + event.getAppId());
			event.delete();
		}
		// The count covers only the events handed to delete(), so it is 0 when nothing matched or
		// listing failed at once.
		return incomplete.size();
	}
}
