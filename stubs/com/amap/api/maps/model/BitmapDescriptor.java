package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's marker icon: the drawable resource it shows.
 */
public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
