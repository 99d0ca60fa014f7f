package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the AMap map SDK's marker: its position, on a map's list until removed; its info window is a shown flag.
 */
public final class Marker {
    private final List<Marker> mOwner;
    private final LatLng mPosition;
    private boolean mInfoWindowShown;

    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
