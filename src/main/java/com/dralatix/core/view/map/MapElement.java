package com.dralatix.core.view.map;

import android.graphics.RectF;

/**
 * An element placed on a {@link QMapView}, answering taps within its region.
 */
public class MapElement {

    private final MapElementOptions mOptions;

    public MapElement(MapElementOptions options) {
        mOptions = options;
    }

    public MapElementOptions getOptions() {
        return mOptions;
    }

    /**
     * @return the element's region, in map units.
     */
    public RectF getBounds() {
        float halfWidth = mOptions.getWidth() / 2;
        float halfHeight = mOptions.getHeight() / 2;
        return new RectF(mOptions.getX() - halfWidth, mOptions.getY() - halfHeight,
                mOptions.getX() + halfWidth, mOptions.getY() + halfHeight);
    }

    /**
     * @return whether the point (map units) is within the element's region.
     */
    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    /**
     * @return the squared distance from the element's centre to the point (map units).
     */
    public float distanceSquaredTo(float x, float y) {
        float dx = mOptions.getX() - x;
        float dy = mOptions.getY() - y;
        return dx * dx + dy * dy;
    }
}
