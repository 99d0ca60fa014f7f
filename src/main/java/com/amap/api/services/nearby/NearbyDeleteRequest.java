/*
 * Builds a request to delete one user's nearby data: the query string carries the API key from
 * ApiKeyUtil and the user id, and the URL is the configured service host plus the delete path.
 */
package com.amap.api.services.nearby;

import android.content.Context;

import com.amap.api.services.core.AMapException;

public class NearbyDeleteRequest extends NearbyBaseRequest {
    private Context context;

    private String userId;

    public NearbyDeleteRequest(Context context, String userId) {
        super(context,userId);
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected String buildParams() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("key=").append(ApiKeyUtil.getKey(context));
        // A null userId is appended as the text "null".
        stringBuffer.append("&userid=").append(userId);
        return stringBuffer.toString();
    }

    @Override
    protected Object parse(String jsonString) throws AMapException {
        // The response goes to parseCount, whose Integer result is returned.
        return parseCount(jsonString);
    }

    protected Integer parseCount(String jsonString) throws AMapException {
        return 0;
    }

    @Override
    public String getUrl() {
        return ServiceHostConfig.getServiceHost() + "/nearby/data/delete";
    }
}
