package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap route SDK's riding route answer (the app asks for none).
 */
public class RideRouteResult extends RouteResult {
    RideRouteResult(LatLonPoint start, LatLonPoint target) {
        super(start, target);
    }
}
