package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's marker description: an icon, a position and a title.
 */
public final class MarkerOptions {
    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
