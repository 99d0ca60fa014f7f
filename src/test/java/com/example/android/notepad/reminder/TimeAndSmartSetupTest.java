/*
 * Covers the time-picker screen and the smart reminder screen. Each is started with a Reminder in
 * current_reminder and closed by the action bar's save icon, and the result intent returns the
 * edited Reminder. The time test checks that a past choice is moved forward and that a future
 * choice is kept to the millisecond. The smart test sets an arrival through CalendarPicker, sees a
 * past arrival refused with a toast, and takes the place from the place picker's result instead of
 * the place it started with.
 */
package com.example.android.notepad.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.android.notepad.R;
import com.example.android.notepad.host.CalendarPicker;
import com.example.android.notepad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The time reminder's pickers and the smart reminder's screen (request 1103).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeAndSmartSetupTest {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Before
    public void setUp() {
        Host.registerStandIns(RuntimeEnvironment.getApplication());
    }

    private static void save(Activity activity) {
        // Only clicks the save icon. result() checks RESULT_OK, and the smart test checks
        // finishing separately.
        activity.getActionBar().getCustomView().findViewById(android.R.id.icon2).performClick();
    }

    private static Reminder result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("current_reminder");
    }

    /**
     * Builds tomorrow's date at the given hour and minute, with seconds and milliseconds set to
     * zero so it can equal a stored start time exactly. For example, tomorrowAt(9, 30) called at
     * 22:15 gives tomorrow at 09:30:00.000.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(System.currentTimeMillis() + 24 * HOUR);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    @Test
    public void timePickersReturnTheChosenTimeAndPushAPastOneForward() {
        Reminder current = new Reminder();
        current.type = Reminder.REMINDER_TYPE_TIME;
        Intent intent = new Intent(RemindUtils.ACTION_TIME_SETUP)
                .setClass(RuntimeEnvironment.getApplication(), TimeSetupActivity.class)
                .putExtra("current_reminder", current);
        Activity activity = Robolectric.buildActivity(TimeSetupActivity.class, intent).setup().get();
        DatePicker date = (DatePicker) activity.findViewById(R.id.date_selet);
        TimePicker time = (TimePicker) activity.findViewById(R.id.timeSelet);

        Calendar today = Calendar.getInstance();
        // Midnight of today is always already past, which is what makes the pickers push the time
        // forward.
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long now = System.currentTimeMillis();
        time.setHour(0);
        time.setMinute(0);
        long after = System.currentTimeMillis();
        // Midnight today is past: the pickers move to a minute from now.
        Calendar shown = Calendar.getInstance();
        // Rebuilds the shown time from the pickers with zero seconds. It must fall after now and
        // no later than 60,000 ms past the second clock reading.
        shown.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute(), 0);
        shown.set(Calendar.MILLISECOND, 0);
        assertTrue(shown.getTimeInMillis() > now && shown.getTimeInMillis() <= after + 60 * 1000);

        Calendar pick = tomorrowAt(9, 30);
        date.updateDate(pick.get(Calendar.YEAR), pick.get(Calendar.MONTH), pick.get(Calendar.DAY_OF_MONTH));
        time.setHour(9);
        time.setMinute(30);
        save(activity);
        Reminder reminder = result(activity);
        assertEquals(Reminder.REMINDER_TYPE_TIME, reminder.type);
        // The saved start time must equal tomorrow at 09:30:00.000 exactly, so the pickers' values
        // are kept and seconds are zero.
        assertEquals(pick.getTimeInMillis(), reminder.startTime);
        assertTrue(reminder.startTime > now);
    }

    @Test
    public void smartReminderTakesTheCalendarTimeAndThePickedPlace() {
        Reminder current = new Reminder();
        current.type = Reminder.REMINDER_TYPE_SMART;
        current.latitude = 31.2304;
        current.longitude = 121.4737;
        current.formattedAddress = "People's Square";
        Intent intent = new Intent(RemindUtils.ACTION_REMINDER_SETUP)
                .setClass(RuntimeEnvironment.getApplication(), ReminderSetupActivity.class)
                .putExtra("current_reminder", current);
        Activity activity = Robolectric.buildActivity(ReminderSetupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("People's Square",
                ((TextView) activity.findViewById(R.id.target_positon)).getText().toString());

        activity.findViewById(R.id.need_time).performClick();
        // An arrival an hour in the past is refused with the time-setting toast, so need_time is
        // clicked again to pick a valid time.
        CalendarPicker.pick(activity, System.currentTimeMillis() - HOUR);
        assertEquals(activity.getString(R.string.notpad_time_setting_reminder), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.need_time).performClick();
        long arrival = tomorrowAt(18, 0).getTimeInMillis();
        CalendarPicker.pick(activity, arrival);

        activity.findViewById(R.id.selector_group).performClick();
        // The click on selector_group must start the place picker for a result.
        ShadowActivity.IntentForResult placePicker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationSetupActivity.class.getName(), placePicker.intent.getComponent().getClassName());
        Reminder place = new Reminder();
        place.latitude = 31.24;
        place.longitude = 121.49;
        place.radius = 500;
        place.formattedAddress = "The Bund";
        // The place result is delivered by hand with RESULT_OK, and the target field must then
        // show the new place.
        shadowOf(activity).receiveResult(placePicker.intent, Activity.RESULT_OK,
                new Intent().putExtra("current_reminder", place));
        assertEquals("The Bund", ((TextView) activity.findViewById(R.id.target_positon)).getText().toString());

        save(activity);
        Reminder reminder = result(activity);
        assertEquals(Reminder.REMINDER_TYPE_SMART, reminder.type);
        // The smart reminder keeps the calendar time as its start time, and takes its coordinates
        // and address from the picked place rather than the ones it started with.
        assertEquals(arrival, reminder.startTime);
        assertEquals("The Bund", reminder.formattedAddress);
        assertEquals(31.24, reminder.latitude, 1e-9);
        assertEquals(121.49, reminder.longitude, 1e-9);
        assertTrue(activity.isFinishing());
    }
}
