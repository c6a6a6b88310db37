/*
 * Fixes GroupRowCursorAdapter's type parameters to AttendeeGroupDAO and QPAttendeeGroup and
 * forwards every constructor argument unchanged; with no overrides, binding, the section header
 * and click handling are all inherited.
 */
package com.dralatix.conference.attendees.group.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.attendees.group.dao.AttendeeGroupDAO;
import com.dralatix.conference.attendees.group.model.QPAttendeeGroup;
import com.dralatix.qmactivity.nestedLists.GroupRowCursorAdapter;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Rows of attendee groups under the groups section header.
 */
public class AttendeeGroupRowCursorAdapter extends GroupRowCursorAdapter<AttendeeGroupDAO, QPAttendeeGroup> {

	public AttendeeGroupRowCursorAdapter(Context context, AttendeeGroupDAO groupDAO, QPStyleSheet styleSheet, Cursor c, int groupLayout,
			boolean allowItemClick, String groupsSectionHeader) {
		super(context, groupDAO, styleSheet, c, groupLayout, allowItemClick, groupsSectionHeader);
	}
}
