package com.dralatix.core.view.map;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A set of elements drawn over the map of a {@link QMapView}, with their hit testing.
 */
public class Layer {

    /** Told which elements a tap on the map hit. */
    public interface OnElementsSelectedListener {
        /**
         * @param clickedElements every element whose region holds the tap.
         * @param nearestElement  the one of them whose centre is nearest the tap.
         */
        void onElementsSelected(List<MapElement> clickedElements, MapElement nearestElement);
    }

    private final List<MapElement> mElements = new ArrayList<MapElement>();

    public MapElement addElement(MapElementOptions options) {
        MapElement element = new MapElement(options);
        mElements.add(element);
        return element;
    }

    public List<MapElement> getElements() {
        return Collections.unmodifiableList(mElements);
    }

    public void clear() {
        mElements.clear();
    }

    /**
     * @return the element with this key, or null.
     */
    public MapElement search(String key) {
        for (MapElement element : mElements) {
            if (TextUtils.equals(key, element.getOptions().getKey())) {
                return element;
            }
        }
        return null;
    }

    /**
     * @return the elements whose region holds the point (map units).
     */
    public List<MapElement> getElementsAt(float x, float y) {
        List<MapElement> hits = new ArrayList<MapElement>();
        for (MapElement element : mElements) {
            if (element.contains(x, y)) {
                hits.add(element);
            }
        }
        return hits;
    }

    /**
     * @return the element of the list whose centre is nearest the point, or null for an empty list.
     */
    public static MapElement getNearest(List<MapElement> elements, float x, float y) {
        MapElement nearest = null;
        float best = Float.MAX_VALUE;
        for (MapElement element : elements) {
            float distance = element.distanceSquaredTo(x, y);
            if (distance < best) {
                best = distance;
                nearest = element;
            }
        }
        return nearest;
    }
}
