package com.dralatix.conference.events.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public abstract class EventDAO extends QPBaseDAO<QPEvent> {

	public EventDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The distinct dates of the sessions (of one track when trackId is given), in order; rows with an eventDate column.
	 */
	public abstract Cursor getAllDates(String trackId);

	/**
	 * The sessions of one date (of one track when trackId is given), by start time.
	 */
	public abstract Cursor getEventsByDate(String eventDate, String trackId);

	public abstract Cursor getEventsListFilterByTitle(String title);

	public abstract Cursor getEventsListBySpeakerId(String speakerId);

	public abstract Cursor getEventsListWithSessionQAOrderByTitle();

	public abstract Cursor getEventsListWithSessionQAFilterByTitle(String title);

	/**
	 * The sessions running now or starting within the next minutes.
	 */
	public abstract Cursor getEventsWhatsOnNow(int plusMinutes);

	/**
	 * The first session whose column equals the value (an empty event when none does).
	 */
	public abstract QPEvent getEventByField(String column, String value);

	/**
	 * The session's location text with the name of its venue.
	 */
	public abstract String getEventLocationWithVenue(QPEvent event, VenueDAO venueDAO);

	public ArrayList<QPEvent> convertToList(Cursor cursor) {
		ArrayList<QPEvent> events = new ArrayList<QPEvent>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				events.add(init(cursor));
			} while (cursor.moveToNext());
		}
		return events;
	}
}
