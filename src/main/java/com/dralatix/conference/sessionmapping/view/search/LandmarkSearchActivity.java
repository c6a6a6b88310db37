/*
 * Extends the exhibitor landmark search with an events filter. setupActivity looks up the events,
 * venues and session-mapping components. setupAdapters uses those components to build an exhibitor
 * adapter and an event adapter, then starts in event state 12. setupActionItems registers three
 * filters that use those adapters, so these steps must run in that order. On a tap, getLandmark
 * turns the row id into an exhibitor or event record, asks session mapping for the first landmark
 * linked to that record's object id, and starts the map intent built for it.
 */
package com.dralatix.conference.sessionmapping.view.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.dao.QPLandmarkDAO;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.interactivemaps.view.search.ExhibitorLandmarkSearchActivity;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.conference.sessionmapping.adapter.LandmarkEventSearchAdapter;
import com.dralatix.conference.sessionmapping.dao.LandmarkEventDAO;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.Map;

public class LandmarkSearchActivity extends ExhibitorLandmarkSearchActivity {
    /**
     * Replaced in onCreate by the intent's "mapId" extra, which is null when the extra is absent.
     */
    String mapId = "";

    /**
     * Event Landmark Filter Keys
     */
    public static final int SEARCH_LANDMARK_BY_COMPANY = 10;
    /**
     * The event filter uses the literal state 12 instead of a named key. The three values must
     * stay distinct, because getLandmark switches on them.
     */
    public static final int SEARCH_LANDMARK_BY_BOOTH_NUMBER = 11;

    
    private ExhibitorRowCursorAdapter exhibitorCursorAdapter;
    private EventRowCursorAdapter eventCursorAdapter;
    private Cursor mCursor; 
    private QPEventsComponent mQPEventsComponent;
    private QPVenuesComponent mQPVenuesComponent;
    private QPSessionMappingComponent mQPSessionMappingComponent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null){
            mapId = getIntent().getStringExtra("mapId");
        }
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(){
        return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QPLandmarkDAO landmarkDAO = mQPInteractiveMapComponent.getLandmarkDAO();
				// mCurrentState decides which DAO reads the row id. If no landmark is found, the
				// tap does nothing.
				QPLandmark qLandmark = getLandmark(mCurrentState, id, landmarkDAO); 
				if(qLandmark != null){
					startActivity(mQPSessionMappingComponent.launchMapWithLandmark(getApplicationContext(), qLandmark));
				}
			}
		};
    }
    
        
    /**
     * Retrieves the first landmark from the current state
     * @param state
     * @param id
     * @param landmarkDAO
     * @return null if doesn't exists
     */
    protected QPLandmark getLandmark(int state, long id, QPLandmarkDAO landmarkDAO){
    	QPLandmark qLandmark = null;
    	// Both exhibitor filters list exhibitor rows, so they share one branch. For example, state
    	// 11 with id 42 loads exhibitor 42 and looks up the first landmark for the exhibitors
    	// component under that exhibitor's object id.
    	switch(state){
    	case SEARCH_LANDMARK_BY_BOOTH_NUMBER:
    	case SEARCH_LANDMARK_BY_COMPANY:
    		QPExhibitor qExhibitor = mQPExhibitorsComponent.getExhibitorDAO().init(id);
			qLandmark = mQPSessionMappingComponent.getFirstLandmark(QPExhibitorsComponent.getComponentName(), qExhibitor.getObjectId());
    		break;
    	// State 12 is the events filter, so the row id is read as an event. Any other state falls
    	// through to default and returns null.
    	case 12:
    		QPEvent qEvent = mQPEventsComponent.getEventDAO().init(id);
			qLandmark = mQPSessionMappingComponent.getFirstLandmark(QPEventsComponent.getComponentName(), qEvent.getObjectId());
    		break;
    	default:
    	}

		return qLandmark;
    }

    @Override
	public void setupActionItems() {
    	String hint = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
    	
    	// All three filters share the localized search hint. Company and booth-number searches
    	// both show rows through the exhibitor adapter and differ only in their state key.
    	QMSearchFilterItem filterByCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_COMPANY, getString(R.string.Company)), hint, SEARCH_LANDMARK_BY_COMPANY, 0, exhibitorCursorAdapter);
    	QMSearchFilterItem filterByBoothNumber = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_BOOTH, getString(R.string.LABEL_SEARCH_BOOTH)), hint, SEARCH_LANDMARK_BY_BOOTH_NUMBER, 0, exhibitorCursorAdapter);
		// The event filter is built with eventCursorAdapter, which setupAdapters assigns, so
		// setupAdapters must run before this method.
		QMSearchFilterItem filterByEvent = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_EVENT, getString(R.string.searchEvents)), hint, 12, 0, eventCursorAdapter);
		
    	// The filters are added in this order: company, booth number, event.
    	mListOfFilterItems.add(filterByCompany);
    	mListOfFilterItems.add(filterByBoothNumber);
    	mListOfFilterItems.add(filterByEvent);
	}
    
	@Override
	protected void setupActivity() {
		super.setupActivity();	
		Map<String,QPComponent> componentMap = qpQuickEvent.getQPComponentsByName();
		mQPEventsComponent = (QPEventsComponent) componentMap.get(QPEventsComponent.getComponentName());
		mQPVenuesComponent = (QPVenuesComponent) componentMap.get(QPVenuesComponent.getComponentName());
		// These lookups are needed by setupAdapters and by the click handling, which call methods
		// on them without null checks.
		mQPSessionMappingComponent = (QPSessionMappingComponent) componentMap.get(QPSessionMappingComponent.getComponentName());
	}
	
	@Override
	public void setupAdapters() {
		super.setupAdapters();
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		ExhibitorDAO exhibitorDAO = mQPExhibitorsComponent.getExhibitorDAO();
		QPMapDAO mapDAO = mQPInteractiveMapComponent.getMapDAO(); 		
		// The cast assumes the session-mapping component returns a LandmarkEventDAO for the events
		// component name.
		LandmarkEventDAO eventDAO = (LandmarkEventDAO) mQPSessionMappingComponent.getLandmarkObjectDAO(QPEventsComponent.getComponentName());
		// The last argument is true only when an exhibitors component is registered under its
		// name.
		exhibitorCursorAdapter = new ExhibitorRowCursorAdapter(this, exhibitorDAO, mapDAO, styleSheet, mCursor, R.layout.exhibitor_row_with_logo, 1, qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName()) != null);
		// The map id is read again from the intent here rather than from the mapId field.
		eventCursorAdapter = new LandmarkEventSearchAdapter(this, styleSheet, mQPEventsComponent.getEventDAO(), mQPVenuesComponent.getVenueDAO(), eventDAO, getIntent().getStringExtra("mapId"), mCursor, R.layout.events_row);
		// The screen opens on the event adapter. State 12 matches the key of filterByEvent, so the
		// first tap is resolved as an event.
		mCurrentAdapter = eventCursorAdapter;
		mCurrentState = 12;
	}

}
