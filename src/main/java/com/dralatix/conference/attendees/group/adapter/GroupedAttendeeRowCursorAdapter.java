/*
 * Extends the attendee row adapter so that filtering can stay inside one attendee group. The group
 * DAO and group id are captured at construction and used only when the filter query runs.
 */
package com.dralatix.conference.attendees.group.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.group.QPGroupedAttendeesComponent;
import com.dralatix.conference.attendees.group.dao.AttendeeGroupDAO;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Rows of attendees; a search by name or company looks within one group (all attendees when no group is given).
 */
public class GroupedAttendeeRowCursorAdapter extends AttendeeRowCursorAdapter {

	private AttendeeGroupDAO mGroupDAO;
	private String mGroupId;

	public GroupedAttendeeRowCursorAdapter(Context context, AttendeeDAO attendeeDAO, AttendeeGroupDAO groupDAO, QPStyleSheet styleSheet,
			QPGroupedAttendeesComponent qpAttendeesComponent, Cursor cursor, int layout, boolean listItemsAreClickable, String groupId) {
		super(context, attendeeDAO, styleSheet, qpAttendeesComponent, cursor, layout, listItemsAreClickable);
		mGroupDAO = groupDAO;
		mGroupId = groupId;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The parent's filtering is used when a FilterQueryProvider is set, or when the group id
		// is empty or the literal "all"; only a real group id reaches the group DAO.
		if (getFilterQueryProvider() != null || TextUtils.isEmpty(mGroupId) || "all".equals(mGroupId)) {
			return super.runQueryOnBackgroundThread(constraint);
		}
		Cursor cursor;
		// Search type 1 filters by company; any other value filters by name.
		if (getSearchType() == 1) {
			cursor = mGroupDAO.getAttendeesListFilteredByCompanyAndGroup(constraint.toString(), mGroupId);
		} else {
			cursor = mGroupDAO.getAttendeesListFilteredByNameAndGroup(constraint.toString(), mGroupId);
		}
		// Reports the result count through sendMessageHandle before handing the cursor back.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
