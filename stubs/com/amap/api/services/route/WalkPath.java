package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Stand-in for the AMap route SDK's walk path.
 */
public class WalkPath extends Path {
    WalkPath(long duration, List<LatLonPoint> polyline) {
        super(duration, polyline);
    }
}
