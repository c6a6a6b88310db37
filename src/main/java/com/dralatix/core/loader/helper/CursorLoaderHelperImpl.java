package com.dralatix.core.loader.helper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.dralatix.adapter.QMCursorAdapter;

/**
 * Loads a Cursor and swaps it into a {@link QMCursorAdapter}, closing the cursor it replaces.
 */
public class CursorLoaderHelperImpl implements LoaderAdapterHelper<QMCursorAdapter, Cursor> {

	private QMCursorAdapter mAdapter;

	@Override
	public QMCursorAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(QMCursorAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public Loader<Cursor> createLoader(Context context, final ContentsProvider<Cursor> provider) {
		return new AsyncTaskLoader<Cursor>(context) {

			private Cursor mCursor;

			@Override
			public Cursor loadInBackground() {
				Cursor cursor = provider.getLoaderContents();
				if (cursor != null) {
					// fills the cursor window off the main thread
					cursor.getCount();
				}
				return cursor;
			}

			@Override
			public void deliverResult(Cursor cursor) {
				if (isReset()) {
					if (cursor != null && cursor != mCursor) {
						cursor.close();
					}
					return;
				}
				mCursor = cursor;
				if (isStarted()) {
					super.deliverResult(cursor);
				}
			}

			@Override
			protected void onStartLoading() {
				if (mCursor != null && !mCursor.isClosed()) {
					deliverResult(mCursor);
				}
				// the list shows the cursor it has while the data is read again as it now is
				forceLoad();
			}

			@Override
			protected void onStopLoading() {
				cancelLoad();
			}

			@Override
			public void onCanceled(Cursor cursor) {
				if (cursor != null && cursor != mCursor && !cursor.isClosed()) {
					cursor.close();
				}
			}

			@Override
			protected void onReset() {
				super.onReset();
				onStopLoading();
				mCursor = null;
			}
		};
	}

	@Override
	public void swapData(Cursor data) {
		if (mAdapter != null && mAdapter.getCursor() != data) {
			mAdapter.changeCursor(data);
		}
	}

	@Override
	public void resetData() {
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
	}
}
