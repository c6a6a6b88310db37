// Stand-in for the Google Maps v1 add-on's com.google.android.maps.Overlay: something drawn over a MapView.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer drawn over a {@link MapView}, which also hears the taps on it.
 */
public abstract class Overlay {

    /**
     * Draws the overlay.
     * @param shadow true on the first (shadow) pass, false on the second
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * @return true when the tap is handled
     */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
