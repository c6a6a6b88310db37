/*
 * Shows one page of the events pager, listing the events for a single date and an optional track.
 * onCreate reads the date and track from the arguments, getLoaderContents queries the events DAO
 * with them, and createListAdapter wraps the resulting cursor in an EventRowCursorAdapter.
 * onLoaderFinish then attaches that adapter and a click listener, which opens the detail screen
 * for the tapped row. onDestroy closes the adapter's cursor.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Displays the list of events for a single date.
 */
public class EventPagerFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    public static EventPagerFragment newInstance(Bundle args){
        EventPagerFragment f = new EventPagerFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The date is stored under "componentArgument", and the track key is added only when the track
     * is non-empty; otherwise onCreate reads null for it.
     */
    public static EventPagerFragment newInstance(String snapEventId, String componentId,
                                                 String eventDate,
                                                 String trackName){
        EventPagerFragment f = new EventPagerFragment();
        Bundle args = new Bundle();
        args.putString("component_id", componentId);
        args.putString("snapEventAppId", snapEventId);
        args.putString("componentArgument", eventDate);
        if (!TextUtils.isEmpty(trackName)) {
            args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, trackName);
        }
        f.setArguments(args);
        return newInstance(args);
    }

    private String mEventDateArg;
    private String mEventTrackName;
    private EventRowCursorAdapter mEventAdapter;
    private QPEventsComponent qpEventsComponent;

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values become empty strings; if the arguments lack a key,
        // getString returns null instead.
        this.mEventDateArg = (getArguments() != null ? getArguments().getString("componentArgument") : "");
        this.mEventTrackName = (getArguments() != null ? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : "");
        // The cast assumes that the component this fragment was given is the events component.
        qpEventsComponent = (QPEventsComponent) qpComponent;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.events_row;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the date, the track and the remembered list position so the page can be restored.
        outState.putString("componentArgument", this.mEventDateArg);
        outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, this.mEventTrackName);
        outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
    }

    @Override
    public Cursor getLoaderContents() {
        // Queries the events for the stored date and track, either of which may be empty or null.
        return qpEventsComponent.getEventDAO().getEventsByDate(this.mEventDateArg, this.mEventTrackName);
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // Shows the adapter the loader helper built from the loaded cursor, then wires up row
        // clicks.
        this.setListAdapter(mLoaderHelper.getAdapter(), "");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected void bindListViewContents(int layout) {

    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        QPStyleSheet styleSheet = qpEventsComponent.getQPQuickEvent().getStyleSheet();
        // The venues component is optional; when it is absent, a null VenueDAO goes to the
        // adapter.
        QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) qpQuickEvent.getQPComponentsByName().get(QPVenuesComponent.getComponentName());
        VenueDAO venueDAO = null;
        if (qpVenuesComponent != null) {
            venueDAO = qpVenuesComponent.getVenueDAO();
        }
        return new EventRowCursorAdapter(mContext, styleSheet,qpEventsComponent.getEventDAO(), venueDAO, data, getRowLayout());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id from the cursor adapter is used as the event id for the detail
                // screen.
                QL.with(this).i("Item clicked: " + id);
                // Remembers the tapped position, which onSaveInstanceState stores under the tab
                // index key.
                mListPositionToRemember = position;
                Intent intent = qpComponent.getDetailIntent(mContext, null);
                intent.putExtra("ID", id);
                startActivity(intent);
            }
        };
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks each link of the helper, adapter and cursor chain for null before closing the
        // cursor.
        if (this.mLoaderHelper != null && this.mLoaderHelper.getAdapter() != null && this.mLoaderHelper.getAdapter().getCursor() != null){
            mLoaderHelper.getAdapter().getCursor().close();
        }
    }
}
