package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's line description: its points and colour.
 */
public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mColor;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
