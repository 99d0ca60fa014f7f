package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's reverse geocode query: a point, a range and a coordinate type.
 */
public class RegeocodeQuery {
    private final LatLonPoint mPoint;

    /**
     * Unlike the SDK, radius and type are dropped.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }
}
