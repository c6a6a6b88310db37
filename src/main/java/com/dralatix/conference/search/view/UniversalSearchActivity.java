/*
 * Runs one search screen over several conference data sets: events, speakers, attendees,
 * exhibitors and sponsors. It looks up each feature component in the event's component map, builds
 * a cursor adapter for each one that exists, and adds a filter tab for each one that is visible. A
 * launch extra picks which tab the search starts on. That same state value later decides which DAO
 * resolves a tapped row and which detail screen opens. Re-entering the screen reapplies any typed
 * query to the current adapter.
 */
package com.dralatix.conference.search.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.conference.sponsors.QPSponsorsComponent;
import com.dralatix.conference.sponsors.adapter.SponsorRowCursorAdapter;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.model.QPSponsor;
import com.dralatix.conference.tracks.QPTracksComponent;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.Map;

public class UniversalSearchActivity extends SearchActivity {

	/**
	 * These state codes are shared by bindContents, the click listener and getAnalyticsParams, and
	 * each filter item carries one. A launch index outside 1 to 5 gets the default branches in
	 * those switches.
	 */
	private static final int SEARCH_EVENTS = 1;
	private static final int SEARCH_SPEAKERS = 2;
	private static final int SEARCH_ATTENDEES = 3;
	private static final int SEARCH_EXHIBITORS = 4;
	private static final int SEARCH_SPONSORS = 5;

	/**
	 * Each component field is null when the event's component map has no entry under that
	 * component's name; initializeComponents fills all seven.
	 */
	private QPAttendeesComponent mQPAttendeesComponent;
	private QPEventsComponent mQPEventsComponent;
	private QPExhibitorsComponent mQPExhibitorsComponent;
	private QPSpeakersComponent mQPSpeakersComponent;
	private QPSponsorsComponent mQPSponsorsComponent;
	private QPTracksComponent mQPTracksComponent;
	private QPVenuesComponent mQPVenuesComponent;

	/**
	 * An adapter is built only when its component exists. A missing component leaves its adapter
	 * null, and that null is passed to any filter item built for it.
	 */
	protected EventRowCursorAdapter eventRowAdapter;
	protected SpeakerRowCursorAdapter speakerRowAdapter;
	protected AttendeeRowCursorAdapter attendeeRowAdapter;
	protected ExhibitorRowCursorAdapter exhibitorRowAdapter;
	protected SponsorRowCursorAdapter sponsorRowAdapter;

