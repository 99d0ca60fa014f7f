package com.amap.api.services.poisearch;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceStandIn;

import java.util.ArrayList;

/**
 * Stand-in for the AMap POI search, a server that can't be reached here. It answers from the
 * searched text and city: with a city, one page of places named after the text inside the city's
 * cell (see ServiceStandIn), their points derived from the text; without a city, nothing.
 * Answers reach the listener on the main thread with the success code.
 */
public class PoiSearch {
    private static final int PLACES_PER_CITY = 3;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;

        /**
         * The category is ignored here; the SDK's query filters by it.
         */
        public Query(String query, String ctgr, String city) {
            mQueryString = query;
            mCity = city;
        }

        public String getQueryString() {
            return mQueryString;
        }

        public String getCity() {
            return mCity;
        }

        public void setPageSize(int size) {
            mPageSize = size;
        }

        public void setPageNum(int num) {
            mPageNum = num;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        String text = mQuery.getQueryString();
        String city = mQuery.getCity();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(city) && mQuery.mPageNum == 0) {
            LatLonPoint corner = ServiceStandIn.cornerOf(city);
            for (int i = 0; i < Math.min(PLACES_PER_CITY, mQuery.mPageSize); i++) {
                int hash = (text + '#' + i).hashCode();
                double lat = corner.getLatitude() + Math.floorMod(hash, 1000) / 1000d;
                double lon = corner.getLongitude() + Math.floorMod(hash / 1000, 1000) / 1000d;
                String title = i == 0 ? text : text + " " + (i + 1);
                pois.add(new PoiItem(String.valueOf(hash), new LatLonPoint(lat, lon), title,
                        ServiceStandIn.nameOf(lat, lon) + ", " + city));
            }
        }
        final PoiResult result = new PoiResult(mQuery, pois);
        ServiceStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, ServiceStandIn.CODE_SUCCESS);
                }
            }
        });
    }
}
