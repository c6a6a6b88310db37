// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapController: moves and zooms a MapView (no animation).
package com.google.android.maps;

/**
 * Moves the centre and the zoom of a {@link MapView}.
 */
public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mMapView.setMapCenter(point);
    }

    /**
     * @param zoomLevel 1 (the world) to 21
     * @return the zoom level now set
     */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoomLevel(zoomLevel);
    }
}
