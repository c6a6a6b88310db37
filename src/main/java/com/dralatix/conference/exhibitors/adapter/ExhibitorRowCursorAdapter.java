package com.dralatix.conference.exhibitors.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * Rows of exhibitors (logo, company and, with SHOW_NAME_WITH_BOOTH_NUMBER, the booth) under headers of the
 * company's first letter.
 */
public class ExhibitorRowCursorAdapter extends ExhibitorParentRowCursorAdapter {

    public ExhibitorRowCursorAdapter(Context context, ExhibitorDAO dao, QPMapDAO mapDAO, QPStyleSheet styleSheet, Cursor c, int layout,
                                     int showType, boolean allowItemClick) {
        super(context, dao, mapDAO, styleSheet, c, layout, showType, allowItemClick);
    }
}
