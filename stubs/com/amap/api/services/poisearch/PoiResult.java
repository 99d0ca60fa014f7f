package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Stand-in for the AMap search SDK's POI answer: the query it answers and the items found.
 */
public class PoiResult {
    private final PoiSearch.Query mQuery;
    private final ArrayList<PoiItem> mPois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        mQuery = query;
        mPois = pois;
    }

    public PoiSearch.Query getQuery() {
        return mQuery;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }
}
