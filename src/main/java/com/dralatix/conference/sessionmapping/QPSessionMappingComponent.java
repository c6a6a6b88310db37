/*
 * Connects interactive-map landmarks to events and exhibitors. After setup it registers one
 * landmark DAO for each of those components that is present, keyed by that component's name, and
 * the lookup methods route a component name plus an object or landmark id to the matching DAO.
 * Lookups return null, false or an empty merged cursor when arguments are empty or before
 * onPostSetup has filled the map. The intent builders pass the app id and a localized title to the
 * landmark list, search and map detail screens.
 */
package com.dralatix.conference.sessionmapping;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.LandmarkObjectBaseDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.conference.sessionmapping.dao.LandmarkEventDAO;
import com.dralatix.conference.sessionmapping.dao.LandmarkExhibitorDAO;
import com.dralatix.conference.sessionmapping.view.LandmarkLinksFragmentActivity;
import com.dralatix.conference.sessionmapping.view.search.LandmarkSearchActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QPSessionMappingComponent extends QPInteractiveMapsComponent{

	/**
	 * Filled only in onPostSetup. Keys are component names, the same strings callers pass as
	 * landmarkType or componentName. A second put under an existing key replaces the earlier DAO
	 * instead of adding a duplicate.
	 */
	private HashMap<String, LandmarkObjectBaseDAO> landmarkMap = new HashMap<String, LandmarkObjectBaseDAO>();
	
	public QPSessionMappingComponent(Context parentContext,
			QPQuickEvent quickEvent, ObjectGraph dependencyInjector) {
		super(parentContext, quickEvent, dependencyInjector);
	}
	
	public static String getComponentName(){
		return "Session Mapping";
	}
	
	@Override
	public void setup(Context parentContext) {
		super.setup(parentContext);
	}
	
	@Override
	public void onPostSetup(Context parentContext) {
		// Calls super first, then looks up the sibling components by name. A component missing
		// from the quick event is not registered, so later lookups under its name yield null or
		// false.
		super.onPostSetup(parentContext);
		QPQuickEvent quickEvent = getQPQuickEvent();
		QPEventsComponent mEventsComponent = (QPEventsComponent) quickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
		if(mEventsComponent != null){
			addToLandmarkMap(QPEventsComponent.getComponentName(), new LandmarkEventDAO(getQPQuickEvent(), mEventsComponent.getEventDAO()));
		}
		QPExhibitorsComponent mExhibitorsComponent = (QPExhibitorsComponent) quickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
		if(mExhibitorsComponent != null){
			addToLandmarkMap(QPExhibitorsComponent.getComponentName(), new LandmarkExhibitorDAO(getQPQuickEvent(), mExhibitorsComponent.getExhibitorDAO()));
		}
		
	}


	/**
	 * Returns null when either argument is empty or no DAO is registered for landmarkType.
	 * Otherwise the registered DAO decides which landmark counts as first for that object id.
	 */
	public QPLandmark getFirstLandmark(String landmarkType, String landmarkTypeId){
		QPLandmark landmark = null;
		if(!TextUtils.isEmpty(landmarkType) && !TextUtils.isEmpty(landmarkTypeId)){
			LandmarkObjectBaseDAO landmarkObjectDAO = landmarkMap.get(landmarkType);
			if(landmarkObjectDAO != null){
				landmark = landmarkObjectDAO.getFirstLandmarkByObjectId(landmarkTypeId);
			}
		}
		return landmark;
	}
	
	public LandmarkObjectBaseDAO getLandmarkObjectDAO(String componentName){
		LandmarkObjectBaseDAO landmarkObjectDAO = null;
		if(!TextUtils.isEmpty(componentName)){
			landmarkObjectDAO = landmarkMap.get(componentName);
		}
		return landmarkObjectDAO;
	}
	
	/**
	 * Returns false both for empty arguments and for an unregistered type, so callers cannot tell
	 * an unknown component apart from an object without landmarks.
	 */
	public boolean isLandmarkAssociatedWithObjectId(String landmarkType, String landmarkTypeId){
		boolean isAssociated = false;
		if(!TextUtils.isEmpty(landmarkType) && !TextUtils.isEmpty(landmarkTypeId)){
			LandmarkObjectBaseDAO landmarkObjectDAO = landmarkMap.get(landmarkType);
			if(landmarkObjectDAO != null){
				isAssociated = landmarkObjectDAO.isObjectAssociatedWithLandmark(landmarkTypeId);
			}
		}
		return isAssociated;
	}
	
	/**
	 * Returns the DAO's cursor, or null rather than an empty cursor when arguments are empty or
	 * the type is unregistered, so callers must null-check.
	 */
	public Cursor getLandmarksByObjectId(String landmarkType, String landmarkTypeId){
		Cursor landmarks = null;
		if(!TextUtils.isEmpty(landmarkType) && !TextUtils.isEmpty(landmarkTypeId)){
			LandmarkObjectBaseDAO landmarkObjectDAO = landmarkMap.get(landmarkType);
			if(landmarkObjectDAO != null){
				landmarks = landmarkObjectDAO.getLandmarksByObjectId(landmarkTypeId);
			}
		}
		return landmarks;
	}
	
	/**
	 * Here the id is a landmark id, and the result lists the component's objects linked to that
	 * landmark. The null rules are the same as for the lookups above.
	 */
	public Cursor getNearbyObjectsToLandmark(String componentName, String landmarkTypeId){
		Cursor landmarks = null;
		if(!TextUtils.isEmpty(componentName) && !TextUtils.isEmpty(landmarkTypeId)){
			LandmarkObjectBaseDAO landmarkObjectDAO = landmarkMap.get(componentName);
			if(landmarkObjectDAO != null){
				landmarks = landmarkObjectDAO.getNearbyObjectsWithLandmarkId(landmarkTypeId);
			}
		}
		return landmarks;
	}
	
	@Override
	public void tearDown() {}

	@Override
	public void refresh() {}

	@Override
	public void refresh(QMCallback callback) {	}

	@Override
	public Intent getDetailIntent(Context parentContext, QPObject object) {
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context parentContext, QPObject object) {
		return null;
	}
	
	@Override
	public Intent getMainViewIntent(Context parentContext) {
		Bundle bundle = new Bundle();
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
		// The title comes from the localizer for L.LABEL_MAP_LANDMARKS, with the bundled resource
		// string passed as the second argument.
		bundle.putString("activity_title", getQPQuickEvent().getLocaler().getString(L.LABEL_MAP_LANDMARKS, parentContext.getString(R.string.LABEL_MAP_LANDMARKS)));
		Intent templedListIntent = new Intent(parentContext, LandmarkLinksFragmentActivity.class);
		templedListIntent.putExtras(bundle);
		return templedListIntent;
	}

	@Override
	public QMFragment getMainFragment(Bundle options) {
		return null;
	}
	
	@Override
	public Intent getSearchIntent(Context parentContext) {
		Intent landmarkIntent = new Intent(parentContext, LandmarkSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
		landmarkIntent.putExtras(bundle);
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the transition when the search screen opens.
		// setFlags replaces any flags already on the intent.
		landmarkIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return landmarkIntent;
	}
	
	private boolean isExhibitorLandmark(Cursor landmarkCursor){
		// getColumnIndex gives -1 when the column is absent, so only cursors carrying a column
		// named exactly exhibitorId count as exhibitor rows.
		return landmarkCursor.getColumnIndex("exhibitorId") != -1;
	}

	public String getLandmarkComponentType(Map<String, QPComponent> componentMap, Cursor cursor){
		// Chooses by the cursor's columns, not its row data. A cursor with exhibitorId maps to the
		// exhibitors component id and any other cursor maps to the events component id, so both
		// names must be present in componentMap.
		return componentMap.get(isExhibitorLandmark(cursor)?QPExhibitorsComponent.getComponentName():QPEventsComponent.getComponentName()).getComponentId();
	}
	
	public MergeCursor getMergedLandmarks(String landmarkId){
		MergeCursor cursor = null;
		// An empty landmarkId yields a MergeCursor over two null slots, which MergeCursor skips,
		// so the caller gets an empty cursor instead of null.
		if(TextUtils.isEmpty(landmarkId)){
			cursor = new MergeCursor(new Cursor[2]);
		}else{
			ArrayList<Cursor> cursors = new ArrayList<Cursor>();
			// Collects one nearby-objects cursor per registered component in HashMap key order.
			// With events and exhibitors registered, the merge holds two cursors, and a null from
			// either lookup is skipped by MergeCursor.
			for(String key:landmarkMap.keySet()){
				Cursor tmpCursor = getNearbyObjectsToLandmark(key, landmarkId);
				cursors.add(tmpCursor);
			}
			if(cursors.size()>0){
				Cursor[] cursorOfModels = new Cursor[cursors.size()];
				for (int i = 0; i < cursors.size(); i++) {
					cursorOfModels[i] = cursors.get(i);
				}	
				cursor = new MergeCursor(cursorOfModels);
			}else{
				// Reached when no component is registered; the empty two-slot merge keeps the
				// result non-null.
				cursor = new MergeCursor(new Cursor[2]);
			}
		}
		return cursor;
	}
	
	public MergeCursor getMergedConstraintLandmarks(String constraint, String landmarkId){
		MergeCursor cursor = null;
		// An empty constraint gives the empty two-slot merge. A non-empty one runs the same
		// per-component nearby lookup on landmarkId as getMergedLandmarks.
		if(TextUtils.isEmpty(constraint)){
			cursor = new MergeCursor(new Cursor[2]);
		}else{
			ArrayList<Cursor> cursors = new ArrayList<Cursor>();
			for(String key:landmarkMap.keySet()){
				Cursor tmpCursor = getNearbyObjectsToLandmark(key, landmarkId);
				cursors.add(tmpCursor);
			}
			if(cursors.size()>0){
				Cursor[] cursorOfModels = new Cursor[cursors.size()];
				for (int i = 0; i < cursors.size(); i++) {
					cursorOfModels[i] = cursors.get(i);
				}	
				cursor = new MergeCursor(cursorOfModels);
			}else{
				cursor = new MergeCursor(new Cursor[2]);
			}
		}
		return cursor;
	}
	
	public Intent launchMapWithLandmark(Context context, QPLandmark landmark){
		Intent intent = null;
		// Returns null for a null landmark.
		if(landmark == null){
			return intent;
		}
		Bundle bundle = new Bundle();
		bundle.putString("snapAppId", getQPQuickEvent().getAppId());
		bundle.putString("mapId", landmark.getMapId());
		bundle.putLong("ID", landmark.getId());
		bundle.putString("activity_title", getQPQuickEvent().getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		// The maps component is fetched by name from the quick event, and its detail intent must
		// be non-null for putExtras to succeed. The app id, map id, landmark row id and localized
		// title are added afterwards, overwriting any extras of the same name.
		QPInteractiveMapsComponent mapComponent = (QPInteractiveMapsComponent) getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
		intent = mapComponent.getDetailIntent(context, landmark);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Protected, so subclasses can also register DAOs. A repeated landmarkType replaces the
	 * earlier DAO.
	 */
	protected void addToLandmarkMap(String landmarkType, LandmarkObjectBaseDAO landmarkObjectDAO){
		landmarkMap.put(landmarkType, landmarkObjectDAO);
	}
	
}
