/*
 * Reads the device's Android ID from secure settings and labels it with a type string, which is
 * empty when no id is present.
 */
package com.huawei.hwid.core.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceInfoUtils {
    private static final String DEVICE_TYPE_ANDROID_ID = "androidId";

    private DeviceInfoUtils() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The kind of id getDeviceId gives; empty when there is none.
     */
    public static String getDeviceType(Context context, String deviceId) {
        // TextUtils.isEmpty treats both null and a zero-length id as "no id".
        return TextUtils.isEmpty(deviceId) ? "" : DEVICE_TYPE_ANDROID_ID;
    }
}
