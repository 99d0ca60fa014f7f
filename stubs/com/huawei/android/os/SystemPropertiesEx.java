/*
 * Stand-in for the vendor OS framework's com.huawei.android.os.SystemPropertiesEx: reads system
 * properties through android.os.SystemProperties, with the caller's defaults.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

public class SystemPropertiesEx {
    /** The property's value, or "" when it is not set. */
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
