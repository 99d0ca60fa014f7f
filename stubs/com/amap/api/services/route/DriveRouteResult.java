package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for the AMap route SDK's drive route answer.
 */
public class DriveRouteResult extends RouteResult {
    private final List<DrivePath> mPaths;

    DriveRouteResult(LatLonPoint start, LatLonPoint target, List<DrivePath> paths) {
        super(start, target);
        mPaths = paths;
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
