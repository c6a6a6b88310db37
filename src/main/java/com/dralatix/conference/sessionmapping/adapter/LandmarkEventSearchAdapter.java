/*
 * Filters one map's event list by title as the user types. A FilterQueryProvider, when one is set,
 * replaces the map query entirely; otherwise the query goes to LandmarkEventDAO with this
 * adapter's map id.
 */
package com.dralatix.conference.sessionmapping.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.sessionmapping.dao.LandmarkEventDAO;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * The events search of the landmark search: finds, by title, only the events placed on the map.
 */
public class LandmarkEventSearchAdapter extends EventRowCursorAdapter {

	private LandmarkEventDAO mLandmarkEventDAO;
	private String mMapId;

	public LandmarkEventSearchAdapter(Context context, QPStyleSheet styleSheet, EventDAO eventDAO, VenueDAO venueDAO,
			LandmarkEventDAO landmarkEventDAO, String mapId, Cursor c, int layout) {
		super(context, styleSheet, eventDAO, venueDAO, c, layout);
		mLandmarkEventDAO = landmarkEventDAO;
		mMapId = mapId;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		// A null constraint becomes an empty title, which matches every event on the map that has
		// a title. The match count goes to sendMessageHandle before the cursor is returned.
		Cursor cursor = mLandmarkEventDAO.getEventsOnMapFilterByTitle(mMapId, constraint == null ? "" : constraint.toString());
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
