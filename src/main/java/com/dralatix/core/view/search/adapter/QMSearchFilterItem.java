package com.dralatix.core.view.search.adapter;

import com.dralatix.adapter.QMCursorAdapter;

/**
 * One choice of a search screen's filter spinner: its title, the hint of the search box, the
 * search it selects and, for searches over several components, the adapter showing the results.
 */
public class QMSearchFilterItem {

	private final String mTitle;
	private final String mSearchHint;
	private final int mSearchType;
	private final int mUniversalSearchType;
	private final QMCursorAdapter mAdapter;

	private QMSearchFilterItem(String title, String searchHint, int searchType, int universalSearchType,
			QMCursorAdapter adapter) {
		mTitle = title;
		mSearchHint = searchHint;
		mSearchType = searchType;
		mUniversalSearchType = universalSearchType;
		mAdapter = adapter;
	}

	public static QMSearchFilterItem buildSearchFilterItem(String title, String searchHint, int searchType) {
		return new QMSearchFilterItem(title, searchHint, searchType, 0, null);
	}

	public static QMSearchFilterItem buildSearchFilterItem(String title, String searchHint, int searchType,
			int universalSearchType, QMCursorAdapter adapter) {
		return new QMSearchFilterItem(title, searchHint, searchType, universalSearchType, adapter);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSearchHint() {
		return mSearchHint;
	}

	public int getSearchType() {
		return mSearchType;
	}

	public int getUniversalSearchType() {
		return mUniversalSearchType;
	}

	public QMCursorAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public String toString() {
		return mTitle;
	}
}
