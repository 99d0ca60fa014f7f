package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse geocoded address.
 */
public class RegeocodeAddress {
    private final String mFormatAddress;
    private final String mCity;

    RegeocodeAddress(String formatAddress, String city) {
        mFormatAddress = formatAddress;
        mCity = city;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getCity() {
        return mCity;
    }
}
