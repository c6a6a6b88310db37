package com.dralatix.conference.tracks.view;

import android.os.Bundle;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.qmactivity.QPListFragment;

import java.util.ArrayList;

/**
 * The list of the tracks (QPTracksComponent), headed by the full schedule row.
 */
public class TracksListFragment extends QPListFragment<QMArrayAdapter<TrackRow>, ArrayList<TrackRow>> {

    public static TracksListFragment newInstance(Bundle bundle) {
        TracksListFragment frag = new TracksListFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }
}
