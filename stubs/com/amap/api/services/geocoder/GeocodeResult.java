package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's geocode answer. The stand-in search answers the reverse
 * geocode alone (the app asks for no other), so none is ever made.
 */
public class GeocodeResult {
    public List<GeocodeAddress> getGeocodeAddressList() {
        return null;
    }
}
