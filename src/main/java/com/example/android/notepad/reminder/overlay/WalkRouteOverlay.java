/*
 * Draws a walking path as a RouteOverlay with its own line colour between the given start and end
 * points.
 */
package com.example.android.notepad.reminder.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * Draws a walking path on the map.
 */
public class WalkRouteOverlay extends RouteOverlay {
    private static final int COLOR_WALK = 0xFFEF6C00;

    public WalkRouteOverlay(AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(map, path, start, end, COLOR_WALK);
    }
}
