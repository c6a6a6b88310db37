// Stand-in for the Google Maps v1 add-on's com.google.android.maps.ItemizedOverlay: draws a marker per item and hands taps on
// a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items, each drawn with the default marker at its point. Subclasses give the
 * items through {@link #createItem(int)} and {@link #size()} and call {@link #populate()} when they change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /**
     * Sets the marker's bounds so that its bottom centre is on the point.
     */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        if (balloon != null) {
            int width = Math.max(balloon.getIntrinsicWidth(), 0);
            int height = Math.max(balloon.getIntrinsicHeight(), 0);
            balloon.setBounds(-width / 2, -height, width - width / 2, 0);
        }
        return balloon;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items again from {@link #createItem(int)}.
     */
    protected final void populate() {
        mItems.clear();
        int size = size();
        for (int i = 0; i < size; i++) {
            mItems.add(createItem(i));
        }
    }

    /**
     * Called when the marker of an item is tapped.
     * @return true when the tap is handled
     */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mDefaultMarker == null) {
            return;
        }
        Point point = new Point();
        for (Item item : mItems) {
            mapView.toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        if (mDefaultMarker == null) {
            return false;
        }
        Point tap = new Point();
        mapView.toPixels(p, tap);
        Point point = new Point();
        Rect bounds = mDefaultMarker.getBounds();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            mapView.toPixels(mItems.get(i).getPoint(), point);
            if (bounds.contains(tap.x - point.x, tap.y - point.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
