package com.amap.api.services.nearby;

import android.content.Context;

import com.amap.api.services.core.AMapException;

/**
 * Stand-in for the AMap search SDK's nearby-service request base: a request has a URL, its
 * parameters and a parser for the answer.
 */
public abstract class NearbyBaseRequest {
    protected NearbyBaseRequest(Context context, Object task) {
    }

    protected abstract String buildParams();

    protected abstract Object parse(String jsonString) throws AMapException;

    public abstract String getUrl();
}
