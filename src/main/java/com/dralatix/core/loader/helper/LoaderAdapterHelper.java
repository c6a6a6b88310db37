package com.dralatix.core.loader.helper;

import android.content.Context;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

/**
 * Ties a list's data of type T to its adapter A: builds the loader that reads the data off the
 * main thread and hands each new result to the adapter.
 *
 * @param <A> the adapter showing the data
 * @param <T> the data (a Cursor, an ArrayList...)
 */
public interface LoaderAdapterHelper<A extends BaseAdapter, T> {

	/**
	 * Reads the data; called on the loader's background thread.
	 */
	public interface ContentsProvider<T> {
		public T getLoaderContents();
	}

	public A getAdapter();

	public void setAdapter(A adapter);

	public Loader<T> createLoader(Context context, ContentsProvider<T> provider);

	/**
	 * Hands freshly loaded data to the adapter set before.
	 */
	public void swapData(T data);

	/**
	 * Lets go of the data the adapter holds (the loader is being reset).
	 */
	public void resetData();
}
