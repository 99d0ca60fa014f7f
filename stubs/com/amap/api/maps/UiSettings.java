package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's gesture and control settings; the plain
 * view has no gestures or controls to change.
 */
public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
