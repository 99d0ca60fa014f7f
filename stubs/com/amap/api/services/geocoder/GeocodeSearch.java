package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceStandIn;

/**
 * Stand-in for the AMap geocode search, a server that can't be reached here: a reverse geocode
 * names the point after its coordinates and its one-degree cell (see ServiceStandIn), and answers
 * on the main thread with the success code.
 */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
                ServiceStandIn.nameOf(point.getLatitude(), point.getLongitude()),
                ServiceStandIn.cityOf(point.getLatitude(), point.getLongitude())));
        ServiceStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRegeocodeSearched(result, ServiceStandIn.CODE_SUCCESS);
                }
            }
        });
    }
}
