/*
 * Keeps markers, circles, lines and the camera in memory and invalidates the MapView after each
 * change; the package-private loaded, clickAt and longClickAt calls turn view events into listener
 * calls.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's map, a renderer: it keeps the markers, circles and lines added and
 * the camera, and calls the listeners its {@link MapView} reports events to.
 */
public final class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10f);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapLongClickListener mLongClickListener;
    private OnMapLoadedListener mLoadedListener;

    AMap(MapView view) {
        mView = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mLoadedListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, mView.getWidth(), mView.getHeight());
        mView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // Here the camera jumps at once, unlike the real SDK, which animates the move over time.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        mView.invalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        mView.invalidate();
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
        mView.invalidate();
    }

    void loaded() {
        if (mLoadedListener != null) {
            mLoadedListener.onMapLoaded();
        }
    }

    void longClickAt(float x, float y) {
        if (mLongClickListener != null) {
            mLongClickListener.onMapLongClick(fromScreen(x, y));
        }
    }

    /** A click on a marker (within 24 pixels of it) goes to the marker click listener. */
    void clickAt(float x, float y) {
        LatLng at = fromScreen(x, y);
        double degrees = 24 / pixelsPerDegree();
        for (Marker marker : mMarkers) {
            LatLng p = marker.getPosition();
            if (p != null && Math.abs(p.latitude - at.latitude) <= degrees
                    && Math.abs(p.longitude - at.longitude) <= degrees) {
                if (mMarkerClickListener != null) {
                    mMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    private double pixelsPerDegree() {
        return 256d * Math.pow(2, mCamera.zoom) / 360d;
    }

    /** The point under a pixel of the view, the camera's target being at the view's centre. */
    LatLng fromScreen(float x, float y) {
        // Latitude here is linear in pixels, unlike the real map's Mercator projection, so points
        // far from the target sit at other pixels than on a real map.
        double ppd = pixelsPerDegree();
        return new LatLng(mCamera.target.latitude - (y - mView.getHeight() / 2f) / ppd,
                mCamera.target.longitude + (x - mView.getWidth() / 2f) / ppd);
    }
}
