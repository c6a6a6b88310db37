/*
 * Answers session queries against the Events table of ConferenceDB. Most listings start from
 * getEventsQuery, which keeps active, published rows ordered by date, start time, sort order and
 * lowercased title, and then add one condition: a date, a track, a title substring, a speaker
 * through the speaker-event link table, the Q&A flag, or a time window for today. The init
 * overloads wrap a cursor, object id or row id as a QPEvent. getEventLocationWithVenue joins a
 * session's location with its venue's name.
 */
package com.dralatix.conference.events.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventDAOImpl extends EventDAO {

	/** The table linking speakers (speakerId) to the events (eventId) they speak at. */
	private static final String SPEAKER_EVENT_LINKS = "SpeakerEventLinks";

	public EventDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPEvent init() {
		return new QPEvent(getDbContext());
	}

	@Override
	public QPEvent init(Cursor cursor) {
		return new QPEvent(getDbContext(), cursor);
	}

	@Override
	public QPEvent init(Cursor cursor, int offset) {
		return new QPEvent(getDbContext(), cursor, offset);
	}

	@Override
	public QPEvent init(String objectId) {
		return new QPEvent(getDbContext(), objectId);
	}

	@Override
	public QPEvent init(long _id) {
		return new QPEvent(getDbContext(), _id);
	}

	/**
	 * The published sessions, by date, start time, sort order and title.
	 */
	private QPDatabaseQuery getEventsQuery() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Events.*")
			.setFrom(QPEvent.TABLE_NAME)
			.setWhereClause("Events.qmActive", "1")
			.setWhereClause("Events.publish", "1")
			.setOrderBy("Events.eventDate", "Events.startTime", "Events.sortOrder", QPDatabaseQuery.lowerFunction("Events.title"));
	}

	private static String titleLike(String title) {
		// Each %% writes a literal percent sign, so the title becomes a LIKE pattern that matches
		// it anywhere: "key" gives Events.title like '%key%'. The title goes through escape before
		// it enters the SQL text.
		return String.format("Events.title like '%%%s%%'", QPDatabaseQuery.escape(title));
	}

	@Override
	public Cursor getListingData() {
		return getEventsQuery().execute();
	}

	@Override
	public Cursor getAllDates(String trackId) {
		QPDatabaseQuery query = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Events.eventDate")
			.addDistinct()
			.setFrom(QPEvent.TABLE_NAME)
			.setWhereClause("Events.qmActive", "1")
			.setWhereClause("Events.publish", "1")
			.setWhere("Events.eventDate IS NOT NULL AND Events.eventDate != ''")
			.setOrderBy("Events.eventDate");
		// A null or empty track id adds no condition, so the dates of every track are returned.
		if (!TextUtils.isEmpty(trackId)) {
			query.setWhereClause("Events.trackId", trackId);
		}
		return query.execute();
	}

	@Override
	public Cursor getEventsByDate(String eventDate, String trackId) {
		QPDatabaseQuery query = getEventsQuery()
			.setWhereClause("Events.eventDate", eventDate);
		// The same rule holds here: with no track id, every track's sessions on that date are
		// listed.
		if (!TextUtils.isEmpty(trackId)) {
			query.setWhereClause("Events.trackId", trackId);
		}
		return query.execute();
	}

	@Override
	public Cursor getEventsListFilterByTitle(String title) {
		return getEventsQuery()
			.setWhere(titleLike(title))
			.execute();
	}

	@Override
	public Cursor getEventsListBySpeakerId(String speakerId) {
		return getEventsQuery()
			.setWhere(String.format("Events.eventId IN (SELECT eventId FROM %s WHERE speakerId = '%s' AND qmActive = 1)",
					SPEAKER_EVENT_LINKS, QPDatabaseQuery.escape(speakerId)))
			.execute();
	}

	@Override
	public Cursor getEventsListWithSessionQAOrderByTitle() {
		// Built on its own rather than from getEventsQuery because it orders by lowercased title
		// first, then by date and start time.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Events.*")
			.setFrom(QPEvent.TABLE_NAME)
			.setWhereClause("Events.qmActive", "1")
			.setWhereClause("Events.publish", "1")
			.setWhereClause("Events.allowSessionQA", "1")
			.setOrderBy(QPDatabaseQuery.lowerFunction("Events.title"), "Events.eventDate", "Events.startTime")
			.execute();
	}

	@Override
	public Cursor getEventsListWithSessionQAFilterByTitle(String title) {
		return getEventsQuery()
			.setWhereClause("Events.allowSessionQA", "1")
			.setWhere(titleLike(title))
			.execute();
	}

	@Override
	public Cursor getEventsWhatsOnNow(int plusMinutes) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis()); // the system clock, which the host (and a test) sets
		// Dates and times are formatted with Locale.US in the column formats (yyyy-MM-dd,
		// HH:mm:ss), so plain string comparison in SQL orders them the same way as the times
		// themselves.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		String nowTime = timeFormat.format(now.getTime());
		Calendar later = (Calendar) now.clone();
		later.add(Calendar.MINUTE, plusMinutes);
		// If adding the minutes crosses midnight, the end of the window is capped at 23:59:59 of
		// today. Only today's rows are selected, and a next-day time such as 01:00:00 would
		// compare as earlier than now. Example: at 22:00:00 with 180 minutes, later is 01:00:00 on
		// the next day, so laterTime becomes 23:59:59.
		String laterTime = later.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)
				|| later.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "23:59:59" : timeFormat.format(later.getTime());
		// A session matches when it ends at or after now and starts no later than laterTime, so a
		// session already running counts as well as one starting inside the window.
		return getEventsQuery()
			.setWhereClause("Events.eventDate", today)
			.setWhere(String.format("Events.endTime >= '%s'", nowTime))
			.setWhere(String.format("Events.startTime <= '%s'", laterTime))
			.execute();
	}

	@Override
	public QPEvent getEventByField(String column, String value) {
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPEvent.TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.setWhereClause(column, value)
			.execute();
		// The event is built from the cursor before the cursor is closed on the next line.
		QPEvent event = init(cursor);
		cursor.close();
		return event;
	}

	@Override
	public String getEventLocationWithVenue(QPEvent event, VenueDAO venueDAO) {
		// A null location counts as empty. It is trimmed so that the comparison with the venue
		// name below ignores surrounding spaces.
		String location = event.getLocation() == null ? "" : event.getLocation().trim();
		String venueId = event.getVenueId();
		if (venueDAO == null || TextUtils.isEmpty(venueId)) {
			return location;
		}
		QPVenue venue = venueDAO.init(venueId);
		// A venue that does not exist, or has no name, gives an empty name, and the method then
		// returns the location alone.
		String venueName = venue.exists() && venue.getName() != null ? venue.getName().trim() : "";
		venue.invalidate();
		// The venue name is left out when it equals the location, ignoring case, so the same name
		// is never shown twice.
		if (TextUtils.isEmpty(venueName) || venueName.equalsIgnoreCase(location)) {
			return location;
		}
		// Location "Hall A" with venue "Center" gives "Hall A, Center"; an empty location gives
		// just "Center".
		return TextUtils.isEmpty(location) ? venueName : location + ", " + venueName;
	}
}
