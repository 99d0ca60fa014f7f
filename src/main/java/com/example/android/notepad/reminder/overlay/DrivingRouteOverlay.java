package com.example.android.notepad.reminder.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

/**
 * Draws a driving path on the map; the points it passes through are part of the path.
 */
public class DrivingRouteOverlay extends RouteOverlay {
    /**
     * Opaque ARGB colour (alpha FF) of the driving line. Each travel mode has its own colour.
     */
    private static final int COLOR_DRIVE = 0xFF1565C0;

    public DrivingRouteOverlay(AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
            List<LatLonPoint> throughPoints) {
        super(map, path, start, end, COLOR_DRIVE);
    }
}
