package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's line: its points, on a map's list until removed.
 */
public final class Polyline {
    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        mOwner = owner;
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public void remove() {
        mOwner.remove(this);
    }
}
