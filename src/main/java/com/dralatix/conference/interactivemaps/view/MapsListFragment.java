/*
 * Lists every map from the DAO in a loader-backed list and opens a map's detail screen on tap.
 * onCreate takes the DAO from the maps component. When no session-mapping component is registered,
 * it replaces the content of R.id.content with the map details fragment and passes its own
 * arguments along. Otherwise the loader gets its cursor from getLoaderContents, and
 * createListAdapter wraps the cursor in a MapsCursorAdapter using the venues_row layout.
 * onLoaderFinish then installs the adapter and the click listener.
 */
package com.dralatix.conference.interactivemaps.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.adapter.MapsCursorAdapter;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.conference.interactivemaps.view.details.InteractiveMapDetailsFragment;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;

public class MapsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    /**
     * Null unless the owning component is a QPInteractiveMapsComponent; the loader query, the
     * adapter and the click handler all use it.
     */
    private QPMapDAO mapDAO;


    public static MapsListFragment newInstance(Bundle bundle) {
        MapsListFragment frag = new MapsListFragment();
        // With a null bundle the arguments stay unset, and getArguments later returns null.
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }

    public MapsListFragment() {
        //Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getQPComponent() instanceof QPInteractiveMapsComponent) {
            QPInteractiveMapsComponent comp = (QPInteractiveMapsComponent) getQPComponent();
            mapDAO = comp.getMapDAO();
        }
        QPSessionMappingComponent component = (QPSessionMappingComponent) getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());

        // Without session mapping, show the map details directly instead of the list
        if(component == null) {
            InteractiveMapDetailsFragment f = new InteractiveMapDetailsFragment();
            f.setArguments(getArguments());
            // The details fragment goes into the same R.id.content container that
            // MapsFragmentActivity fills, so it takes the list's place.
            FragmentTransaction xaction = getActivity().getSupportFragmentManager().beginTransaction();
            xaction.replace(R.id.content,f);
            xaction.commit();
        }
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected int getRowLayout() {
        // The adapter looks up its title and subtitle ids inside this row layout.
        return R.layout.venues_row;
    }

    @Override
    protected void bindListViewContents(int layout) {

    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's item id for the tapped row is handed to the DAO to load that map.
                QPMap qMap = (QPMap) mapDAO.init(id);

                Bundle bundle = new Bundle();
                // The object id is copied into the bundle before qMap.invalidate() is called on
                // the next line.
                bundle.putString("mapId", qMap.getObjectId());
                qMap.invalidate();
                attachAppIdToBundle(bundle);
                // The component builds the detail intent for this map, and the bundle with mapId
                // and the app id is added as extras.
                Intent intent = qpComponent.getDetailIntent(mContext, qMap);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }


    @Override
    public Cursor getLoaderContents() {
        return mapDAO.getAllMaps();
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        setListAdapter(mLoaderHelper.getAdapter(), "");
        // The click listener is attached only once loading has finished and the adapter is set, so
        // rows cannot be tapped before the list exists.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        QPStyleSheet styleSheet = getQPComponent().getQPQuickEvent().getStyleSheet();
        // The final true is the looksClickable flag passed through to QMCursorAdapter, since
        // tapping a row opens its details.
        return new MapsCursorAdapter(mContext, styleSheet, mapDAO, data, getRowLayout(), true);
    }

    @Override
    public boolean shouldReportAnalytics() {
        // The list reports analytics even though its host activity does not.
        return true;
    }

}
