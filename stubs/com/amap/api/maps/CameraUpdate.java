package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap map SDK's camera move: a new centre, a new zoom, or bounds to fit.
 */
public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    /**
     * Latitude counts like longitude here, unlike the SDK's Mercator map, which stretches it
     * poleward.
     */
    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * The camera after this move on a map of the given size in pixels: bounds are centred and
     * get the highest zoom at which they fit (256-pixel tiles, one world wide at zoom 0).
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds != null) {
            LatLng center = new LatLng((mBounds.southwest.latitude + mBounds.northeast.latitude) / 2,
                    (mBounds.southwest.longitude + mBounds.northeast.longitude) / 2);
            double span = Math.max(mBounds.northeast.latitude - mBounds.southwest.latitude,
                    mBounds.northeast.longitude - mBounds.southwest.longitude);
            double pixels = Math.max(1, Math.min(width, height) - 2 * mPadding);
            float zoom = span <= 0 ? AMap.MAX_ZOOM
                    : (float) Math.min(AMap.MAX_ZOOM, Math.log(pixels * 360d / (256d * span)) / Math.log(2));
            return new CameraPosition(center, Math.max(AMap.MIN_ZOOM, zoom));
        }
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                mZoom != null ? mZoom : current.zoom);
    }
}
