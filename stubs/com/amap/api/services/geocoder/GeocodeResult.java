package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's geocode answer.
 */
public class GeocodeResult {
    private final List<GeocodeAddress> mAddresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        mAddresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mAddresses;
    }
}
