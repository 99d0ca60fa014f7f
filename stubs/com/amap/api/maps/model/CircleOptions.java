package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's circle description: centre, radius in metres and colours.
 */
public final class CircleOptions {
    private LatLng mCenter;
    private double mRadius;
    private int mStrokeColor;
    private int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }
}
