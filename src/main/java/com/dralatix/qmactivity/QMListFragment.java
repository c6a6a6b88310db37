/*
 * Fragment version of the list screen. onCreateView inflates mLayout, fetches the style sheet,
 * finds the list, the empty-state views and the progress bar, and hides the header bar. Subclasses
 * bind rows in bindListViewContents, which refresh calls with getRowLayout (a generic row by
 * default), and hand an adapter to setListAdapter, which shows the list or an empty message.
 * Scroll position is read from the list during onSaveInstanceState through setListPositions and
 * restored in onCreate, and the progress bar takes part in every visibility switch. A cursor kept
 * in mCursor is closed in onDestroy or through clearCursor.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public abstract class QMListFragment extends QMFragment {

    /**
	 * TAG used for logging
	 */
	private static final String TAG = QMListFragment.class.getName();
	
	protected BaseAdapter mAdapter;

	protected ListView mListView;
	protected View mEmptyDetailsView;
	protected TextView mEmptyListTextView;
	protected ProgressBar mListLoadingProgressBar;
	/**
	 * Assigned by subclasses; this class only closes it.
	 */
	protected Cursor mCursor;

	protected int mListPositionToRemember = 0;
	protected int mListPositionOffset = 0;
	protected AdapterView.OnItemClickListener onListClick;
	protected QPStyleSheet styleSheet;

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on a first creation; keys match those written in onSaveInstanceState, with 0 as the
		// default.
		if (savedInstanceState != null) {
			mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
			mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// saving the position of the list
		super.onSaveInstanceState(outState);
		// mListView is null until onCreateView has run; then nothing is written and onCreate later
		// falls back to 0.
		if (mListView != null) {
			// Reads the list at save time, so the stored values reflect the current scroll.
			setListPositions();
			outState.putInt("activityListLastKnownPosition", mListPositionToRemember);
			outState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the container to the fragment manager.
		mView = inflater.inflate(mLayout, container, false);
        // Must be set before showListView or setListHeaderMessage, which use it without a null
        // check.
        styleSheet = getStyleSheet();
		setupBaseListFragment();
		return mView;
	}

	protected void setupBaseListFragment() {
		View headerBarLayout = mView.findViewById(R.id.headerBarLayout);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);
		mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
		mListLoadingProgressBar = (ProgressBar) mView.findViewById(R.id.listLoadingProgressBar);

		// hiding the header bar any time this is inflated
		TextUtility.setViewVisibility(headerBarLayout, View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	protected void setListPositions() {
		if (mListView != null) {
			this.mListPositionToRemember = mListView.getFirstVisiblePosition();
			// Don't want to store the offset position if list is empty
			if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty() && mListView.getChildAt(0) != null) {
				// Zero or negative: a first row with 25 px hidden above the list yields -25 for
				// setSelectionFromTop.
				this.mListPositionOffset = mListView.getChildAt(0).getTop();
			}
		}
	}

	protected void goToListViewPosition() {
		// Posting runs the scroll after work already queued on the view, such as the layout that
		// follows setAdapter.
		mListView.post(new Runnable() {
			public void run() {
				mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
			}
		});
	}

	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	/**
	 * Empty in this class; subclasses may override it to jump to a row by id.
	 */
	protected void goToListViewById(long id) {
	}
	
	protected void showListView() {
        // The list background is reapplied from the style sheet each time the list is shown.
        mListView.setBackgroundColor(styleSheet.getBackgroundColor());
        TextUtility.setViewVisibility(mListView, View.VISIBLE);

        TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
        TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);

		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
	}

	protected void showEmptyTextView() {
		TextUtility.setViewVisibility(mListView, View.GONE);
        if (mEmptyDetailsView == null) {
            TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);
        } else {
            TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
        }
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
	}

    protected void showLoadingLayout() {
        // A subclass returning false from needToShowLoadingLayout keeps the current views while
        // loading.
        if(needToShowLoadingLayout()) {
            TextUtility.setViewVisibility(mListView, View.GONE);
            if (mEmptyDetailsView == null) {
                TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
                TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
            } else {
                TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
                TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
            }
            TextUtility.setViewVisibility(mListLoadingProgressBar, View.VISIBLE);
        }
    }

	protected void setListAdapter(BaseAdapter adapter, String headerMessage) {
		// 0 means no icon, so the icon view is hidden and only the message shows.
		setListAdapter(adapter, 0, null, headerMessage);
	}
	
	protected void setListAdapter(BaseAdapter adapter, int drawableResId, String headerTitle, String headerMessage) {
		this.mAdapter = adapter;
		if (adapter == null || adapter.getCount() == 0) {
			setListHeaderMessage(drawableResId, headerTitle, headerMessage);
		} else {
			showListView();
		}
		mListView.setAdapter(adapter);
	}

	protected void setListAdapter(BaseAdapter adapter) {
		// for non-standard headers and messages
		this.mAdapter = adapter;
		showListView();
		mListView.setAdapter(adapter);
	}

	protected void setListHeaderMessage(int drawableResId, String title, String message) {
		// When title and message are both null or empty nothing changes, and the adapter is still
		// attached by the caller.
		if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
			// The plain text view always receives the message, whichever empty view ends up
			// visible.
			TextUtility.setText(mEmptyListTextView, message);
            if (mEmptyDetailsView != null) {
                mEmptyDetailsView.setBackgroundColor(styleSheet.getBackgroundColor());

                ImageView backgroundIconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
                TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
                TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);


                if (drawableResId != 0) {
                    backgroundIconImageView.setImageResource(drawableResId);
                } else {
                    backgroundIconImageView.setVisibility(View.GONE);
                }

                // The secondary text style is used here, whereas the activity uses the primary
                // one.
                TextUtility.setTextStyleSecondary(titleTextView, styleSheet);
                TextUtility.setTextStyleSecondary(subtitleTextView, styleSheet);

                TextUtility.setText(titleTextView, title);
                TextUtility.setText(subtitleTextView, message);
			}
			showEmptyTextView();
		}
	}
	
	protected abstract void bindListViewContents(int layout);

	protected boolean needToShowLoadingLayout(){
		return true;
	}

	@Override
	public void refresh() {
		// An override returning -1 skips the refresh entirely; the default generic row never does.
		if (getRowLayout() != -1) {
			super.refresh();
            // The contents container is re-shown before binding so newly bound rows are visible.
            TextUtility.setViewVisibility((ViewGroup) mView.findViewById(R.id.contents), View.VISIBLE);
			bindListViewContents(getRowLayout());
		}
	}

	//Extend to change
	protected int getRowLayout() {
		return R.layout.list_generic_row;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}

	protected void clearCursor() {
		// Closes without clearing the field, so onDestroy will call close on it again.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

}
