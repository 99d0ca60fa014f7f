package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's icon factory.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
