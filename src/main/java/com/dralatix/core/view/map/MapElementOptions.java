package com.dralatix.core.view.map;

/**
 * Describes an element of a {@link QMapView} (a landmark): its key, texts and place on the map.
 * Positions and sizes are in map units: the map image's pixels divided by the screen density.
 */
public class MapElementOptions {

    /** Size of an element (its tappable region) when none is given, in map units. */
    public static final float DEFAULT_SIZE = 32f;

    private String mKey;
    private String mTitle;
    private String mDescription;
    private float mX;
    private float mY;
    private float mWidth = DEFAULT_SIZE;
    private float mHeight = DEFAULT_SIZE;

    public MapElementOptions key(String key) {
        mKey = key;
        return this;
    }

    public MapElementOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MapElementOptions description(String description) {
        mDescription = description;
        return this;
    }

    /** The centre of the element. */
    public MapElementOptions position(float x, float y) {
        mX = x;
        mY = y;
        return this;
    }

    public MapElementOptions size(float width, float height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
