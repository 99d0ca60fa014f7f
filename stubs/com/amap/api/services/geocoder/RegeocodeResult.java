package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse geocode answer.
 */
public class RegeocodeResult {
    private final RegeocodeAddress mAddress;

    RegeocodeResult(RegeocodeAddress address) {
        mAddress = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mAddress;
    }
}
