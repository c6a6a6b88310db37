/*
 * Fragment that lists the announcements currently in effect. onCreate fetches the attendee and
 * announcements components from the event and keeps their DAOs. getLoaderContents uses those DAOs
 * to query a cursor, createListAdapter wraps the cursor in a card-row adapter, and onLoaderFinish
 * installs that adapter together with an empty-list message and a click listener. Item clicks and
 * the search menu entry only log an error, because announcements have no detail screen.
 */
package com.dralatix.conference.announcements;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.announcements.adapter.AnnouncementsRowCursorAdapter;
import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;

import java.util.Map;

/* ListFragment for loading Announcements */

public class AnnouncementsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    private QPAttendeesComponent mQPAttendeesComponent;
    private QPAnnouncementsComponent mQPAnnouncementsComponent;
    private AttendeeDAO mAttendeeDAO;
    private AnnouncementDAO mAnnouncementDAO;
    private AnnouncementTargetingsDAO mAnnouncementTargetingsDAO;

    public static AnnouncementsListFragment newInstance(Bundle bundle) {
        AnnouncementsListFragment frag = new AnnouncementsListFragment();
        // A null bundle leaves the fragment's arguments unset rather than setting an empty bundle.
        if (bundle != null){
            frag.setArguments(bundle);
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both components must be registered in the event, otherwise the lookup yields null and
        // the DAO call that follows throws. The DAOs are needed by getLoaderContents, so this must
        // run before any load.
        Map<String, QPComponent> componentsMap = qpQuickEvent.getQPComponentsByName();
        //Attendees
        mQPAttendeesComponent = (QPAttendeesComponent) componentsMap.get(QPAttendeesComponent.getComponentName());
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
        //Announcements
        mQPAnnouncementsComponent = (QPAnnouncementsComponent) componentsMap.get(QPAnnouncementsComponent.getComponentName());
        mAnnouncementDAO = mQPAnnouncementsComponent.getAnnouncementDAO();
        mAnnouncementTargetingsDAO = mQPAnnouncementsComponent.getAnnouncementTargetingsDAO();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        // A new helper is created on every call.
        return new CursorLoaderHelperImpl();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on each start redraws rows from the current adapter, since data may have
        // changed while the fragment was stopped.
        refresh();
    }

    @Override
    public void refresh() {
        // The adapter stays null until the first load finishes, and refresh only re-notifies it
        // without running a new query.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                QL.with(this).e("There is no detail intent for Announcement");
            }
        };
    }

    @Override
    protected void bindListViewContents(int position) {
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public Cursor getLoaderContents() {
        // The attendee DAO and the targeting DAO are passed into the announcement query along with
        // the announcement DAO.
        return mAnnouncementDAO.getCurrentAnnouncements(mAttendeeDAO, mAnnouncementTargetingsDAO);
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // The message is shown when the cursor has no rows. The listener is attached again after
        // each load because the adapter is replaced.
        setListAdapter(mLoaderHelper.getAdapter(), "No announcements available now");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionItemHandled = false;
        switch (item.getItemId()) {
            case R.id.search:
                // Search is reported as handled so the event does not propagate, but it only logs
                // an error.
                QL.with(this).e("There is no detail intent for Announcement");
                onOptionItemHandled = true;
                break;
            default:
                onOptionItemHandled = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionItemHandled;
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        // The style sheet comes from the owning component's event and is passed to every row.
        QPStyleSheet styleSheet = getQPComponent().getQPQuickEvent().getStyleSheet();
        // Rows are inflated from cards_row, and the two trailing flags are passed as true and
        // false.
        return new AnnouncementsRowCursorAdapter(
                mContext,
                mAnnouncementDAO,
                styleSheet,
                data,
                R.layout.cards_row,
                true,
                false);
    }
}
