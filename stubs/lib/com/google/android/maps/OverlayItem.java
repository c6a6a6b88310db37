// Stand-in for the Google Maps v1 add-on's com.google.android.maps.OverlayItem: a point with a title and a snippet.
package com.google.android.maps;

/**
 * An item of an {@link ItemizedOverlay}.
 */
public class OverlayItem {

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
