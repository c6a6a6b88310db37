package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class QPMapDAO extends QPBaseDAO<QPMap> {

	public QPMapDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The active maps in their order.
	 */
	public abstract Cursor getAllMaps();

	/**
	 * The map marked as default, else the first map (an empty map when there is none).
	 */
	public abstract QPMap getDefaultMap();
}
