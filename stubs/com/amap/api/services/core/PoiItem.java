package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's point of interest: a title, a snippet (its address) and its
 * point.
 */
public class PoiItem {
    private final String mTitle;
    private final String mSnippet;
    private final LatLonPoint mPoint;

    /**
     * Unlike the SDK's item, this drops the id.
     */
    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }
}
