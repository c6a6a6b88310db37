/*
 * Data access for venues, adding to the base DAO a name search that subclasses implement.
 */
package com.dralatix.conference.venues.dao;

import android.database.Cursor;

import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class VenueDAO extends QPBaseDAO<QPVenue> {

	public VenueDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * Venues whose name holds the text.
	 */
	public abstract Cursor getVenuesFilterByTitle(String title);

}
