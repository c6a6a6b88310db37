/*
 * Finds events that have an active landmark on an interactive map, optionally limited to one map
 * and filtered by a title fragment. The event tables are reached through the DAO passed to the
 * base class. Both the landmark condition and the title pattern are built as SQL text, with their
 * values escaped.
 */
package com.dralatix.conference.sessionmapping.dao;

import android.database.Cursor;

import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.interactivemaps.dao.LandmarkObjectBaseDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * Links the events (sessions) to the landmarks of the interactive maps where they take place.
 */
public class LandmarkEventDAO extends LandmarkObjectBaseDAO {

	public LandmarkEventDAO(QPQuickEvent quickEvent, EventDAO eventDAO) {
		super(quickEvent, eventDAO);
	}

	/**
	 * The events shown by a landmark of the map (all maps when mapId is empty) whose title holds the text.
	 */
	public Cursor getEventsOnMapFilterByTitle(String mapId, String title) {
		// Keeps only active landmarks whose object type is the events table name; a null or empty
		// mapId adds no map condition, so landmarks of every map count.
		String landmarkCondition = String.format("%s = '%s' AND %s = 1", QPLandmark.ObjectType,
				QPDatabaseQuery.escape(QPEvent.TABLE_NAME), QPLandmark.QmActive);
		if (mapId != null && mapId.length() > 0) {
			landmarkCondition += String.format(" AND %s = '%s'", QPLandmark.MapId, QPDatabaseQuery.escape(mapId));
		}
		// The title is wrapped in % on both sides, so the title note gives like '%note%' and
		// matches Keynote; a null title becomes '%%', which matches every non-null title. Results
		// are ordered by date, then start time, then lower-cased title.
		return new QPDatabaseQuery(getObjectDAO().getDbContext(), "ConferenceDB")
			.setSelect(QPEvent.TABLE_NAME + ".*")
			.setFrom(QPEvent.TABLE_NAME)
			.setWhereClause(QPEvent.TABLE_NAME + "." + QPEvent.QmActive, "1")
			.setWhere(String.format("%s.%s IN (SELECT %s FROM %s WHERE %s)", QPEvent.TABLE_NAME, QPEvent.EventId,
					QPLandmark.TableId, QPLandmark.TABLE_NAME, landmarkCondition))
			.setWhere(String.format("%s.%s like '%%%s%%'", QPEvent.TABLE_NAME, QPEvent.Title,
					QPDatabaseQuery.escape(title == null ? "" : title)))
			.setOrderBy(QPEvent.TABLE_NAME + "." + QPEvent.EventDate, QPEvent.TABLE_NAME + "." + QPEvent.StartTime,
					QPDatabaseQuery.lowerFunction(QPEvent.TABLE_NAME + "." + QPEvent.Title))
			.execute();
	}
}
