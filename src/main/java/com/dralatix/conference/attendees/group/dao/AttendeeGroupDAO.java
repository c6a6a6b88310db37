/*
 * Abstract DAO for attendee groups. Besides the group listings it declares queries that return
 * attendee rows filtered by group, so cursors from it can hold either kind of row, and isValidData
 * tells them apart.
 */
package com.dralatix.conference.attendees.group.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.group.model.QPAttendeeGroup;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class AttendeeGroupDAO extends QPBaseDAO<QPAttendeeGroup> {

	public AttendeeGroupDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	public abstract Cursor getRootLevelGroups();

	public abstract Cursor getGroupsListWithin(String groupId);

	public abstract Cursor getAttendeesListFilteredByGroup(String groupId);

	public abstract Cursor getAttendeesListFilteredByNameAndGroup(String name, String groupId);

	public abstract Cursor getAttendeesListFilteredByCompanyAndGroup(String companyName, String groupId);

	/**
	 * True when the cursor holds group rows: it has every column of {@link #getColumnNames()} and no attendee name.
	 */
	public boolean isValidData(Cursor cursor) {
		// A firstName column marks attendee rows, which are rejected even when the cursor also
		// carries every group column; null or closed cursors are rejected before any column
		// lookup.
		if (cursor == null || cursor.isClosed() || cursor.getColumnIndex("firstName") >= 0) {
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
