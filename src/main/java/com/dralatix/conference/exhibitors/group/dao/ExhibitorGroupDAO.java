package com.dralatix.conference.exhibitors.group.dao;

import android.database.Cursor;

import com.dralatix.conference.exhibitors.group.model.QPExhibitorGroup;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class ExhibitorGroupDAO extends QPBaseDAO<QPExhibitorGroup> {

	public ExhibitorGroupDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/** The groups that hold exhibitors. */
	public abstract Cursor getRootLevelGroups();

	/** The groups inside a group (none: groups are not nested). */
	public abstract Cursor getGroupsListWithin(String groupId);

	/** The exhibitors of a group (rows of Exhibitors), by company. */
	public abstract Cursor getExhibitorsInGroup(String groupId);

	/** The exhibitors of a group whose company contains the text. */
	public abstract Cursor getExhibitorsInGroupFilterByCompany(String groupId, String company);

	/**
	 * True when the cursor holds group rows: it has every column of {@link #getColumnNames()} and no company.
	 */
	public boolean isValidData(Cursor cursor) {
		if (cursor == null || cursor.isClosed() || cursor.getColumnIndex("company") >= 0) {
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
