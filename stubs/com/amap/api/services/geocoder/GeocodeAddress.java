package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's geocoded address.
 */
public class GeocodeAddress {
    private final LatLonPoint mPoint;
    private final String mFormatAddress;
    private final String mCity;

    GeocodeAddress(LatLonPoint point, String formatAddress, String city) {
        mPoint = point;
        mFormatAddress = formatAddress;
        mCity = city;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getCity() {
        return mCity;
    }
}
