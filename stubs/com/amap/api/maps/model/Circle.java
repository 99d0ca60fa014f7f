package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's circle: what was added.
 */
public final class Circle {
    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }
}
