/*
 * Draws one planned route on an AMap map and frames it. The constructor flattens the start point,
 * the path's polyline and the end point into one list. addToMap puts a start marker, an end marker
 * and a coloured line on the map from that list, removeFromMap takes off what was added, and
 * zoomToSpan fits the camera to every point.
 */
package com.example.android.notepad.reminder.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;
import com.example.android.notepad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one path of a route on the map: a start and an end marker and the line through the
 * path's points.
 */
public class RouteOverlay {
    /**
     * Padding given to newLatLngBounds, so the outermost points sit inside the edge of the view
     * rather than on it.
     */
    private static final int SPAN_PADDING = 50;

    protected final AMap mMap;
    /**
     * Start first, end last and the path's points between; addToMap reads index 0 and the last
     * index as the marker positions.
     */
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private final int mColor;
    private Marker mStartMarker;
    private Marker mEndMarker;
    private Polyline mPolyline;

    protected RouteOverlay(AMap map, Path path, LatLonPoint start, LatLonPoint end, int color) {
        mMap = map;
        mColor = color;
        mPoints.add(toLatLng(start));
        // A path without a polyline still yields two points, drawn as a straight line from start
        // to end.
        if (path.getPolyline() != null) {
            for (LatLonPoint point : path.getPolyline()) {
                mPoints.add(toLatLng(point));
            }
        }
        mPoints.add(toLatLng(end));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void addToMap() {
        mStartMarker = mMap.addMarker(new MarkerOptions().position(mPoints.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start)));
        mEndMarker = mMap.addMarker(new MarkerOptions().position(mPoints.get(mPoints.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end)));
        PolylineOptions line = new PolylineOptions().color(mColor);
        for (LatLng point : mPoints) {
            line.add(point);
        }
        mPolyline = mMap.addPolyline(line);
    }

    public void removeFromMap() {
        // Each part is checked first, so calling this before addToMap does nothing.
        if (mStartMarker != null) {
            mStartMarker.remove();
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
        }
        if (mPolyline != null) {
            mPolyline.remove();
        }
    }

    /**
     * Moves the camera so that the whole path shows.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // The list always holds the start and the end, so the bounds are never empty.
        for (LatLng point : mPoints) {
            bounds.include(point);
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), SPAN_PADDING));
    }
}
