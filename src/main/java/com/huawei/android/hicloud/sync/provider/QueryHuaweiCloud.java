package com.huawei.android.hicloud.sync.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.hicloud.sync.util.LogUtil;

/**
 * Reads the sync switches that the cloud-sync service app holds, through its provider.
 */
public class QueryHuaweiCloud {
    private static final String TAG = "QueryHuaweiCloud";

    /**
     * The service app's provider; call(METHOD_QUERY_SWITCH, syncType) answers the switch of that
     * sync type under the key syncType.
     */
    public static final Uri SWITCH_URI = Uri.parse("content://com.huawei.android.hicloud.sync.provider");

    public static final String METHOD_QUERY_SWITCH = "query_switch";

    private QueryHuaweiCloud() {
    }

    /**
     * False when the service app is missing or does not answer.
     */
    public static boolean isSyncSwitchOn(String syncType, Context context) {
        try {
            // ContentResolver.call throws IllegalArgumentException when no provider holds this
            // authority, e.g. when the service app is not installed.
            Bundle result = context.getContentResolver().call(SWITCH_URI, METHOD_QUERY_SWITCH, syncType, null);
            // A null bundle and a missing key both read as off.
            return result != null && result.getBoolean(syncType, false);
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, "sync service app not available: " + e.getMessage());
            return false;
        }
    }
}
