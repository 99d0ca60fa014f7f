package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for the AMap route SDK's walk route answer.
 */
public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> mPaths;

    WalkRouteResult(LatLonPoint start, LatLonPoint target, List<WalkPath> paths) {
        super(start, target);
        mPaths = paths;
    }

    public List<WalkPath> getPaths() {
        return mPaths;
    }
}
