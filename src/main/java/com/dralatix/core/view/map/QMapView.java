/*
 * Draws a decoded map image through a pan-and-zoom matrix, with element regions and dropped
 * markers on top, and turns taps into element hits or misses. Map units times mBitmapPixelsPerUnit
 * give decoded-bitmap pixels, and mMatrix maps those to view pixels; toMapUnits and toViewPixels
 * run this chain each way. Every gesture changes mMatrix, then constrain keeps the image on screen
 * and invalidate redraws. fitImage sets the starting scale, which is also the lowest zoom.
 */
package com.dralatix.core.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dralatix.core.tools.log.QL;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's interactive map: draws a map image, which can be dragged and pinched, with its
 * elements (landmarks) as a layer of tappable regions and the markers dropped on it. A tap on
 * elements is reported to the {@link Layer.OnElementsSelectedListener}, a tap elsewhere to the
 * {@link onTapMissedListener}.
 * <p>
 * Elements and markers are placed in map units: the image's pixels divided by the screen density.
 */
public class QMapView extends View {

    /** Told of a tap that hit no element. */
    public interface onTapMissedListener {
        void onMissed();
    }

    /** Longest side the map image is decoded to, in pixels. */
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final float MAX_ZOOM = 5f;

    private Bitmap mBitmap;
    /** Decoded bitmap pixels per map unit. */
    private float mBitmapPixelsPerUnit = 1f;

    private final Layer mRegions = new Layer();
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    /**
     * Maps decoded-bitmap pixels to view pixels; mInverse is only scratch space that toMapUnits
     * refills on each call.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    /**
     * Scale of the fitted image; zoomBy keeps the zoom between it and MAX_ZOOM times it.
     */
    private float mMinScale = 1f;
    /**
     * Set once the user pans or zooms, so a resize keeps their view instead of refitting.
     */
    private boolean mUserMoved = false;
    private boolean mShowRegionBound = false;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mRegionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRegionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Layer.OnElementsSelectedListener mOnRegionsSelectedListener;
    private onTapMissedListener mTapMissedListener;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private static class Marker {
        final float mX;
        final float mY;
        final Drawable mDrawable;

        Marker(float x, float y, Drawable drawable) {
            mX = x;
            mY = y;
            mDrawable = drawable;
        }
    }

    public QMapView(Context context) {
        super(context);
        init(context);
    }

