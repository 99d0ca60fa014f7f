package com.example.android.notepad.reminder;

import java.util.Calendar;

/**
 * A reminder time being picked: a Calendar in the default time zone, starting at now. Months
 * count from 0, as in Calendar.
 */
public class AdjustTimeUtils {
    /**
     * Starts at the current time in the default time zone.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    public void set(long millis) {
        mCalendar.setTimeInMillis(millis);
    }

    public void setToNow() {
        mCalendar.setTimeInMillis(getCurrentMillis());
    }

    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    /**
     * Calendar is lenient by default, so out-of-range values roll over: setMonth(12) gives January
     * of the next year.
     */
    public void setYear(int year) {
        mCalendar.set(Calendar.YEAR, year);
    }

    public int getMonth() {
        return mCalendar.get(Calendar.MONTH);
    }

    public void setMonth(int month) {
        mCalendar.set(Calendar.MONTH, month);
    }

    public int getMonthDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * E.g. day 31 in April (month 3) is read back as 1 May.
     */
    public void setMonthDay(int day) {
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public int getHour() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public void setHour(int hour) {
        // Hour of day, 0 to 23.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    /**
     * Seconds are cleared: a picked time is a whole minute.
     */
    public void setMinute(int minute) {
        mCalendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared only here; set(millis) keeps them until the minute
        // is set.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    /**
     * The single source of "now", used by setToNow.
     */
    public long getCurrentMillis() {
        return System.currentTimeMillis();
    }
}
