/*
 * Wraps android.util.Log so every message goes out under the tag "CloudSyncSdk." plus the caller's
 * tag. Calls with a null tag are dropped. Each level method checks isLoggable first, and
 * isLoggable always returns true, so the only filtering is done by the platform. The level
 * constants have the same values as android.util.Log's priorities.
 */
package com.huawei.android.hicloud.sync.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    public static final int ASSERT = 7;

    /**
     * Joined to the caller's tag with a dot, so tag "Sync" is logged as "CloudSyncSdk.Sync".
     */
    public static final String TAG_PREFIX = "CloudSyncSdk";

    /**
     * Ignores both arguments and returns true, so every call with a non-null tag reaches Log.
     */
    public static boolean isLoggable(final String tag, final int level) {
        return true;
    }

    public static void i(final String tag, final String msg) {
        // Returning early avoids writing under "CloudSyncSdk.null", which string concatenation
        // would produce for a null tag.
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, INFO)) {
            Log.i(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, DEBUG)) {
            Log.d(TAG_PREFIX + "." + tag, msg);
        }
    }

    /**
     * Passes the throwable on to Log, which appends its stack trace to the message.
     */
    public static void d(final String tag, final String msg, final Throwable tr) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, DEBUG)) {
            Log.d(TAG_PREFIX + "." + tag, msg, tr);
        }
    }

    public static void v(final String tag, final String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, VERBOSE)) {
            Log.v(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void w(final String tag, final String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, WARN)) {
            Log.w(TAG_PREFIX + "." + tag, msg);
        }
    }

    public static void w(final String tag, final String msg, final Throwable tr) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, WARN)) {
            Log.w(TAG_PREFIX + "." + tag, msg, tr);
        }
    }

    public static void e(final String tag, final String msg) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, ERROR)) {
            Log.e(TAG_PREFIX + "." + tag, msg);
        }
    }

    /**
     * Same null-tag rule as the other overloads; a null tag drops the message and the throwable.
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        if (null == tag) {
            return;
        }
        if (isLoggable(tag, ERROR)) {
            Log.e(TAG_PREFIX + "." + tag, msg, tr);
        }
    }
}
