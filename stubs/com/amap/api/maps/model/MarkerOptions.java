package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's marker description: an icon and a position.
 */
public final class MarkerOptions {
    private BitmapDescriptor mIcon;
    private LatLng mPosition;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
