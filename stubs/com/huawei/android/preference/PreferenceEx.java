/*
 * Stand-in for the vendor OS framework's com.huawei.android.preference.PreferenceEx, which gives
 * a preference's row a view id. Plain stand-in: the id is kept in the preference's extras.
 */
package com.huawei.android.preference;

import android.preference.Preference;

public class PreferenceEx {
    public static final String EXTRA_PREFERENCE_ID = "com.huawei.android.preference.id";

    public static void setPreferenceId(Preference preference, int id) {
        preference.getExtras().putInt(EXTRA_PREFERENCE_ID, id);
    }
}
