package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for the AMap route SDK's path: its time in seconds and its points.
 */
public class Path {
    private final long mDuration;
    private final List<LatLonPoint> mPolyline;

    Path(long duration, List<LatLonPoint> polyline) {
        mDuration = duration;
        mPolyline = polyline;
    }

    public long getDuration() {
        return mDuration;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }
}
