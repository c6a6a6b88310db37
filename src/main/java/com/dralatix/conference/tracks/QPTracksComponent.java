/*
 * Supplies the list of tracks shown by TracksListFragment and routes each tap into the Events
 * component's main view for that track. setup must run before getListData, because setup creates
 * the DAO that reads the tracks. getListData always puts a synthetic full-schedule row with no
 * track first, then one row per track from the DAO cursor. The click handler relies on that row
 * being at index 0. Search and track navigation are delegated to the Events component, which is
 * why it is declared as a dependency.
 */
package com.dralatix.conference.tracks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.tracks.adapter.TracksRowArrayAdapter;
import com.dralatix.conference.tracks.dao.TrackDAO;
import com.dralatix.conference.tracks.dao.TrackDAOCore;
import com.dralatix.conference.tracks.model.QPTrack;
import com.dralatix.conference.tracks.view.TrackRow;
import com.dralatix.conference.tracks.view.TracksFragmentActivity;
import com.dralatix.conference.tracks.view.TracksListFragment;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.ArrayLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class QPTracksComponent extends QPComponent implements
        QPListFragmentInterface<QMArrayAdapter<TrackRow>, ArrayList<TrackRow>> {

    /**
     * Created in setup, so it is null until setup runs; setTrackDAO can replace it.
     */
    private TrackDAO mTrackDAO;

    public QPTracksComponent(Context context, QPQuickEvent qpSnapEvent,
            ObjectGraph appObjectGraph) {
        super(context, qpSnapEvent, appObjectGraph);
    }

    /**
     * This name serves as the key in the event's component map, the same way getSearchIntent looks
     * up the Events component by its name.
     */
    public static String getComponentName() {
        return "Tracks";
    }

    @Override
    public void setup(Context context) {
        mTrackDAO = new TrackDAOCore(getQPQuickEvent().getQPContext(),
                getQPQuickEvent().getQPEventLocaleManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    /**
     * Events must be present, because search and list clicks fetch that component by name and cast
     * it.
     */
    @Override
    protected Set<String> getDependentComponentNames() {
        Set<String> dependentComponents = new HashSet<String>();
        dependentComponents.add(QPEventsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh(QMCallback qMSnapCallback) {

    }

    /**
     * Tracks have no detail screen of their own: both detail getters return null, and tapping a
     * track opens the Events view instead.
     */
    @Override
    public Intent getDetailIntent(Context context, QPObject qpObject) {
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QPObject qpObject) {
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The extras tell the activity which component and event app to load, matching the
        // parameters getMainFragment puts in the fragment bundle.
        Intent intent = new Intent(context, TracksFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle incomingParameters) {
        // The caller may pass null, in which case a fresh bundle is created so the ids can still
        // be added. A bundle that is passed in is modified in place.
        if (incomingParameters == null) {
            incomingParameters = new Bundle();
        }
        incomingParameters.putString("component_id", getComponentId());
        incomingParameters.putString("snapEventAppId", getQPQuickEvent().getAppId()); 
        QMFragment frag = TracksListFragment.newInstance(incomingParameters);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Reuses the Events component's search, so searching from Tracks searches events.
        QPEventsComponent eventsComp = (QPEventsComponent) getQPQuickEvent()
                .getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = eventsComp.getSearchIntent(context);
        return intent;
    }

    public TrackDAO getTrackDAO() {
        return mTrackDAO;
    }

    public void setTrackDAO(TrackDAO trackDAO) {
        mTrackDAO = trackDAO;
    }

    @Override
    public LoaderAdapterHelper<QMArrayAdapter<TrackRow>, ArrayList<TrackRow>> getLoaderHelper() {
        return new ArrayLoaderHelperImpl<QMArrayAdapter<TrackRow>, ArrayList<TrackRow>>();
    }

    @Override
    public ArrayList<TrackRow> getListData(Context ctx) {
        ArrayList<TrackRow> resultList = new ArrayList<TrackRow>();
        // The title is localized, with the bundled resource as fallback. Its row gets a null
        // track, and the adapter and click handler use that null to tell this row apart.
        String fullScheduleTitle = localer.getString(L.BUTTON_FULL_SCHEDULE, ctx.getString(R.string.BUTTON_FULL_SCHEDULE));
        TrackRow fullScheduleTrackRow = new TrackRow(fullScheduleTitle, null);
        resultList.add(fullScheduleTrackRow);
        // Each cursor position i becomes one QPTrack through init. For example, a cursor holding 3
        // tracks yields 4 rows, with the tracks at indices 1 to 3.
        Cursor mCursor = mTrackDAO.getListingData();
        for (int i = 0; i < mCursor.getCount(); i++) {
            QPTrack qTrack = mTrackDAO.init(mCursor, i);
            TrackRow qTrackRow = new TrackRow(qTrack);
            resultList.add(qTrackRow);
        }
        return resultList;
    }

    @Override
    public QMArrayAdapter<TrackRow> getListAdapter(Context ctx,
            ArrayList<TrackRow> data) {
        return new TracksRowArrayAdapter(ctx, getQPQuickEvent(), getListRowLayout(), data);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context,
            int position, long id, ArrayList<TrackRow> data) {
        // The returned intent opens the Events main view, and the extras added below set its title
        // and, for track rows, the track id.
        QPComponent qpEventsComponent = (QPComponent) getQPQuickEvent()
                .getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = qpEventsComponent.getMainViewIntent(context);
        Bundle bundle = new Bundle();
        TrackRow qTrackRow = data.get(position);
        // Index 0 is the full-schedule row from getListData, whose track is null, so only a title
        // is passed and no track id.
        if (position == 0) {
            // must be full schedule row header
            String title = localer.getString(L.BUTTON_FULL_SCHEDULE, context.getString(R.string.BUTTON_FULL_SCHEDULE));
            bundle.putString("activity_title", title);
        } else {
            QPTrack track = qTrackRow.getTrack();
            bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID,
                    track.getObjectId());
            bundle.putString("activity_title", track.getTitle());
            // Only taps on tracks are reported to analytics, under the track title.
            qpAnalytics.reportEvent(track.getTitle(),"");
        }
        intent.putExtras(bundle);
        return intent;
    }
    
    @Override
    public int getListRowLayout() {
        return R.layout.list_subtitle_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return null;
    }

    @Override
    public String getListTitle(Context ctx) {
        return null;
    }

    @Override
    public int getListBackgroundResource() {
        return 0;
    }

    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item,
            ArrayList<TrackRow> data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu,
            View v, ContextMenu.ContextMenuInfo menuInfo, ArrayList<TrackRow> data) {
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,
            ArrayList<TrackRow> data) {
        // The standard list menu is inflated here, and of its items only search is handled below.
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,
            ArrayList<TrackRow> data) {
        boolean result = false;
        // Any other item returns false so the host can handle it.
        switch (item.getItemId()) {
            case R.id.search:
                Intent intent = getSearchIntent(ctx);
                ctx.startActivity(intent);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public QPListFragmentInterface getListFragmentInterface() {
        return this;
    }
}
