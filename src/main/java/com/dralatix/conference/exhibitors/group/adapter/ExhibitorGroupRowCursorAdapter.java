/*
 * Shows exhibitor group rows by handing the group DAO, style sheet, cursor, layout and section
 * header to GroupRowCursorAdapter, adding no behaviour of its own.
 */
package com.dralatix.conference.exhibitors.group.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.exhibitors.group.dao.ExhibitorGroupDAO;
import com.dralatix.conference.exhibitors.group.model.QPExhibitorGroup;
import com.dralatix.qmactivity.nestedLists.GroupRowCursorAdapter;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Rows of exhibitor groups under the groups section header.
 */
public class ExhibitorGroupRowCursorAdapter extends GroupRowCursorAdapter<ExhibitorGroupDAO, QPExhibitorGroup> {

	/**
	 * Every argument goes unchanged to the superclass, typed to ExhibitorGroupDAO and
	 * QPExhibitorGroup.
	 */
	public ExhibitorGroupRowCursorAdapter(Context context, ExhibitorGroupDAO groupDAO, QPStyleSheet styleSheet, Cursor c, int groupLayout,
			boolean allowItemClick, String groupsSectionHeader) {
		super(context, groupDAO, styleSheet, c, groupLayout, allowItemClick, groupsSectionHeader);
	}
}
