/*
 * Event detail tab activity that adds a map action showing the event's landmark. setupActivity
 * looks up the session mapping and interactive maps components by name. onCreateOptionsMenu adds
 * the map item. onPrepareOptionsMenu then sets each item's visibility through
 * getMenuItemIsVisible, which shows the map item only when the mapping component links a landmark
 * to this event. Choosing the item opens the map on the first such landmark.
 */
package com.dralatix.conference.events.view.details;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPLandmarkDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.Map;

public class EventDetailsMappingTabFragmentActivity extends EventDetailsTabFragmentActivity{
	
	private QPSessionMappingComponent mappingComponent;
	private QPInteractiveMapsComponent interactiveMapComponent;
	private QPLandmarkDAO landmarkDAO;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isCreated = super.onCreateOptionsMenu(menu);
		// Group 0, id R.id.map, order 0; the title is the localized map label, with the string
		// resource as fallback.
		MenuItem item = menu.add(0, R.id.map, 0, getQPQuickEvent().getLocaler().getString(L.LABEL_MAP, getString(R.string.LABEL_MAP))).setIcon(R.drawable.button_map);
		
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		// Runs after the map item is added so that the item is included.
		updateOptionsMenuTitle(menu);
		return isCreated;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		Map<String, QPComponent> componentMap = getQPQuickEvent().getQPComponentsByName();
		// A missing component gives null here; getMenuItemIsVisible handles a null mapping
		// component.
		mappingComponent = (QPSessionMappingComponent)componentMap.get(QPSessionMappingComponent.getComponentName());
		interactiveMapComponent = (QPInteractiveMapsComponent)componentMap.get(QPInteractiveMapsComponent.getComponentName());
		landmarkDAO = interactiveMapComponent.getLandmarkDAO();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		// Every item, including those added by the superclass, gets its visibility from
		// getMenuItemIsVisible, overriding earlier settings.
		for(int i=0; i<menu.size(); i++){
			MenuItem item = menu.getItem(i);
			item.setVisible(getMenuItemIsVisible(item.getItemId()));
		}
        return showActionBar;
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		boolean showActionBar = false;
		switch(itemId){
		// Shown only when the mapping component exists and has a landmark for this event's object
		// id under the events component name; with no mapping component the map case falls through
		// to the superclass rule.
		case R.id.map: {
			if(mappingComponent!=null){
				String objectId = mDetailObject.getObjectId();
				showActionBar = mappingComponent.isLandmarkAssociatedWithObjectId(QPEventsComponent.getComponentName(), objectId);	
				break;
			}
			// without a mapping component, fall through to the default handling
		}
		default:
			showActionBar = super.getMenuItemIsVisible(itemId);
		}
		return showActionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledActionBar = false;
		switch (item.getItemId()) {
		// The map action is handled here and reports true without consulting the superclass.
		case R.id.map : {
			mapEventLandmark();
			handledActionBar = true;
			break;
		}
		default:
			handledActionBar = super.onOptionsItemSelected(item);
		}
		return handledActionBar;
	}
	
	/**
	 * Relies on the map item having been visible, which required mappingComponent to be non-null.
	 */
	private void mapEventLandmark(){
		String objectId = mDetailObject.getObjectId();
		QPLandmark landmarkForObject = mappingComponent.getFirstLandmark(QPEventsComponent.getComponentName(), objectId);
		startActivity(mappingComponent.launchMapWithLandmark(this, landmarkForObject));
	}
}
