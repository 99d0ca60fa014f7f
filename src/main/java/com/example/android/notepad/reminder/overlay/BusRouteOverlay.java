/*
 * Draws a bus path as a RouteOverlay with its own line colour between the given start and end
 * points.
 */
package com.example.android.notepad.reminder.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

/**
 * Draws a bus path on the map.
 */
public class BusRouteOverlay extends RouteOverlay {
    private static final int COLOR_BUS = 0xFF2E7D32;

    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start,
            LatLonPoint end) {
        super(map, path, start, end, COLOR_BUS);
    }
}
