package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class QPLandmarkDAO extends QPBaseDAO<QPLandmark> {

	public QPLandmarkDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The landmarks of one map.
	 */
	public abstract Cursor getListingData(String mapId);

	/**
	 * The first landmark showing the object of the given type (the table of its DAO) and id, on the given map
	 * or on any map when mapId is null; an empty landmark when there is none.
	 */
	public abstract QPLandmark getLandmarkByObjectTypeAndId(String objectType, String objectId, String mapId);
}
