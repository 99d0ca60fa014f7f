package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix: a platform location that also carries the city.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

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

    /**
     * The stand-in client reports only a known device location, so every fix is a success.
     */
    public int getErrorCode() {
        // Always success here; real fixes can fail.
        return LOCATION_SUCCESS;
    }
}
