package com.dralatix.conference.speakers.dao;

import android.database.Cursor;

import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public abstract class SpeakerDAO extends QPBaseDAO<QPSpeaker> {

	public SpeakerDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The speakers of an event (session).
	 */
	public abstract Cursor getSpeakersByEventId(String eventId);

	/**
	 * One speaker for each row of the cursor; closes the cursor.
	 */
	public abstract ArrayList<QPSpeaker> getSpeakers(Cursor cursor);

	public abstract Cursor getSpeakersListFilterByNames(String name);

	public abstract Cursor getSpeakersListFilterByCompanies(String company);

	/**
	 * Speakers whose name, company or title holds the text.
	 */
	public abstract Cursor getUniversalSpeakersListFilter(String text);

}
