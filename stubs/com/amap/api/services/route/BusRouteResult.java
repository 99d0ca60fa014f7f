package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for the AMap route SDK's bus route answer.
 */
public class BusRouteResult extends RouteResult {
    private final List<BusPath> mPaths;

    BusRouteResult(LatLonPoint start, LatLonPoint target, List<BusPath> paths) {
        super(start, target);
        mPaths = paths;
    }

    public List<BusPath> getPaths() {
        return mPaths;
    }
}
