package com.dralatix.qmactivity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.BaseAdapter;

import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.utility.TextUtility;

/**
 * A list fragment whose rows are loaded off the main thread by the LoaderManager.
 * <p>
 * The subclass says what to load ({@link #getLoaderContents()}, run on the loader's thread), which
 * helper ties the data to the adapter ({@link #getLoaderHelper()}), how to build the adapter the
 * first time ({@link #createListAdapter(Object)}) and what to do once the data is in the adapter
 * ({@link #onLoaderFinish(Object)}, usually setListAdapter(mLoaderHelper.getAdapter(), ...)).
 *
 * @param <A> the adapter of the list
 * @param <T> the data loaded (a Cursor, an ArrayList...)
 */
public abstract class QMListLoaderFragment<A extends BaseAdapter, T> extends QMListFragment
		implements LoaderAdapterHelper.ContentsProvider<T> {

	protected static final int LIST_LOADER_ID = 0;

	protected LoaderAdapterHelper<A, T> mLoaderHelper;

	protected LoaderManager.LoaderCallbacks<T> mLoaderCallbacks;

	protected abstract LoaderAdapterHelper<A, T> getLoaderHelper();

	protected abstract A createListAdapter(T data);

	protected abstract void onLoaderFinish(T data);

	@Override
	public abstract T getLoaderContents();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoaderHelper = getLoaderHelper();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startContentLoader();
	}

	/**
	 * Starts loading the list (or hands over the data already loaded).
	 */
	protected void startContentLoader() {
		if (mLoaderCallbacks == null) {
			mLoaderCallbacks = getLoaderCallbacks();
		}
		getLoaderManager().initLoader(LIST_LOADER_ID, null, mLoaderCallbacks);
	}

	protected LoaderManager.LoaderCallbacks<T> getLoaderCallbacks() {
		return new LoaderManager.LoaderCallbacks<T>() {

			@Override
			public Loader<T> onCreateLoader(int id, Bundle args) {
				onHandlerLoaderLoading();
				return mLoaderHelper.createLoader(mContext, QMListLoaderFragment.this);
			}

			@Override
			public void onLoadFinished(Loader<T> loader, T data) {
				if (!isAdded() || mView == null) {
					return;
				}
				if (mLoaderHelper.getAdapter() == null) {
					mLoaderHelper.setAdapter(createListAdapter(data));
				} else {
					mLoaderHelper.swapData(data);
				}
				onLoaderFinish(data);
				onHandlerLoaderComplete();
			}

			@Override
			public void onLoaderReset(Loader<T> loader) {
				mLoaderHelper.resetData();
			}
		};
	}

	/**
	 * Called when a load starts: shows the loading layout while the list is still empty.
	 */
	protected void onHandlerLoaderLoading() {
		A adapter = (mLoaderHelper != null) ? mLoaderHelper.getAdapter() : null;
		if (adapter == null || adapter.getCount() == 0) {
			showLoadingLayout();
		} else {
			setLoadingProgressBarVisible(true);
		}
	}

	/**
	 * Called once a load has been handed to the list.
	 */
	protected void onHandlerLoaderComplete() {
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
		setLoadingProgressBarVisible(false);
	}

	/**
	 * Reloads the list (called by {@link #refresh()}).
	 */
	@Override
	protected void bindListViewContents(int layout) {
		if (isAdded()) {
			if (mLoaderCallbacks == null) {
				mLoaderCallbacks = getLoaderCallbacks();
			}
			getLoaderManager().restartLoader(LIST_LOADER_ID, null, mLoaderCallbacks);
		}
	}
}
