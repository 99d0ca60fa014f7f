package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's geocoded address. The stand-in search answers the reverse
 * geocode alone (the app asks for no other), so none is ever made.
 */
public class GeocodeAddress {
    public LatLonPoint getLatLonPoint() {
        return null;
    }

    public String getFormatAddress() {
        return null;
    }

    public String getCity() {
        return null;
    }
}
