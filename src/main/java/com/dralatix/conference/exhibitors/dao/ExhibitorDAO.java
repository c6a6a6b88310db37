package com.dralatix.conference.exhibitors.dao;

import android.database.Cursor;

import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class ExhibitorDAO extends QPBaseDAO<QPExhibitor> {

	public ExhibitorDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The exhibitors whose column contains the value, by company.
	 */
	public abstract Cursor getExhibitorsFilter(String column, String value);

	public abstract Cursor getExhibitorsListSortedByCompany();

	/**
	 * The exhibitors whose company, booth number or description contains the text.
	 */
	public abstract Cursor getUniversalExhibitorsFilter(String text);

	/**
	 * The exhibitors with a landmark on the map (any map when it is null) whose company contains the text.
	 */
	public abstract Cursor getExhibitorsWithLandmarkFilterByName(String name, QPMap map);

	/**
	 * The exhibitors with a landmark on the map (any map when it is null) whose booth number contains the text.
	 */
	public abstract Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String boothNumber, QPMap map);

	/**
	 * True when the cursor holds exhibitor rows: it has every column of {@link #getColumnNames()}.
	 */
	public boolean isValidData(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		String[] columnNames = getColumnNames();
		if (columnNames == null) {
			return false;
		}
		for (String columnName : columnNames) {
			if (cursor.getColumnIndex(columnName) < 0) {
				return false;
			}
		}
		return true;
	}
}
