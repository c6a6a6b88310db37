/*
 * Narrows the exhibitor search to one group's members. The group DAO and group id are kept from
 * construction, and the filter hook sends the search text through the group DAO's company filter
 * when a real group is set, leaving all other cases to the inherited adapter.
 */
package com.dralatix.conference.exhibitors.group.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.group.dao.ExhibitorGroupDAO;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Rows of exhibitors; a search by company looks within one group (all exhibitors when no group is given).
 */
public class GroupedExhibitorRowCursorAdapter extends ExhibitorRowCursorAdapter {

    private ExhibitorGroupDAO mGroupDAO;
    /**
     * Null, empty or "all" means no group, so the search then covers all exhibitors.
     */
    private String mGroupId;

    public GroupedExhibitorRowCursorAdapter(Context context, ExhibitorDAO dao, ExhibitorGroupDAO groupDAO, QPMapDAO mapDAO, QPStyleSheet styleSheet,
                                            Cursor c, int layout, int showType, boolean allowItemClick, String groupId) {
        super(context, dao, mapDAO, styleSheet, c, layout, showType, allowItemClick);
        mGroupDAO = groupDAO;
        mGroupId = groupId;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Falls back to the inherited filter when a filter query provider is set, when no group
        // applies, or when the search type is anything but 0.
        if (getFilterQueryProvider() != null || TextUtils.isEmpty(mGroupId) || "all".equals(mGroupId) || getSearchType() != 0) {
            return super.runQueryOnBackgroundThread(constraint);
        }
        Cursor cursor = mGroupDAO.getExhibitorsInGroupFilterByCompany(mGroupId, constraint.toString());
        sendMessageHandle(cursor.getCount());
        return cursor;
    }
}
