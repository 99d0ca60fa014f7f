package com.example.android.notepad.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Date and time text for notes and reminders, over DateUtils.
 */
public final class NotePadDateUtils {
    private NotePadDateUtils() {
    }

    /**
     * @param flags DateUtils.FORMAT_* flags
     */
    public static String formatDateTime(Context context, long millis, int flags) {
        // millis is epoch milliseconds; the text follows the device's locale and time zone.
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
