/*
 * Base search screen in which text typed into the search box filters the current cursor adapter
 * into the list. A spinner switches which filter item, and with it which adapter and search type,
 * is active. A handler switches between the result list and an empty view. onCreate fixes the
 * order: setupActivity looks up views, bindContents wires listeners and creates the handler,
 * subclasses fill adapters and filter items in setupAdapters, and only then does
 * setupFilterSpinner build the spinner from mListOfFilterItems. The single handler in mHandler is
 * handed to whichever adapter is current before each filter call.
 */
package com.dralatix.core.view.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.core.view.abs.IcsAdapterView;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.core.view.search.adapter.QMSearchFilterItemSpinnerAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public abstract class SearchActivity extends QMListActivity {

    protected boolean isCalledForReturn = false;

    /**
     * Must be filled before setupFilterSpinner runs (setupAdapters is the step before it in
     * onCreate). That method builds the spinner adapter from this same list, indexes it by spinner
     * position, and hides the spinner if the list is empty.
     */
    protected ArrayList<QMSearchFilterItem> mListOfFilterItems = new ArrayList<QMSearchFilterItem>();
    /**
     * Universal search type of the last selected filter item; only stored here.
     */
    protected int mCurrentUniversalSearchState;
    /**
     * Search type of the last selected filter item, pushed into whichever adapter ends up current.
     */
    protected int mCurrentState;
    protected EditText mSearchEditText;
    protected TextWatcher mSearchBoxTextWatcher;
    private AdapterView.OnItemClickListener clickListener;
    /**
     * Adapter the text watcher filters against. Selecting a filter item with its own adapter
     * replaces it; an item without one only changes this adapter's search type.
     */
    protected QMCursorAdapter mCurrentAdapter;
    protected ProgressBar loadingProgressBar;
    protected QMSearchFilterSpinnerView mSpinner;
    protected View mSearchResultEmptyView;
    protected abstract void setupAdapters();

    private boolean justCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since setupActivity looks up the search box, empty view
        // and spinner in it.
        setContentView(R.layout.search);
        setupActivity();
        bindContents();
        setupAdapters();
        setupActionItems();
        setupFilterSpinner(styleSheet);
        styleViews();
    }

    protected void setupActivity() {
        super.setupActivity();

        justCreated = true;
        mSearchEditText = (EditText) findViewById(R.id.searchEditText);
        mSearchResultEmptyView = findViewById(R.id.emptyDetailsView);
        mSpinner = (QMSearchFilterSpinnerView) findViewById(R.id.scopeSpinner);

        // Scrolling the results dismisses the soft keyboard so it does not cover the list.
        mListView.setOnScrollListener(getHideKeyboardOnScrollListener());

        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
    }

    @Override
    protected void styleViews() {
        // From Honeycomb on, the search text and hint take the style sheet's header title color.
        // Older releases use black text with a dark gray hint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            TextUtility.setTextColor(mSearchEditText, styleSheet.getHeaderTitleColor());
            mSearchEditText.setHintTextColor(styleSheet.getHeaderTitleColor());
        } else {
            TextUtility.setTextColor(mSearchEditText, Color.BLACK);
            mSearchEditText.setHintTextColor(Color.DKGRAY);
        }
    }

    protected void bindContents() {
        clickListener = getItemClickListener();
        mListView.setOnItemClickListener(clickListener);
        // Focus moves off the list onto the search box, and the window asks for the soft keyboard
        // to be always visible, so typing can start right away.
        mListView.clearFocus();

        mSearchEditText.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mSearchBoxTextWatcher = getSearchListTextWatcher();
        mSearchEditText.addTextChangedListener(mSearchBoxTextWatcher);
        // Created here during onCreate, so it is bound to the UI thread's looper and its
        // visibility changes run there. Only what values 0 and 1 are acted on; any other value
        // changes nothing.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // 0 shows the result list and hides the empty view.
                    case 0:
                        mListView.setVisibility(View.VISIBLE);
                        mSearchResultEmptyView.setVisibility(View.GONE);
                        break;

                    // 1 hides the list, shows the empty view and sets the header to the localized
                    // no-results label.
                    case 1:

                        mListView.setVisibility(View.GONE);
                        mSearchResultEmptyView.setVisibility(View.VISIBLE);
                        setListHeaderMessage(0, null, L.getString(L.LABEL_SEARCH_NO_RESULTS, getString(R.string.searchResult)));
                        break;
                }
            }
        };
        setHandler(mHandler);
    }

    protected AbsListView.OnScrollListener getHideKeyboardOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on every scroll state change, including when scrolling stops, and hides
                // the keyboard from the search box's window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Back goes through finishSearchView so the screen closes without a transition animation.
     */
    public void onBackPressed() {
        finishSearchView();
    }

    public void finishSearchView() {
        finish();
        //Disable the transition animation
        this.overridePendingTransition(0, 0);
    }

    protected void launchSearchView() {
    }

    protected TextWatcher getSearchListTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // When the box is emptied, the current cursor is closed instead of filtered. Otherwise
            // the adapter filters on the new text and is attached to the list only when it isn't
            // already, so each keystroke does not set the adapter again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() == 0) {
                        if (mCurrentAdapter.getCursor() != null) {
                            mCurrentAdapter.getCursor().close();
                        }
                        mCurrentAdapter.setHandler(mHandler);
                    } else {
                        // The shared handler is set on the adapter before filter() is called, so
                        // filtering starts with the current handler.
                        mCurrentAdapter.setHandler(mHandler);
                        mCurrentAdapter.getFilter().filter(s);
                        if (mListView.getAdapter() != mCurrentAdapter) {
                            mListView.setAdapter(mCurrentAdapter);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        };
    }

    /**
     * An empty adapter gets a header message with type -1 and title "Search"; a non-empty one
     * makes the list visible. Both cases attach the adapter.
     */
    protected void setListAdapter(ListAdapter adapter, String headerMessage) {
        if (adapter.getCount() == 0) {
            setListHeaderMessage(-1, "Search", headerMessage);
        } else {
            showListView();
        }
        mListView.setAdapter(adapter);
    }

    protected void bindListViewContents(int position) {

    }

    /**
     * Builds the spinner from mListOfFilterItems and installs the listener that makes a selected
     * item the active filter.
     */
    private void setupFilterSpinner(final QPStyleSheet styleSheet){
        final QMSearchFilterItemSpinnerAdapter qSpinnerAdapter = new QMSearchFilterItemSpinnerAdapter(this, styleSheet, 0, mListOfFilterItems);
        mSpinner.setAdapter(qSpinnerAdapter);

        IcsAdapterView.OnItemSelectedListener listener = new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListOfFilterItems directly, so the spinner adapter must
                // list items in the same order.
                QMSearchFilterItem qFilterItem = mListOfFilterItems.get(position);
                mCurrentState = qFilterItem.getSearchType();
                // An item with its own adapter makes that adapter current and syncs its search
                // type only if it differs. An item without one retypes whatever adapter was
                // current before.
                if(qFilterItem.getAdapter() != null) {
                    mCurrentAdapter = qFilterItem.getAdapter();
                    if(mCurrentAdapter.getSearchType() != mCurrentState) {
                        mCurrentAdapter.setSearchType(mCurrentState);
                    }
                }else {
                    mCurrentAdapter.setSearchType(mCurrentState);
                }
                mCurrentUniversalSearchState = qFilterItem.getUniversalSearchType();
                mSearchEditText.setHint(qFilterItem.getSearchHint());
                //reset the edit text so its text is applied again.
                String currentString = mSearchEditText.getText().toString();        
                // Clearing and then restoring the text runs the text watcher again with the
                // current adapter and new search type: for "abc", it is called first with ""
                // (closing the cursor) and then with "abc" (filtering again).
                mSearchEditText.setText("");
                mSearchEditText.setText(currentString);
                // For items that carry an adapter, the same empty-or-filter steps as the text
                // watcher are repeated directly on that adapter.
                if(qFilterItem.getAdapter() != null){
                    mCurrentAdapter = qFilterItem.getAdapter();
                    String searchText = mSearchEditText.getText().toString();
                    try {
                        if (searchText.length() == 0){
                            if (mCurrentAdapter.getCursor() != null){
                                mCurrentAdapter.getCursor().close();
                            }
                            mCurrentAdapter.setHandler(mHandler);
                        } else {
                            mCurrentAdapter.setHandler(mHandler);
                            mCurrentAdapter.getFilter().filter(searchText);
                            if(mListView.getAdapter() != mCurrentAdapter){
                                mListView.setAdapter(mCurrentAdapter);
                                // Sent only when the list switches to this adapter. what is set to
                                // the cursor's row count, or 0 with no cursor, and the handler
                                // acts only on 0 and 1.
                                Message message = new Message();
                                Cursor c = mCurrentAdapter.getCursor();
                                if(c != null){
                                    message.what = c.getCount();
                                }else{
                                    message.what = 0;
                                }
                                mHandler.sendMessage(message);
                            }
                        }
                    }catch (NumberFormatException e){

                    }        
                }
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {
            }
        };
        mSpinner.setOnItemSelectedListener(listener);
        
        // With no filter items the spinner is hidden, though its adapter and listener are still
        // set.
        if(mListOfFilterItems == null || mListOfFilterItems.isEmpty()){
            TextUtility.setViewVisibility(mSpinner, View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public abstract void setupActionItems();

    /**
     * Callable from any thread, because the work is posted to the UI thread. Showing the bar hides
     * both the list and the empty view. Hiding it leaves both hidden until a handler message or
     * showListView brings one back.
     */
    public void setLoadingProgressBarVisibility(final boolean flag) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (flag) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mSearchResultEmptyView.setVisibility(View.GONE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
