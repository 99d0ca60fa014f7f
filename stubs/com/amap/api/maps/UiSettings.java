package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's gesture and control settings.
 */
public final class UiSettings {
    private boolean mRotateGesturesEnabled = true;
    private boolean mScaleControlsEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }
}
