/*
 * Sends info messages straight to the Android log under the given tag.
 */
package com.huawei.hwid.core.utils.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
