// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapView: no map tiles can be loaded here; a plain view that
// keeps its centre, zoom and overlays, draws the overlays and hands taps to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view: centre and zoom are set through its {@link MapController}; points are placed on the
 * view with a Mercator projection of 256 pixels for the world at zoom 0.
 */
public class MapView extends FrameLayout {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoomLevel = MIN_ZOOM;
    private boolean mSatellite = false;
    private boolean mBuiltInZoomControls = false;

    /**
     * The API key is ignored here, while the real MapView needs a valid key before it shows map
     * tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /**
     * Only the flag is kept. No zoom controls are ever shown, unlike the real MapView, which shows
     * them when this is set to true.
     */
    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
    }

    public void setSatellite(boolean on) {
        mSatellite = on;
        invalidate();
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    void setMapCenter(GeoPoint center) {
        if (center != null) {
            mCenter = center;
            invalidate();
        }
    }

    int setZoomLevel(int zoomLevel) {
        mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        return mZoomLevel;
    }

    /**
     * Places a point on this view.
     */
    void toPixels(GeoPoint in, Point out) {
        double scale = 256d * Math.pow(2, mZoomLevel);
        out.x = (int) Math.round((worldX(in) - worldX(mCenter)) * scale) + getWidth() / 2;
        out.y = (int) Math.round((worldY(in) - worldY(mCenter)) * scale) + getHeight() / 2;
    }

    private GeoPoint fromPixels(int x, int y) {
        double scale = 256d * Math.pow(2, mZoomLevel);
        double wx = worldX(mCenter) + (x - getWidth() / 2) / scale;
        double wy = worldY(mCenter) + (y - getHeight() / 2) / scale;
        double longitude = wx * 360d - 180d;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    private static double worldX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180d) / 360d;
    }

    private static double worldY(GeoPoint p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.getLatitudeE6() / 1E6))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging neither pans nor zooms the map here, unlike the real MapView. Every ACTION_UP,
        // even at the end of a drag, is taken as a tap where the finger was lifted.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(point, this)) {
                    return true;
                }
            }
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
