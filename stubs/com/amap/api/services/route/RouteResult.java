package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap route SDK's route answer: its two ends.
 */
public class RouteResult {
    private final LatLonPoint mStartPos;
    private final LatLonPoint mTargetPos;

    RouteResult(LatLonPoint start, LatLonPoint target) {
        mStartPos = start;
        mTargetPos = target;
    }

    public LatLonPoint getStartPos() {
        return mStartPos;
    }

    public LatLonPoint getTargetPos() {
        return mTargetPos;
    }
}
