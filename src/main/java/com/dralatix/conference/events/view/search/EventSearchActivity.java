/*
 * Lets the user search events by title: onCreate sets a localized hint, setupAdapters builds an
 * event row cursor adapter using the events component cached by setupActivity, and tapping a
 * result opens that event's detail screen. onResume runs the current search text through the
 * adapter's filter again so results are current after returning.
 */
package com.dralatix.conference.events.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

public class EventSearchActivity extends SearchActivity {
    public static final String TAG = EventSearchActivity.class.getName();
    /**
     * Passed to the adapter through setSearchType to select title searching.
     */
    public static final int SEARCH_TITLE = 0;

    private QPEventsComponent qpEventsComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hint = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
        mSearchEditText.setHint(hint);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        qpEventsComponent = (QPEventsComponent) qpComponent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty box runs no filter, so the list stays as the adapter left it.
        String enteredText = mSearchEditText.getText().toString();
        if (!TextUtils.isEmpty(enteredText)) {
            mCurrentAdapter.getFilter().filter(enteredText);
        }
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id the adapter reports for the tapped item is sent to the detail screen
                // as "ID".
                Intent intent = qpComponent.getDetailIntent(EventSearchActivity.this, null);
                intent.putExtra("ID", id);
                startActivity(intent);
            }
        };
    }

    @Override
    public void setupActionItems() {
    }

    @Override
    public void setupAdapters() {
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());
        // Stays null when no venues component is registered, and the adapter is then given no
        // venue DAO.
        VenueDAO venueDAO = null;
        if (qpVenuesComponent != null)
            venueDAO = qpVenuesComponent.getVenueDAO();
        // The adapter starts with no cursor; rows arrive once the filter runs on entered text, and
        // the setters below switch on title search, dates and short day names.
        mCurrentAdapter = new EventRowCursorAdapter(this, styleSheet, qpEventsComponent.getEventDAO(), venueDAO, null, R.layout.events_row);
        ((EventRowCursorAdapter)mCurrentAdapter).setSearchType(SEARCH_TITLE);
        ((EventRowCursorAdapter)mCurrentAdapter).setShowDate(true);
        ((EventRowCursorAdapter)mCurrentAdapter).setShowShortDay(true);
    }
}
