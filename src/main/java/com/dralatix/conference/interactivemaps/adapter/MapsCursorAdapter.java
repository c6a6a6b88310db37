/*
 * Turns each cursor row into one map list row. bindContents builds a QPMap from the current row
 * through the DAO and looks up three text views in the row view. It fills the title with the map's
 * name and the first subtitle with its description, and hides the second subtitle. styleContents
 * then styles the two visible views, reading the view fields that bindContents stored, so it must
 * run after a bind.
 */
package com.dralatix.conference.interactivemaps.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.conference.interactivemaps.model.QPMap;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class MapsCursorAdapter extends QMCursorAdapter {

    /**
     * These view fields point at the views of the most recently bound row and are overwritten on
     * every bind.
     */
    protected TextView qMapNameTextView;
    protected TextView qMapSubtitleTextView;
    protected TextView qMapSubtitle2TextView;

    private QPMapDAO mapDAO;

    public MapsCursorAdapter(Context context, QPStyleSheet styleSheet, QPMapDAO mapDAO,
                             Cursor c, int layout, boolean looksClickable) {
        super(context, styleSheet, c, layout, looksClickable);
        this.mapDAO = mapDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        QPMap qMap = this.mapDAO.init(cursor);
        qMapNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowTitle);
        qMapSubtitleTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSubtitle);
        qMapSubtitle2TextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSecondSubtitle);


        String name = qMap.getName();
        TextUtility.setText(qMapNameTextView, name);
        String subtitle = qMap.getDescription();
        TextUtility.setText(qMapSubtitleTextView, subtitle);
        // GONE rather than INVISIBLE, so the row keeps no space for the unused second subtitle.
        TextUtility.setTextVisibility(qMapSubtitle2TextView, View.GONE);

    }

    @Override
    protected void styleContents() {
        // The title is two units larger than the default text; for example, a default of 14 gives
        // 16, bold, in the primary colour.
        TextUtility.setTextStyle(qMapNameTextView, styleSheet.getDefaultTextSize() + 2F, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(qMapSubtitleTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
    }

}
