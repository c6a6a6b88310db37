/*
 * Abstract data access type for tracks that passes the shared context and locale accessor up to
 * QPBaseDAO; TrackDAOCore supplies the object builders and the query.
 */
package com.dralatix.conference.tracks.dao;

import com.dralatix.conference.tracks.model.QPTrack;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class TrackDAO extends QPBaseDAO<QPTrack> {

	public TrackDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}
}
