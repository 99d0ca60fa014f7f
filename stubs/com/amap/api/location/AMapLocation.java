package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix: a platform location that also carries the city.
 */
public class AMapLocation extends Location {
    private String mCity;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }
}
