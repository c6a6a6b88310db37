/*
 * Runs a screen built around one ListView. Subclasses call setRowContentView with a row layout,
 * which stores it and calls their bindListViewContents, and refresh later replays that binding
 * with the stored layout. Binding code passes an adapter to setListAdapter, which shows either the
 * list or an empty-state message and then attaches the adapter. The first visible row and its
 * pixel offset are captured in onPause, written out in onSaveInstanceState and read back in
 * onCreate, so goToListViewPosition can return the list to where it was. Several methods use
 * mListView without a null check, so setupActivity must have looked it up before they run.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public abstract class QMListActivity extends QMActionBarFragmentActivity {

    protected ListView mListView;
    protected BaseAdapter mAdapter;
    protected TextView mEmptyListTextView;
    protected View mEmptyDetailsView;
    protected ImageView mBannerAdImageView;
    /**
     * Index of the first visible row, paired with the top offset in pixels of that row's view
     * below; both start at 0, so a screen with no saved state scrolls to the top.
     */
    protected int mListPositionToRemember = 0;
    protected int mListPositionOffset = 0;
    protected View emptyListHeaderView;

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;

    /**
     * Used as the "no icon" drawable resource id: setListHeaderMessage hides the icon view instead
     * of loading an image when it receives this value.
     */
    public static final int NONE = 0;

    /**
     * -1 means setRowContentView has not been called yet; refresh checks for it before rebinding.
     */
    private int mLayout = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on a first launch; the keys match those written in
        // onSaveInstanceState, and 0 is the default when a key is absent.
        if (savedInstanceState != null) {
            mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
            mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);
        }

		mLoaderCallbacks = getLoaderCallbacks();
    }

    private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks() {
		LoaderManager.LoaderCallbacks<Cursor> loadCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
			
			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
			}
			
			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			}
			
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return null;
			}
		};
		return loadCallBacks;
	}

	@Override
    protected void onPause() {
        super.onPause();
        // mListView stays null until setupActivity finds it, so pausing before setup keeps the old
        // values.
        if (mListView != null) {
            this.mListPositionToRemember = mListView.getFirstVisiblePosition();
            // Don't want to store the offset position if list is empty
            if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty() && mListView.getChildAt(0) != null) {
                // The first on-screen child's top is zero or negative: a row with 40 px scrolled
                // above the list gives -40, which setSelectionFromTop later uses to restore the
                // same partial scroll.
                this.mListPositionOffset = mListView.getChildAt(0).getTop();
            }
        }
    }

    protected void hideHeader() {
        View headerBarLayout = findViewById(R.id.headerBarLayout);
        TextUtility.setViewVisibility(headerBarLayout, View.GONE);
    }

    /**
     * Only logs the count; cursor must be non-null, and getCount leaves its position unchanged.
     */
    public final void showCursorCount(Cursor cursor, String header) {
        if (cursor.getCount() == 0)
            QL.with(this).i("No " + header + "found in the database");
        else
            QL.with(this).i(cursor.getCount() + header + " found");
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // Any of these lookups returns null when the inflated layout lacks that id; the
        // empty-state methods branch on whether mEmptyDetailsView was found.
        this.mListView = (ListView) findViewById(R.id.listView);
        this.mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
        this.mEmptyListTextView = (TextView) findViewById(R.id.empty);

        this.mEmptyDetailsView = findViewById(R.id.emptyDetailsView);
    }

    protected abstract void bindListViewContents(int layout);

    protected void goToListViewPosition() {
        // Posting queues the scroll behind work already on the view's message queue, such as the
        // layout that follows setAdapter, so the saved row exists when it runs.
        mListView.post(new Runnable() {
            public void run() {
            	mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
            }
        });
    }

    public abstract AdapterView.OnItemClickListener getItemClickListener();

    protected void setListAdapter(BaseAdapter adapter, String allowedNoHeaderNoLoadingMessageString) {
        // No icon and no title, so the empty state shows only the message.
        setListAdapter(adapter, NONE, null, allowedNoHeaderNoLoadingMessageString);
    }

    protected void setListAdapter(BaseAdapter adapter, int drawableResId, String headerTitle, String headerMessage) {
        this.mAdapter = adapter;
        // A null adapter and a zero-row adapter both take the empty-state path; the adapter is
        // still attached afterwards, and attaching null clears the list.
        if (adapter == null || adapter.getCount() == 0) {
            ActivityUtility.showDebugMessage(this, "Nothing found in db");
            setListHeaderMessage(drawableResId, headerTitle, headerMessage);
        } else {
            ActivityUtility.showDebugMessage(this, adapter.getCount() + " rows found");
            showListView();
        }
        mListView.setAdapter(adapter);
    }
    
    protected void setListHeaderMessage(int drawableResId, String title, String message) {
        // When title and message are both null or empty nothing is shown or hidden, so the views
        // keep whatever visibility they had.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            // With the detailed view present, the plain text view is left untouched; without it
            // only the message is used, and the title and icon are dropped.
            if (mEmptyDetailsView != null) {
                QPStyleSheet styleSheet = getStyleSheet();
                mEmptyDetailsView.setBackgroundColor(styleSheet.getBackgroundColor());

                ImageView backgroundIconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
                TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
                TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);


                if (drawableResId != NONE)
                    backgroundIconImageView.setImageResource(drawableResId);
                else
                    backgroundIconImageView.setVisibility(View.GONE);


                TextUtility.setTextStylePrimary(titleTextView, styleSheet);
                TextUtility.setTextStylePrimary(subtitleTextView, styleSheet);

                TextUtility.setText(titleTextView, title);
                TextUtility.setText(subtitleTextView, message);
            } else {
                TextUtility.setText(mEmptyListTextView, message);
            }
            showEmptyTextView();
        }
    }

    @Override
    public void refresh() {
        // mLayout is still -1 here, so a debug message is shown and nothing is rebound.
        if (mLayout == -1)
            ActivityUtility.showDebugMessage(this, "super.bindListViewContents(layout) must be called");
        else {
        	// The shared refresh runs first, then the rows are rebound with the layout stored by
        	// setRowContentView.
        	QMCommon.refresh(this);
            bindListViewContents(mLayout);
        }
    }

    public void setRowContentView(int layout) {
        // Stored so that refresh can later rebind with the same row layout.
        this.mLayout = layout;
        bindListViewContents(layout);
    }

    protected int getRowLayout() {
        return mLayout;
    }

    protected void showListView() {
        this.mListView.setVisibility(View.VISIBLE);
        TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
        TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
    }

    /**
     * Hides the list and shows the detailed empty view when the layout has one, otherwise the
     * plain text view.
     */
    protected void showEmptyTextView() {
        this.mListView.setVisibility(View.GONE);
        if (mEmptyDetailsView == null) {
            TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);
        } else {
            TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
        }
    }

    /**
     * Hides the list and both empty views; this class has no progress view to show in their place.
     */
    protected void showLoadingLayout() {
        this.mListView.setVisibility(View.GONE);
        if (mEmptyDetailsView == null) {
            TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
        } else {
            TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
        }
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the stored fields rather than reading the list, so the values come from the last
        // onPause or from onCreate.
        outState.putInt("activityListLastKnownPosition", this.mListPositionToRemember);
        outState.putInt("activityListLastKnownPositionPixelOffset", this.mListPositionOffset);
    }
}
