/*
 * Search screen that lists events with session Q&A whose titles match the typed text. Each
 * keystroke passes the whole text to a Filter attached in setupAdapters. The Filter queries the
 * event DAO in performFiltering and refills the adapter in publishResults. Tapping a row builds
 * the session Q&A component's detail intent and starts it with the row's id under the "ID" key.
 * The event DAO is fetched in onResume and cached.
 */
package com.dralatix.conference.sessionqa.view.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.search.adapter.UniversalSearchHeaderRowAdapter;
import com.dralatix.conference.sessionqa.QPSessionQAComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.Iterator;

public class SessionQASearchActivity extends SearchActivity  {

    private static final String TAG = SessionQASearchActivity.class.getName();
    /**
     * Default search state when the intent carries no SEARCH_INDEX extra.
     */
    private static final int SEARCH_EVENTS = 1;
    protected QMHeaderRowArrayAdapter mAdapter;
    private EventDAO mEventDAO;
    /**
     * List handed to the adapter; item clicks index into it by row position, so its order must
     * match the adapter's rows.
     */
    private ArrayList listOfItems = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();
        String enteredText = mSearchEditText.getText().toString();
        if (!TextUtils.isEmpty(enteredText)) {
        }

        // Fetched once and then reused; performFiltering needs it to be set.
        if (mEventDAO == null) {
            QPEventsComponent eventsComponent = (QPEventsComponent) getQPComponentByName(QPEventsComponent.getComponentName());
            mEventDAO = eventsComponent.getEventDAO();
        }
    }

    @Override
    public void setupActionItems() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setupAdapters() {

        // A fresh list, so the adapter and the click handler share the same new list.
        listOfItems = new ArrayList();
        mAdapter = new UniversalSearchHeaderRowAdapter(this, qpQuickEvent, R.layout.list_generic_header, R.layout.list_generic_header, listOfItems, true, Object.class, mListView);
        mListView.setAdapter(mAdapter);
        // Attaches the filter that the text watcher later runs.
        mAdapter.setFilter(getSearchFilter());
        // Hides the keyboard when the list scrolls.
        mListView.setOnScrollListener(getHideKeyboardOnScrollListener());

    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only QPObject rows open details; any other entry is ignored on tap.
                Object qObj = listOfItems.get(position);
                if (qObj instanceof QPObject) {
                    QPObject qActiveRecord = (QPObject) qObj;
                    if (qActiveRecord instanceof QPObject) {

                        // The target screen comes from the session Q&A component's detail intent.
                        QPComponent sessionQAComp = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPSessionQAComponent.getComponentName());
                        Intent detail = sessionQAComp.getDetailIntent(SessionQASearchActivity.this, null);
                        detail.putExtra("ID", qActiveRecord.getId());
                        startActivity(detail);
                    }
                }

            }
        };

        return onListClick;
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(L.LABEL_SEARCH, getString(R.string.Search)));
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a missing SEARCH_INDEX both fall back to SEARCH_EVENTS.
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = index;
        } else {
            mCurrentState = SEARCH_EVENTS;
        }
    }

    @Override
    protected TextWatcher getSearchListTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters on the full current text; nothing happens until
                // setupAdapters has attached the filter.
                if (mAdapter != null && mAdapter.getFilter() != null) {
                    mAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public String[] getAnalyticsParams() {
        // Analytics receive a single empty parameter.
        String state = "";
        String[] params = { state };
        return params;
    }

    @SuppressWarnings("unchecked")
    private Filter getSearchFilter() {

        return new Filter() {
            @SuppressWarnings("rawtypes")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Copies the results before clearing, so the adapter is refilled from a list that
                // clearing the adapter cannot empty.
                ArrayList resultingList = (ArrayList) results.values;
                ArrayList tempList = new ArrayList(resultingList);
                mAdapter.clear();
                for (Iterator iter = tempList.iterator(); iter.hasNext();) {
                    Object qObj = (Object) iter.next();
                    mAdapter.add(qObj);

                }
                // The progress bar is hidden only after the new rows are in; setListAdapter is
                // given the no-results text for an empty list.
                mAdapter.notifyDataSetChanged();
                setLoadingProgressBarVisibility(false);
                setListAdapter(mAdapter, L.getString(L.LABEL_SEARCH_NO_RESULTS, "No Results"));
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Blank or whitespace-only text skips the query and yields an empty list, so
                // clearing the box clears the results instead of listing every event.
                if (!TextUtils.isEmpty(constraint) && !TextUtils.isEmpty(constraint.toString().trim())) {
                    ArrayList searchListItems = new ArrayList<Object>();

                    // Matches events that have session Q&A by title, then turns the cursor rows
                    // into list objects.
                    Cursor eventCursor = mEventDAO.getEventsListWithSessionQAFilterByTitle(constraint.toString());

                    ArrayList listOfEvents = mEventDAO.convertToList(eventCursor);

                    if (!listOfEvents.isEmpty()) {
                        searchListItems.addAll(listOfEvents);
                    }

                    results.values = searchListItems;
                    results.count = searchListItems.size();
                } else {
                    results.values = new ArrayList<Object>();
                    results.count = 0;
                }

                return results;
            }
        };
    }

}
