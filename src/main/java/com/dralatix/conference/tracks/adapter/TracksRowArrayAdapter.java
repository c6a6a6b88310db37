/*
 * Binds the rows of the tracks list and assigns each row to a header group. A row whose track is
 * null is the full-schedule entry: it is drawn bold in the primary color with the arrow hidden.
 * Track rows use normal weight, the secondary color and a visible arrow, and every row hides its
 * subtitle. Header ids split the list into group 0 for the full-schedule row and group 1, labelled
 * Tracks, for the track rows.
 */
package com.dralatix.conference.tracks.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.tracks.model.QPTrack;
import com.dralatix.conference.tracks.view.TrackRow;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class TracksRowArrayAdapter extends QMArrayAdapter {

    /**
     * These fields hold the views of the row currently being bound and are reassigned on every
     * bindViews call.
     */
    private TextView mTrackTextView;
    private ImageView mRowArrowIV;

    public TracksRowArrayAdapter(Context context, QPQuickEvent mEvent, int rowResourceId, ArrayList list) {
        super(context, mEvent, rowResourceId, list);
    }

    @Override
    protected void bindViews(View view, int position) {
        TrackRow qTrackRow = (TrackRow) qList.get(position);
        mTrackTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
        mRowArrowIV = (ImageView) view.findViewById(R.id.rowArrow);
        if (qTrackRow.getTrack() == null) {
            // Both kinds of row use a text size two above the stylesheet default.
            TextUtility.setTextStyle(mTrackTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
            TextUtility.setText(mTrackTextView, qTrackRow.getTitle());
            TextUtility.setViewVisibility(mRowArrowIV, View.GONE);
        } else {
            final QPTrack qTrack = qTrackRow.getTrack();
            TextUtility.setTextStyle(mTrackTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getSecondaryColor(), Typeface.NORMAL);
            TextUtility.setText(mTrackTextView, qTrack.getTitle());
            TextUtility.setViewVisibility(mRowArrowIV, View.VISIBLE);
        }

        TextView subTitle = (TextView) view
                .findViewById(R.id.listSubtitleRowSubtitle);
        // The row layout has a subtitle view, but no row in this list shows it.
        TextUtility.setViewVisibility(subTitle, View.GONE);
    }

    @Override
    public long getHeaderId(int position) {
        TrackRow qTrackRow = (TrackRow) qList.get(position);
        // Example: rows [full schedule, A, B] give ids 0, 1, 1, so A and B share one header and
        // the first row stands alone.
        return qTrackRow.getTrack() != null ? 1 : 0;
    }

    @Override
    protected String getHeaderViewText(int position) {
        TrackRow qTrackRow = (TrackRow) qList.get(position);
        return qTrackRow.getTrack() != null ? "Tracks" : "";
    }
}
