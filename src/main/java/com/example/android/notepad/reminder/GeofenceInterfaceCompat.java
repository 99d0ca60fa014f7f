package com.example.android.notepad.reminder;

import android.content.Context;
import android.provider.Settings;

/**
 * Compat class with geofence hardware.
 */
public class GeofenceInterfaceCompat {

    private static final String TAG = "GeofenceInterface";

    /**
     * System setting telling whether hardware geofence is supported.
     */
    private static final String IS_SUPPORT_HARDWARE_GEOFENCE =
            "is_support_hardware_geofence";

    private static final int SUPPORT_HARDWARE_GEOFENCE = 1;

    private static final int UNSUPPORT_HARDWARE_GEOFENCE = 0;

    /**
     * Reads the hardware geofence support flag from system settings.
     *
     * @param context the context to get the hardware geofence information.
     * @return true if support hardware geofence; otherwise, return false.
     */
    public static boolean isHardWareGeofenceSupport(Context context) {
        // A null context reports no hardware support.
        if (null == context) {
            return false;
        }

        // A missing setting counts as unsupported; only the exact value 1 means supported.
        return Settings.System.getInt(context.
                getContentResolver(), IS_SUPPORT_HARDWARE_GEOFENCE, UNSUPPORT_HARDWARE_GEOFENCE)
                == SUPPORT_HARDWARE_GEOFENCE;
    }

}
