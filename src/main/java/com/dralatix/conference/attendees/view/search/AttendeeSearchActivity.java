/*
 * Configures the shared search screen for attendees: it offers filters by name and by company,
 * fills the list with an attendee row cursor adapter, and opens the attendee detail screen for a
 * tapped row. The attendees component is looked up by name in the current event, and the
 * activity's own component is used when that lookup finds nothing. bindContents sets the search
 * hint and takes the starting filter from the launching intent's SEARCH_INDEX extra, defaulting to
 * name search.
 */
package com.dralatix.conference.attendees.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

public class AttendeeSearchActivity extends SearchActivity {

    /**
     * Filter ids handed to the filter items and stored in mCurrentState; only the name and company
     * ids are registered as filters here.
     */
    public static final int SEARCH_NAME = 0;
    public static final int SEARCH_COMPANY = 1;
    public static final int SEARCH_CITY = 2;
    public static final int SEARCH_STATE = 3;
    public static final int SEARCH_CATEGORY = 4;
    public static final int SEARCH_UNIVERSAL = 5;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setupActionItems() {
        // Each label is looked up in the localisation table and falls back to the bundled string
        // resource.
        final String searchLabel = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
        final QMSearchFilterItem filterByName = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_NAME, getString(R.string.Name)), searchLabel, SEARCH_NAME);
        final QMSearchFilterItem filterByCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_COMPANY, getString(R.string.Company)), searchLabel, SEARCH_COMPANY);
        mListOfFilterItems.add(filterByName);
        mListOfFilterItems.add(filterByCompany);
    }

    @Override
    public void setupAdapters() {
        // Prefers the attendees component registered in the event over the component this activity
        // was started with.
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        if (qpAttendeesComponent == null) {
            qpAttendeesComponent = (QPAttendeesComponent) qpComponent;
        }
        // The chosen component supplies the DAO whose cursor backs the attendees_row layout.
        mCurrentAdapter = new AttendeeRowCursorAdapter(this, qpAttendeesComponent.getQPAttendeeDAO(), styleSheet, qpAttendeesComponent, null, R.layout.attendees_row, (qpAttendeesComponent != null));
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // The component is resolved again on each click, with the same fallback, to build
                // the detail intent.
                QPComponent qpAttendeeComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
                if (qpAttendeeComponent == null) {
                    qpAttendeeComponent = qpComponent;
                }
                final Intent i = qpAttendeeComponent.getDetailIntent(AttendeeSearchActivity.this, null);
                QL.with(this).i("Attendee Searched is: " + id);
                final Bundle bundle = new Bundle();
                // The adapter row id is passed under the "ID" key, from which the detail screen is
                // expected to load the attendee.
                bundle.putLong("ID", id);
                i.putExtras(bundle);
                startActivity(i);
            }
        };
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(L.LABEL_SEARCH, getString(R.string.Search)));
        final Bundle bundle = getIntent().getExtras();
        // The extra's value is stored without a range check, so any int passed in becomes the
        // current filter state.
        if ((bundle != null) && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            final int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = index;
        } else {
            mCurrentState = SEARCH_NAME;
        }
    }

    @Override
    public String[] getAnalyticsParams() {
        // Analytics get a single parameter naming this search as the attendee search.
        final String[] params = new String[1];
        params[0] = "Attendee";
        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
