/*
 * Stand-in for the vendor OS framework's com.huawei.android.content.IntentExEx: the vendor intent
 * flags are kept as an int extra, OR-ed together.
 */
package com.huawei.android.content;

import android.content.Intent;

public class IntentExEx {
    public static final String EXTRA_HW_FLAGS = "com.huawei.android.content.extra.HW_FLAGS";

    public static void addHwFlags(Intent intent, int flags) {
        intent.putExtra(EXTRA_HW_FLAGS, intent.getIntExtra(EXTRA_HW_FLAGS, 0) | flags);
    }
}
