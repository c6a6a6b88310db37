/*
 * Array-backed venue list adapter in which every element of qList is a QPVenue. Each row binds and
 * styles only the venue name. Item ids come from the venue's id, and section headers come from the
 * venue's header text, grouped by that text's hash. getHeaderId needs non-null header text,
 * because it calls hashCode on it.
 */
package com.dralatix.conference.venues.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.venues.model.QPVenue;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class VenueRowHeaderAdapter extends QMHeaderRowArrayAdapter {

    private static final String TAG = VenueRowHeaderAdapter.class.getName();

    public VenueRowHeaderAdapter(Context context, QPStyleSheet styleSheet, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
        super(context, styleSheet, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
    }

    @Override
    protected void bindViews(View v, int position) {
        // The cast requires every list element to be a QPVenue; any other element throws
        // ClassCastException.
        QPVenue qVenue = (QPVenue) qList.get(position);

        TextView qVenueNameTextView = (TextView) v.findViewById(R.id.listTwoSubtitleRowTitle);
        TextUtility.setText(qVenueNameTextView,  qVenue.getName());
        qVenueNameTextView.setTextColor(styleSheet.getPrimaryColor());
        // The name is drawn in bold, two size units above the stylesheet default.
        TextUtility.setTextSize(qVenueNameTextView, styleSheet.getDefaultTextSize() + 2);
        qVenueNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        QPVenue qVenue = (QPVenue) qList.get(position);
        // The row id is the venue's own id, so list click callbacks receive that id.
        id = qVenue.getId();
        return id;
    }

    @Override
    public long getHeaderId(int position) {
        long id=0;

        QPVenue qVenue = (QPVenue) qList.get(position);
        String text = qVenue.getHeaderText();
        // Equal header texts give equal ids and so share one header. Distinct texts whose hashes
        // collide would also be merged into one section.
        id = text.hashCode();

        return id;
    }

    @Override
    protected String getHeaderViewText(int position) {
        String text = null;

        QPVenue qVenue = (QPVenue) qList.get(position);

        // Returns the raw header text with no fallback, unlike the cursor adapter's "General"
        // label.
        text = qVenue.getHeaderText();
        return text;

    }
}
