/*
 * Reads and writes boolean account settings in one private SharedPreferences file, chiefly whether
 * network use is allowed and whether the network reminder is turned off.
 */
package com.example.android.notepad.account;

import android.content.Context;
import android.content.SharedPreferences;

public class HwIdUtils {

    public static final String KEY_ALLOW_USE_NETWORK = "allow_use_network";

    public static final String KEY_NETWORK_USE_NOT_REMINDER = "network_use_not_reminded";

    private static final String ACCOUNT_SETTINGS_PREFERENCES_NAME = "account_settings_preferences";

    /**
     * Refreshed by every isAllowUseNetwork call and by setBoolean for the allow key.
     */
    private static boolean allowUseNetwork = false;

    /**
     * Reads the stored value on every call; false when it was never set.
     */
    public static boolean isAllowUseNetwork(Context context) {
        allowUseNetwork = getAccountSettingsPreferences(context).getBoolean
                (KEY_ALLOW_USE_NETWORK, false);
        return allowUseNetwork;
    }

    private static SharedPreferences getAccountSettingsPreferences(Context context) {
        return context.getSharedPreferences(ACCOUNT_SETTINGS_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValues) {
        SharedPreferences pref = getAccountSettingsPreferences(context);
        return pref.getBoolean(key, defValues);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = getAccountSettingsPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getBoolean right after sees the new value.
        editor.apply();
        if (KEY_ALLOW_USE_NETWORK.equals(key)) {
            allowUseNetwork = value;
        }
    }

    /**
     * True only when both keys are true: allow false with not-reminded true gives false, so the
     * reminder is suppressed only while network use is allowed.
     */
    public static boolean noTipNetWork(Context context) {
        boolean allow =  getBoolean(context, HwIdUtils.KEY_ALLOW_USE_NETWORK, false);
        boolean notReminder =  getBoolean(context, HwIdUtils.KEY_NETWORK_USE_NOT_REMINDER, false);
        if((!allow )){
            notReminder = false;
        }
        return notReminder;
    }
}
