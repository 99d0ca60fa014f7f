/*
 * Keeps one-shot flags in private SharedPreferences: a general first-run flag and one first-time
 * flag for each permission request code, both in the common file. Each flag reads as true until
 * its update method writes false, so callers check the flag first and update it after acting. Two
 * more getters expose separate preference files by name.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String COMMON = "common";
    private static final String PREFERENCE_NAME_FIRST_KEY = "first_time";
    private static final String PREFERENCE_NAME_REMINDER_EXPIRED = "reminder_expired";
    private static final String PREFERENCE_NAME_LOCATION_INFO = "lo_info";

    /**获取保存数据的SharedPreferences*/
    public static SharedPreferences getCommonSettingsPreferences(Context context) {
        return context.getSharedPreferences(COMMON, Context.MODE_PRIVATE);
    }

    /**获取保存数据的SharedPreferences*/
    public static SharedPreferences getReminderExpiredStatusPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME_REMINDER_EXPIRED, Context.MODE_PRIVATE);
    }

    /**获取保存数据的SharedPreferences*/
    public static SharedPreferences getLocationInfoPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME_LOCATION_INFO, Context.MODE_PRIVATE);
    }

    public static boolean isFirstTime(Context context) {
        SharedPreferences preference = getCommonSettingsPreferences(context);
        // Defaults to true when the key has never been written, so a fresh install or cleared app
        // data counts as the first time.
        return preference.getBoolean(PREFERENCE_NAME_FIRST_KEY, true);
    }

    public static void updateFirst(Context context) {
        SharedPreferences preference = getCommonSettingsPreferences(context);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later isFirstTime in the same process already sees false.
        preference.edit().putBoolean(PREFERENCE_NAME_FIRST_KEY, false).apply();
    }

    /**是否首次显示权限提示的key前缀*/
    private static final String PREFERENCE_NAME_FIRST_SHOW_PERMISSION = "first_show_permission_";

    public static boolean isFirstShowPermission(Context context, int requestCode) {
        SharedPreferences preference = getCommonSettingsPreferences(context);
        // The key is the prefix followed by the decimal request code, so 5 reads
        // first_show_permission_5 and each code keeps its own flag.
        return preference.getBoolean(PREFERENCE_NAME_FIRST_SHOW_PERMISSION + requestCode, true);
    }

    /**
     * @param requestCode 标识权限请求的代码
     */
    public static void updateFirstShowPermission(Context context, int requestCode) {
        SharedPreferences preference = getCommonSettingsPreferences(context);
        preference.edit().putBoolean(PREFERENCE_NAME_FIRST_SHOW_PERMISSION + requestCode, false).apply();
    }
}
