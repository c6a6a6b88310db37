/*
 * Builds an AsyncTaskLoader that calls the provider on a background thread and keeps its last
 * result for redelivery on restart. swapData then puts each result into the adapter. When
 * shouldClearBeforeAdding is true, the adapter is cleared first so the result replaces what was
 * shown; a subclass returning false appends instead.
 */
package com.dralatix.core.loader.helper;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.dralatix.adapter.QMArrayAdapter;

import java.util.ArrayList;

/**
 * Loads an ArrayList and puts its items in a {@link QMArrayAdapter}, in place of the ones it held.
 */
public class ArrayLoaderHelperImpl<A extends QMArrayAdapter<?>, T extends ArrayList<?>> implements LoaderAdapterHelper<A, T> {

	private A mAdapter;

	@Override
	public A getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(A adapter) {
		mAdapter = adapter;
	}

	@Override
	public Loader<T> createLoader(Context context, final ContentsProvider<T> provider) {
		return new AsyncTaskLoader<T>(context) {

			private T mData;

			@Override
			public T loadInBackground() {
				return provider.getLoaderContents();
			}

			@Override
			public void deliverResult(T data) {
				// A result that arrives after the loader was reset is dropped.
				if (isReset()) {
					return;
				}
				mData = data;
				if (isStarted()) {
					super.deliverResult(data);
				}
			}

			@Override
			protected void onStartLoading() {
				// On restart, the kept list is shown at once; a new load runs only when the
				// content changed or nothing was kept yet.
				if (mData != null) {
					deliverResult(mData);
				}
				if (takeContentChanged() || mData == null) {
					forceLoad();
				}
			}

			@Override
			protected void onStopLoading() {
				cancelLoad();
			}

			@Override
			protected void onReset() {
				super.onReset();
				onStopLoading();
				mData = null;
			}
		};
	}

	@Override
	public void swapData(T data) {
		// Null data or the list the adapter already holds only triggers a refresh, so the
		// adapter's own list is never added into itself.
		if (mAdapter == null || data == null || data == mAdapter.getList()) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		// Notification is switched off so that clear and addAll do not each redraw; a single
		// notify follows.
		mAdapter.setNotifyOnChange(false);
		if (shouldClearBeforeAdding()) {
			mAdapter.clear();
		}
		mAdapter.addAll(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void resetData() {
		if (mAdapter != null && shouldClearBeforeAdding()) {
			mAdapter.clear();
		}
	}

	/**
	 * Whether a new result replaces the items shown (true) or is added after them.
	 */
	protected boolean shouldClearBeforeAdding() {
		return true;
	}
}
