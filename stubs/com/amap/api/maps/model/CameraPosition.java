package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's camera: the point at the centre of the map and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
