package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's circle: its centre and radius when it was added.
 */
public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
