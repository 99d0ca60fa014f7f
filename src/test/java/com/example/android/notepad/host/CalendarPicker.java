package com.example.android.notepad.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/**
 * Stand-in for the calendar app's time picker (huawei.intent.action.AdvancedDatePickerActivity)
 * under the host: the user's pick of a time comes back to the caller as the picker's result, code
 * 1204 with the "date_data" bundle (year, month from 0, day, hours, minutes).
 */
public final class CalendarPicker {
    public static final String ACTION = "huawei.intent.action.AdvancedDatePickerActivity";
    public static final int RESULT_PICKED = 1204;

    private CalendarPicker() {
    }

    /** Answers the picker the caller started last with the given time. */
    public static void pick(Activity caller, long millis) {
        // getNextStartedActivityForResult removes the entry it returns, so each started picker can
        // be answered once. A second pick with no new start throws.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || !ACTION.equals(started.intent.getAction())) {
            throw new IllegalStateException("the time picker was not started");
        }
        // Calendar.getInstance uses the default time zone, so the fields are local wall-clock
        // time. Seconds and milliseconds of millis are dropped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        Bundle date = new Bundle();
        date.putInt("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, as the bundle's month does, so January goes out as 0.
        date.putInt("month", calendar.get(Calendar.MONTH));
        date.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.putInt("hours", calendar.get(Calendar.HOUR_OF_DAY));
        date.putInt("minutes", calendar.get(Calendar.MINUTE));
        date.putBoolean("is_lunar_time", false);
        shadowOf(caller).receiveResult(started.intent, RESULT_PICKED,
                new Intent().putExtra("date_data", date));
    }
}