	/**
	 * Stays null unless the interactive maps component is configured; the exhibitor adapter then
	 * receives null.
	 */
	private QPMapDAO mapDAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fills the component fields after super.onCreate returns; setupAdapters fills them
		// again so it does not rely on this call having run.
		initializeComponents();
	}

	@Override
	protected void onResume(){
		super.onResume();
		String enteredText = mSearchEditText.getText().toString();
		// An empty query is not re-filtered, so the adapter keeps whatever filtering it already
		// had.
		if(!TextUtils.isEmpty(enteredText)){
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		//Have to find the maps so we can match up the map names for the sub Text
		QPInteractiveMapsComponent mQPInteractiveMapComponent = ((QPInteractiveMapsComponent)getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName()));
		if(mQPInteractiveMapComponent != null){
			mapDAO = mQPInteractiveMapComponent.getMapDAO();	
		}
	}
	
	@Override
	public void setupActionItems() {
		// One hint string is shared by every tab. It comes from the localization table, with the
		// bundled Search resource as the fallback.
		String hint = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
		// The first tab uses the schedule component's title, which is the events component or,
		// failing that, the tracks component. Its adapter is always the event adapter.
		if(getScheduleComponent() != null && getScheduleComponent().isVisible()){
			QMSearchFilterItem filterByEvents = QMSearchFilterItem.buildSearchFilterItem(getScheduleComponent().getTitle(), hint, 0, SEARCH_EVENTS, eventRowAdapter);
			mListOfFilterItems.add(filterByEvents);
		}
		if(mQPSpeakersComponent != null && mQPSpeakersComponent.isVisible()){
			// The third argument here matches the value passed to setSearchType on the same
			// adapter in setupAdapters: 0 for events, 2 for speakers, 5 for attendees, 4 for
			// exhibitors.
			QMSearchFilterItem filterBySpeakers = QMSearchFilterItem.buildSearchFilterItem(mQPSpeakersComponent.getTitle(),hint, 2, SEARCH_SPEAKERS, speakerRowAdapter);
			mListOfFilterItems.add(filterBySpeakers);
		}
		if(mQPAttendeesComponent != null && mQPAttendeesComponent.isVisible()){
			QMSearchFilterItem filterByAttendees = QMSearchFilterItem.buildSearchFilterItem(mQPAttendeesComponent.getTitle(),hint, 5,SEARCH_ATTENDEES, attendeeRowAdapter);
			mListOfFilterItems.add(filterByAttendees);
		}
		if(mQPExhibitorsComponent != null && mQPExhibitorsComponent.isVisible()){
			QMSearchFilterItem filterByExhibitors = QMSearchFilterItem.buildSearchFilterItem(mQPExhibitorsComponent.getTitle(),hint, 4, SEARCH_EXHIBITORS,exhibitorRowAdapter);
			mListOfFilterItems.add(filterByExhibitors);
		}
		if(mQPSponsorsComponent != null && mQPSponsorsComponent.isVisible()){
			QMSearchFilterItem filterBySponsors = QMSearchFilterItem.buildSearchFilterItem(mQPSponsorsComponent.getTitle(),hint, 0, SEARCH_SPONSORS, sponsorRowAdapter);
			mListOfFilterItems.add(filterBySponsors);
		}
	}

	@Override
	public void setupAdapters() {
		// Adapters are created for every configured component, even ones hidden from the tab list,
		// because visibility is only checked in setupActionItems.
		QPStyleSheet ss = getQPQuickEvent().getStyleSheet();
		initializeComponents();
		VenueDAO venueDAO = null;
		// Without a venues component the event adapter gets a null venue DAO.
		if(mQPVenuesComponent != null){
			venueDAO = mQPVenuesComponent.getVenueDAO();
		}
		if(mQPEventsComponent != null){
			EventDAO eventDAO = mQPEventsComponent.getEventDAO();
			Cursor eventCursor = eventDAO.getListingData();
			// The event, speaker and attendee cursors are passed to manageCursor under distinct
			// tags.
			manageCursor(eventCursor, "EventSearch");						
			eventRowAdapter = new EventRowCursorAdapter(this, ss, eventDAO, venueDAO, eventCursor, R.layout.events_row);
			eventRowAdapter.setSearchType(0);
			eventRowAdapter.setShowDate(true);
		}
		if(mQPSpeakersComponent != null){
			Cursor speakerCursor = mQPSpeakersComponent.getSpeakerDAO().getListingData();
			manageCursor(speakerCursor, "SpeakerSearch");
			speakerRowAdapter = new SpeakerRowCursorAdapter(this, ss, mQPSpeakersComponent, speakerCursor, R.layout.speakers_row);
			speakerRowAdapter.setSearchType(2);
		}
		if(mQPAttendeesComponent != null){
			AttendeeDAO attendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
			Cursor attendeeCursor = attendeeDAO.getListingData();
			manageCursor(attendeeCursor, "AttendeeSearch");
			attendeeRowAdapter = new AttendeeRowCursorAdapter(this, attendeeDAO, ss, mQPAttendeesComponent, attendeeCursor, R.layout.attendees_row, true);
			attendeeRowAdapter.setSearchType(5);
		}
		if(mQPExhibitorsComponent != null){
			ExhibitorDAO exhibitorDAO = mQPExhibitorsComponent.getExhibitorDAO();
			Cursor exhibitorCursor = exhibitorDAO.getExhibitorsListSortedByCompany();
			// The boolean argument is true when the exhibitors component is present in the
			// quick-event map.
			exhibitorRowAdapter = new ExhibitorRowCursorAdapter(this, exhibitorDAO, mapDAO, ss, exhibitorCursor, R.layout.exhibitor_row_with_logo, 1, qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName()) != null);
			exhibitorRowAdapter.setSearchType(4);
		}
		if(mQPSponsorsComponent != null){
			SponsorDAO sponsorDAO = mQPSponsorsComponent.getSponsorDAO();
			Cursor sponsorCursor = sponsorDAO.getListingData();
			sponsorRowAdapter = new SponsorRowCursorAdapter(this, ss, sponsorDAO, sponsorCursor, R.layout.sponsors_row, true, true);
		}
		// Events are the initial adapter whatever tab bindContents selects. If no events component
		// exists this is null, and onResume would dereference it once text is entered.
		mCurrentAdapter = eventRowAdapter;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener(){
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, QPComponent> componentMap = qpQuickEvent.getQPComponentsByName();
				Intent detailIntent;
				QPComponent feature;

				// The id is the row id of the tapped list item. Each branch first loads the record
				// through that type's DAO, and a null result (no such row) means nothing is
				// opened.
				switch(mCurrentUniversalSearchState){
				case SEARCH_EVENTS:
					QPEvent event = mQPEventsComponent.getEventDAO().init(id);
					if(event != null){
						feature = componentMap.get(QPEventsComponent.getComponentName());
						if (feature != null) {
							detailIntent = feature.getDetailIntent(UniversalSearchActivity.this, null);
							// The detail screen receives the row id as a long under the key "ID".
							detailIntent.putExtra("ID", id);
							startActivity(detailIntent);
						}
					}
					break;
				case SEARCH_SPEAKERS:
					QPSpeakersComponent speakerComponent = (QPSpeakersComponent) componentMap.get(QPSpeakersComponent.getComponentName());
					QPSpeaker speaker = speakerComponent.getSpeakerDAO().init(id);
					// speakerComponent is dereferenced on the line above, so its null check here
					// only matters after the lookup has succeeded.
					if(speaker != null && speakerComponent != null){
						detailIntent = speakerComponent.getDetailIntent(UniversalSearchActivity.this, null);
						detailIntent.putExtra("ID", id);
						startActivity(detailIntent);
					}
					break;
				case SEARCH_ATTENDEES:
					QPAttendee attendee = mQPAttendeesComponent.getQPAttendeeDAO().init(id);
					if(attendee != null){
						feature = componentMap.get(QPAttendeesComponent.getComponentName());
						if (feature != null) {
							detailIntent = feature.getDetailIntent(UniversalSearchActivity.this, null);
							detailIntent.putExtra("ID", id);
							startActivity(detailIntent);
							// The attendee loaded only for the existence check is invalidated once
							// the detail screen has been started.
							attendee.invalidate();
						}
					}
					break;
				case SEARCH_EXHIBITORS:
					QPExhibitor exhibitor = mQPExhibitorsComponent.getExhibitorDAO().init(id);
					if (exhibitor != null) {
						QPComponent qpExhibitorComponent = componentMap.get(QPExhibitorsComponent.getComponentName());
						if (qpExhibitorComponent != null) {
							detailIntent = qpExhibitorComponent.getDetailIntent(UniversalSearchActivity.this, null);
							detailIntent.putExtra("ID", id);
							startActivity(detailIntent);
						}
					}
					break;
				case SEARCH_SPONSORS:
					QPSponsor sponsor = mQPSponsorsComponent.getSponsorDAO().init(id);
					if (sponsor != null) {
						QPComponent qpSponsorComponent = componentMap.get(QPSponsorsComponent.getComponentName());
						if (qpSponsorComponent != null) {
							detailIntent = qpSponsorComponent.getDetailIntent(UniversalSearchActivity.this, null);
							detailIntent.putExtra("ID", id);
							startActivity(detailIntent);
						}
					}
					break;
				// An unknown state falls back to opening an event. It returns early if the events
				// component is absent.
				default:
					QPComponent defaultFeature = componentMap.get(QPEventsComponent.getComponentName());
					if (defaultFeature == null) {
						return;
					}
					Intent defaultIntent = defaultFeature.getDetailIntent(UniversalSearchActivity.this, null);
					QPEvent newEvent = mQPEventsComponent.getEventDAO().init(id);
					if(newEvent != null){
						Bundle defaultBundle = new Bundle();
						defaultBundle.putLong("ID",id);
						// Unlike the events branch, this also passes the event's own id and sets
						// showAddToSchedule to false.
						defaultBundle.putString(QMBundleKeys.EVENT_ID, newEvent.getEventId());
						defaultBundle.putBoolean("showAddToSchedule", false);
						defaultIntent.putExtras(defaultBundle);
						startActivity(defaultIntent);
					}
					break;
				}
			}
		};
		return onListClick;
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		Bundle bundle = getIntent().getExtras();
		// Without a SEARCH_INDEX extra the screen starts on events. A supplied index is used as
		// given, with no range check.
		if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)){
			int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentUniversalSearchState = index;
		}else{
			mCurrentUniversalSearchState = SEARCH_EVENTS;
		}
	}

	@Override
	public String[] getAnalyticsParams() {
		// An unmatched state yields a single empty string, so the array always has exactly one
		// element.
		String state = "";
		switch(mCurrentUniversalSearchState){
		case SEARCH_EVENTS:
			state = "events";
			break;
		case SEARCH_SPEAKERS:
			state = "speakers";
			break;
		case SEARCH_ATTENDEES:
			state = "attendees";
			break;
		case SEARCH_EXHIBITORS:
			state = "exhibitors";
			break;
		case SEARCH_SPONSORS:
			state = "sponsors";
			break;
		default:
			break;
		}
		String[] params = {state};
		return params;
	}

	/**
	 * Each lookup casts by the component's registered name, so a differently typed component under
	 * that name would fail with ClassCastException.
	 */
	private void initializeComponents(){
		Map<String, QPComponent> componentMap = getQPQuickEvent().getQPComponentsByName();
		mQPAttendeesComponent = (QPAttendeesComponent)componentMap.get(QPAttendeesComponent.getComponentName());
		mQPEventsComponent = (QPEventsComponent)componentMap.get(QPEventsComponent.getComponentName());
		mQPExhibitorsComponent = (QPExhibitorsComponent)componentMap.get(QPExhibitorsComponent.getComponentName());
		mQPSpeakersComponent = (QPSpeakersComponent)componentMap.get(QPSpeakersComponent.getComponentName());
		mQPSponsorsComponent = (QPSponsorsComponent)componentMap.get(QPSponsorsComponent.getComponentName());
		mQPTracksComponent = (QPTracksComponent)componentMap.get(QPTracksComponent.getComponentName());
		mQPVenuesComponent = (QPVenuesComponent)componentMap.get(QPVenuesComponent.getComponentName());	
	}
	
	/**
	 * Events take priority over tracks. Tracks are used only when events are absent or hidden, and
	 * the result is null when neither is visible, which drops the first tab.
	 */
	private QPComponent getScheduleComponent(){
		QPComponent scheduleComponent = null;
		if(mQPEventsComponent != null && mQPEventsComponent.isVisible()){
			scheduleComponent = mQPEventsComponent;
		}else{
			if(mQPTracksComponent != null && mQPTracksComponent.isVisible()){
				scheduleComponent = mQPTracksComponent;
			}
		}
		return scheduleComponent;
	}
	
}
