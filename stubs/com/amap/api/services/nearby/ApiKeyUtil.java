package com.amap.api.services.nearby;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the AMap SDK's key lookup: the application's "com.amap.api.v2.apikey" meta-data,
 * or "" when the app declares none.
 */
final class ApiKeyUtil {
    private ApiKeyUtil() {
    }

    static String getKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString("com.amap.api.v2.apikey");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
