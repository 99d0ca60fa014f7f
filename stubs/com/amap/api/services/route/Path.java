package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for the AMap route SDK's path: its length in metres, its time in seconds and its points.
 */
public class Path {
    private final float mDistance;
    private final long mDuration;
    private final List<LatLonPoint> mPolyline;

    Path(float distance, long duration, List<LatLonPoint> polyline) {
        mDistance = distance;
        mDuration = duration;
        mPolyline = polyline;
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }
}