    public QMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRegionFillPaint.setStyle(Paint.Style.FILL);
        mRegionFillPaint.setColor(Color.argb(48, 0, 120, 215));
        mRegionStrokePaint.setStyle(Paint.Style.STROKE);
        mRegionStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mRegionStrokePaint.setColor(Color.argb(160, 0, 120, 215));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouchEvent claim the gesture, so later
                // moves and the up reach both detectors.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are previous minus current position, so they are negated to make
                // the map follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                mUserMoved = true;
                constrain();
                invalidate();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step gives the factor since the previous step, so zoom builds up
                // around the fingers' midpoint.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Map image
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Shows the map image at the uri (a file or content uri).
     */
    public void setImageURI(Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                // This first pass reads only the image's size, so the sample size is chosen before
                // any pixels are loaded.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(uri, bounds);
                int sampleSize = 1;
                // Doubles the sample size until both sides fit; e.g. a 5000 x 3000 image tries 2
                // (2500 still too wide), then 4 (1250 x 750).
                while (bounds.outWidth / sampleSize > MAX_IMAGE_SIZE || bounds.outHeight / sampleSize > MAX_IMAGE_SIZE) {
                    sampleSize *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                bitmap = decode(uri, options);
                if (bitmap != null && bounds.outWidth > 0) {
                    float density = getResources().getDisplayMetrics().density;
                    // E.g. density 2 with a 4096-pixel-wide image decoded at sample size 2 to 2048
                    // pixels gives 2 * 2048 / 4096 = 1 pixel per unit, over 2048 units.
                    mBitmapPixelsPerUnit = density * bitmap.getWidth() / (float) bounds.outWidth;
                }
            } catch (IOException e) {
                // A read error leaves the bitmap null, so the view is cleared rather than keeping
                // the previous map.
                QL.with(this).e("Could not read map image " + uri, e);
            }
        }
        mBitmap = bitmap;
        // A new image always starts fitted, whatever zoom the last one had.
        mUserMoved = false;
        fitImage();
        invalidate();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // A uri with no scheme is read as a plain file path; any other scheme goes through the
        // content resolver.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Shows the whole map again, without its regions and markers.
     */
    public void reset() {
        mRegions.clear();
        mMarkers.clear();
        mUserMoved = false;
        fitImage();
        invalidate();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Regions and markers
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Places an element on the map.
     *
     * @return the element placed.
     */
    public MapElement loadRegion(MapElementOptions options) {
        MapElement element = mRegions.addElement(options);
        invalidate();
        return element;
    }

    /**
     * @return the element with this key, or null.
     */
    public MapElement search(String key) {
        return mRegions.search(key);
    }

    public List<MapElement> getRegions() {
        return mRegions.getElements();
    }

    /** Whether the elements' regions are drawn. */
    public void showRegionBound(boolean show) {
        mShowRegionBound = show;
        invalidate();
    }

    /**
     * Drops a marker on the map: the drawable's bottom centre at the point (map units).
     */
    public void dropMarker(float x, float y, Drawable drawable) {
        if (drawable != null) {
            mMarkers.add(new Marker(x, y, drawable));
            invalidate();
        }
    }

    public void clearMarkers() {
        mMarkers.clear();
        invalidate();
    }

    public void setOnRegionsSelectedListener(Layer.OnElementsSelectedListener listener) {
        mOnRegionsSelectedListener = listener;
    }

    public void setTapMissedListener(onTapMissedListener listener) {
        mTapMissedListener = listener;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Touch
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the gesture detector still runs even when the scale
        // detector handled the event.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled = mGestureDetector.onTouchEvent(event) || handled;
        return handled || super.onTouchEvent(event);
    }

    /**
     * Handles a tap at the view point (pixels): reports the elements hit, or the miss.
     */
    protected void onTap(float viewX, float viewY) {
        // Taps arrive in view pixels but elements are stored in map units, so the point is
        // converted before hit testing.
        float[] point = toMapUnits(viewX, viewY);
        List<MapElement> hits = mRegions.getElementsAt(point[0], point[1]);
        // Hits with no selection listener report nothing; the miss listener hears only of taps
        // that hit no element.
        if (!hits.isEmpty()) {
            if (mOnRegionsSelectedListener != null) {
                mOnRegionsSelectedListener.onElementsSelected(hits, Layer.getNearest(hits, point[0], point[1]));
            }
        } else if (mTapMissedListener != null) {
            mTapMissedListener.onMissed();
        }
    }

    /**
     * @return the point of the map (map units) shown at the view point (pixels).
     */
    public float[] toMapUnits(float viewX, float viewY) {
        // Inverted on each call because every gesture changes mMatrix; e.g. scale 0.5, no
        // translation and 1 pixel per unit turn view (100, 40) into map (200, 80).
        mMatrix.invert(mInverse);
        float[] point = {viewX, viewY};
        mInverse.mapPoints(point);
        point[0] /= mBitmapPixelsPerUnit;
        point[1] /= mBitmapPixelsPerUnit;
        return point;
    }

    /**
     * @return the view point (pixels) showing the map point (map units).
     */
    public float[] toViewPixels(float mapX, float mapY) {
        float[] point = {mapX * mBitmapPixelsPerUnit, mapY * mBitmapPixelsPerUnit};
        mMatrix.mapPoints(point);
        return point;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the new scale, and applied is the factor that reaches it; e.g. mMinScale 0.5,
        // scale 2 and factor 2 give target 2.5 and applied 1.25.
        float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * factor));
        float applied = target / scale;
        // Scaling around the focus keeps the point under the fingers or the tap fixed on screen.
        mMatrix.postScale(applied, applied, focusX, focusY);
        mUserMoved = true;
        constrain();
        invalidate();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The matrix only ever gets equal x and y scales plus translations, so its x scale is the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Layout and drawing
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After the user has moved the map, only its position is corrected for the new size;
        // otherwise it is fitted again.
        if (mUserMoved) {
            constrain();
        } else {
            fitImage();
        }
    }

    /** Scales the image to fit the view, centred. */
    private void fitImage() {
        mMatrix.reset();
        // Without an image or a size, the matrix stays identity; onSizeChanged fits it later while
        // mUserMoved is false.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            mMinScale = 1f;
            return;
        }
        // E.g. a 2048 x 1024 bitmap in a 1080 x 1920 view scales by 1080/2048 ≈ 0.527 to 1080 x
        // 540, then moves down (1920 - 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        mMinScale = scale;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
    }

    /** Keeps the image on screen: centred along a side it doesn't fill, else edge to edge. */
    private void constrain() {
        if (mBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // E.g. in a 1080-pixel-wide view, a 2048-pixel-wide image with its left edge at 100 shifts
        // by -100.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);

        if (mShowRegionBound) {
            for (MapElement element : mRegions.getElements()) {
                RectF bounds = element.getBounds();
                // Bounds are in map units, so they are scaled to bitmap pixels before mMatrix maps
                // them to the screen.
                RectF onScreen = new RectF(bounds.left * mBitmapPixelsPerUnit, bounds.top * mBitmapPixelsPerUnit,
                        bounds.right * mBitmapPixelsPerUnit, bounds.bottom * mBitmapPixelsPerUnit);
                mMatrix.mapRect(onScreen);
                canvas.drawRect(onScreen, mRegionFillPaint);
                canvas.drawRect(onScreen, mRegionStrokePaint);
            }
        }

        for (Marker marker : mMarkers) {
            float[] point = toViewPixels(marker.mX, marker.mY);
            // A drawable with no intrinsic size, such as a plain colour, is drawn 48 x 48 pixels.
            int width = marker.mDrawable.getIntrinsicWidth() > 0 ? marker.mDrawable.getIntrinsicWidth() : 48;
            int height = marker.mDrawable.getIntrinsicHeight() > 0 ? marker.mDrawable.getIntrinsicHeight() : 48;
            // E.g. at view point (500, 300), a 48 x 48 marker spans from (476, 252) to (524, 300).
            int left = (int) (point[0] - width / 2f);
            int top = (int) (point[1] - height);
            marker.mDrawable.setBounds(left, top, left + width, top + height);
            marker.mDrawable.draw(canvas);
        }
    }
}
