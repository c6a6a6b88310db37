/*
 * Reads speakers from the Speakers table of ConferenceDB and turns cursor rows into QPSpeaker
 * objects, for the full listing, an event's line-up and text searches. Each query keeps only rows
 * with qmActive 1 and sorts by lowercased last name, then lowercased first name, so letter case
 * does not split the order. The three filter methods escape the text and pass a LIKE condition to
 * getFilteredSpeakers, which adds it to the active-row query. getSpeakers and first read a cursor
 * through init(cursor, position) and then close it, so the cursor is spent after either call.
 */
package com.dralatix.conference.speakers.dao;

import android.database.Cursor;

import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class SpeakerDAOImpl extends SpeakerDAO {

	/** The table linking speakers (speakerId) to the events (eventId) they speak at. */
	public static final String SPEAKER_EVENT_LINKS = "SpeakerEventLinks";

	public SpeakerDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	@Override
	public QPSpeaker init() {
		return new QPSpeaker(getDbContext());
	}

	@Override
	public QPSpeaker init(Cursor cursor) {
		return new QPSpeaker(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPSpeaker init(Cursor cursor, int position) {
		// This moves the caller's cursor, which stays on this row afterwards, because QPSpeaker is
		// built from whatever row the cursor is on.
		cursor.moveToPosition(position);
		return new QPSpeaker(getDbContext(), cursor);
	}

	@Override
	public QPSpeaker init(String objectId) {
		return new QPSpeaker(getDbContext(), objectId);
	}

	@Override
	public QPSpeaker init(long _id) {
		return new QPSpeaker(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSpeaker.TABLE_NAME)
				.setWhereClause(QPSpeaker.QmActive, "1")
				.setOrderBy(QPDatabaseQuery.lowerFunction(QPSpeaker.LastName),
						QPDatabaseQuery.lowerFunction(QPSpeaker.FirstName))
				.execute();
	}

	@Override
	public Cursor getSpeakersByEventId(String eventId) {
		// Selecting Speakers.* limits the cursor to speaker columns. The table prefixes are needed
		// because qmActive and sortOrder exist in both tables, and SQL would reject them as
		// ambiguous. A speaker shows only when both the link row and the speaker row are active.
		// The link's sortOrder is the first sort key, so the event's own order comes before the
		// alphabetical one.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(QPSpeaker.TABLE_NAME + ".*")
				.setFrom(QPSpeaker.TABLE_NAME)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, SPEAKER_EVENT_LINKS, QPSpeaker.SpeakerId, QPSpeaker.TABLE_NAME, QPSpeaker.SpeakerId)
				.setWhereClause(SPEAKER_EVENT_LINKS + ".eventId", eventId)
				.setWhereClause(SPEAKER_EVENT_LINKS + ".qmActive", "1")
				.setWhereClause(QPSpeaker.TABLE_NAME + "." + QPSpeaker.QmActive, "1")
				.setOrderBy(SPEAKER_EVENT_LINKS + ".sortOrder",
						QPDatabaseQuery.lowerFunction(QPSpeaker.TABLE_NAME + "." + QPSpeaker.LastName),
						QPDatabaseQuery.lowerFunction(QPSpeaker.TABLE_NAME + "." + QPSpeaker.FirstName))
				.execute();
	}

	@Override
	public ArrayList<QPSpeaker> getSpeakers(Cursor cursor) {
		ArrayList<QPSpeaker> speakers = new ArrayList<QPSpeaker>();
		// getCount limits positions to 0..count-1. An empty cursor gives an empty list, and the
		// cursor is closed in either case before returning.
		for (int i = 0; i < cursor.getCount(); i++) {
			speakers.add(init(cursor, i));
		}
		cursor.close();
		return speakers;
	}

	@Override
	public Cursor getSpeakersListFilterByNames(String name) {
		String filter = QPDatabaseQuery.escape(name);
		// %% in the format gives a literal %, so "ann" becomes firstName like '%ann%', and the
		// same for lastName. The joined firstName||' '||lastName clause lets "ann lee" match a
		// speaker whose name is split over both columns.
		return getFilteredSpeakers(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))",
				QPSpeaker.FirstName, filter, QPSpeaker.LastName, filter, QPSpeaker.FirstName, QPSpeaker.LastName, filter));
	}

	@Override
	public Cursor getSpeakersListFilterByCompanies(String company) {
		String filter = QPDatabaseQuery.escape(company);
		return getFilteredSpeakers(String.format("%s like '%%%s%%'", QPSpeaker.Company, filter));
	}

	@Override
	public Cursor getUniversalSpeakersListFilter(String text) {
		String filter = QPDatabaseQuery.escape(text);
		// Applies the same three name tests as the name filter, plus company and title, all with
		// the one escaped text.
		return getFilteredSpeakers(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%') or %s like '%%%s%%' or %s like '%%%s%%')",
				QPSpeaker.FirstName, filter, QPSpeaker.LastName, filter, QPSpeaker.FirstName, QPSpeaker.LastName, filter,
				QPSpeaker.Company, filter, QPSpeaker.Title, filter));
	}

	private Cursor getFilteredSpeakers(String condition) {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPSpeaker.TABLE_NAME)
				.setWhereClause(QPSpeaker.QmActive, "1")
				.setWhere(condition)
				.setOrderBy(QPDatabaseQuery.lowerFunction(QPSpeaker.LastName),
						QPDatabaseQuery.lowerFunction(QPSpeaker.FirstName))
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPSpeaker first(Cursor cursor) {
		QPSpeaker object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
