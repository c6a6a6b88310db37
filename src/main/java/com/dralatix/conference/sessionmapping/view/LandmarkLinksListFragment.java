/*
 * Lists the records linked to one landmark. onCreate reads the landmark id from the arguments and
 * takes the DAOs from the exhibitors, events, venues and session-mapping components. The loader
 * calls getLoaderContents to fetch the merged cursor for that id. createListAdapter wraps it in a
 * LandmarkLinksCursorAdapter, and onLoaderFinish installs the adapter and the click listener. A
 * tap opens the activity class stored in the row view's tag, passing the component type, the row
 * id, a localized title and the app id.
 */
package com.dralatix.conference.sessionmapping.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.conference.sessionmapping.adapter.LandmarkLinksCursorAdapter;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;

public class LandmarkLinksListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	private ExhibitorDAO exhibitorDAO;
	private EventDAO eventDAO;
	private VenueDAO venueDAO;
	private QPSessionMappingComponent mappingComponent;
	/**
	 * Stays empty when the arguments lack "activeRecordObjectID", so getMergedLandmarks then
	 * receives "" rather than null.
	 */
	protected String mLandmarkId = "";
	/**
	 * Holds the last loaded cursor so the click listener can move it to the tapped row.
	 */
	private MergeCursor cursor;
	
	 
	public static LandmarkLinksListFragment newInstance(Bundle b){
		LandmarkLinksListFragment frag = new LandmarkLinksListFragment();
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		// The arguments come from newInstance, which copies the hosting intent's extras. The id
		// key is optional.
		if(bundle.containsKey("activeRecordObjectID")){
			mLandmarkId = bundle.getString("activeRecordObjectID");
		}
		setHasOptionsMenu(false);
		// Each component is cast and used below without a null check, so the exhibitors, events
		// and venues components must all be registered under their names.
		QPExhibitorsComponent exhibitorsComponent = (QPExhibitorsComponent) getQPQuickEvent().getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
		mappingComponent = (QPSessionMappingComponent) getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());
		QPEventsComponent eventsComponent = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
		QPVenuesComponent venuesComponent = (QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());
		exhibitorDAO = exhibitorsComponent.getExhibitorDAO();
		eventDAO = eventsComponent.getEventDAO();
		venueDAO = venuesComponent.getVenueDAO();
	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_generic_row;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// The list adapter comes from the loader helper, which builds it through
		// createListAdapter; the data parameter itself is not read here.
		this.setListAdapter(mLoaderHelper.getAdapter(), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new LandmarkLinksCursorAdapter(mContext, styleSheet, getQPQuickEvent(), exhibitorDAO, eventDAO, venueDAO, mappingComponent, data, getRowLayout(), true);
	}

	@Override
	public Cursor getLoaderContents() {
		// The merged cursor is stored as well as returned, because getOnItemClickIntent later
		// reads its current row.
		cursor = mappingComponent.getMergedLandmarks(mLandmarkId);
		return cursor;
	}

	@Override
	protected void styleViews() {
		
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getLandmarkComponentType reads the cursor's current row. Without this move, the
				// component type would come from whichever row the cursor last pointed at, not
				// from the tapped one.
				cursor.moveToPosition(position);
				startActivity(getOnItemClickIntent(mContext, view, id));
			}
		};
	}
	
	/**
	 * The bundle keys "component_id", "ID", "activity_title" and "snapEventAppId" are what the
	 * opened detail activity receives as extras.
	 */
	protected Bundle createBundle( String componentId,long id,String activityTitle,String snapEventAppId){
		Bundle bundle = new Bundle();
		bundle.putString("component_id", componentId);
		bundle.putLong("ID", id);
		bundle.putString("activity_title", activityTitle);
		bundle.putString("snapEventAppId", snapEventAppId);
		return bundle;
	}

	protected Intent getOnItemClickIntent(Context context, View view, long id) {
		Bundle bundle = createBundle(mappingComponent.getLandmarkComponentType(getQPQuickEvent().getQPComponentsByName(),cursor), id, getQPQuickEvent().getLocaler().getString(L.LABEL_DETAILS, getString(R.string.LABEL_DETAILS)), getQPQuickEvent().getAppId());
		// The row view's tag must hold an activity Class; any other tag value fails this cast when
		// a row is tapped.
		Intent detailsIntent = new Intent(context, (Class<?>) view.getTag());  
		detailsIntent.putExtras(bundle);            
		return detailsIntent;
	}
	
	
	/**
	 * onCreate always assigns mappingComponent, so a component set here before onCreate runs is
	 * overwritten.
	 */
	protected void setSessionMappingComponent(QPSessionMappingComponent component){
		mappingComponent = component;
	}

}
