package com.dralatix.conference.tracks.view;

import com.dralatix.conference.tracks.model.QPTrack;

/**
 * A row of the tracks list: a track, or (without a track) a plain title row such as "Full Schedule".
 */
public class TrackRow {

    private String mTitle;
    private QPTrack mTrack;

    public TrackRow(String title, QPTrack track) {
        mTitle = title;
        mTrack = track;
    }

    public TrackRow(QPTrack track) {
        this(track != null ? track.getTitle() : null, track);
    }

    public String getTitle() {
        return mTitle;
    }

    public QPTrack getTrack() {
        return mTrack;
    }
}
