/*
 * Lets the user pick a date and time for a reminder and hands the result back to the caller as a
 * Reminder extra. init reads the incoming "current_reminder", uses RemindUtils.giveDefaultTime
 * when its start is not in the future, and seeds both pickers and mtempCalendar from that time.
 * Every picker change goes through setDateDisplay. It writes the chosen moment into mtempCalendar,
 * moves a past choice forward to one minute from now, and refreshes the text. mtempCalendar is the
 * state shared by the two listeners and onClick, which reads it to build the saved reminder.
 */
package com.example.android.notepad.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.huawei.android.app.ActionBarEx;

import java.util.Calendar;

public class TimeSetupActivity extends Activity implements
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, View.OnClickListener {

    private static final String TAG = "TimeSetupActivity";


    /**
     * One minute in milliseconds (60 * 1000 = 60000). setDateDisplay moves a past choice to now
     * plus this amount.
     */
    private static final long DELAY_MIN_MINUTE = 60 * 1000;

    /**
     * Start time taken from the incoming reminder. It is 0 when there is none, and it is replaced
     * by a default when it is not in the future.
     */
    private long mInitTime = 0;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mDateDisplay;
    private ActionBar mActionBar;

    /**
     * The moment currently chosen. Each listener takes the part it is not given (time or date)
     * from here, and onClick saves its millis as the reminder start.
     */
    private Calendar mtempCalendar = Calendar.getInstance();
    private Time mTime;
    /**
     * Cleared while setDateDisplay moves the pickers itself, so the onTimeChanged calls this
     * triggers do not run setDateDisplay again.
     */
    private boolean mTimeChangeListenerEnable = true;

    /**
     * Latest Julian day the date picker accepts. calculateMaxDate converts it into the picker's
     * maximum in millis.
     */
    public static final int MAX_JULIANDAY = 2465424;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When RemindUtils.isGeoReminderEnable returns false, the activity closes before any
        // layout is set, so init never runs.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            finish();
            return;
        }
        setContentView(R.layout.time_set);

        mActionBar = getActionBar();
        // Both action bar icons get this activity as their listener, so their taps arrive in
        // onClick.
        ActionBarEx.setStartIcon(mActionBar, true, null, this);
        ActionBarEx.setEndIcon(mActionBar, true, null, this);
        init();
        tips();
    }

    private void init() {
        mDatePicker = (DatePicker) this.findViewById(R.id.date_selet);
        mTimePicker = (TimePicker) this.findViewById(R.id.timeSelet);
        mDateDisplay = (TextView) this.findViewById(R.id.date_display);

        final Reminder current = this.getIntent().getParcelableExtra("current_reminder");
        // A missing extra counts as type 1. Type 1 shows one title and every other type shows the
        // second one.
        int type = current != null ? current.type : 1;
        if (type == 1) {
            mActionBar.setTitle(getResources().getString(R.string.title_time_remidner));
        } else {
            mActionBar.setTitle(getResources().getString(R.string.title_time_remidner_smart));
        }

        mInitTime = current != null ? current.startTime : 0;

        mTime = new Time();
        // A missing reminder gives 0, so it lands here too. Any start at or before now is replaced
        // by the default time.
        if (mInitTime <= System.currentTimeMillis()) {
            mInitTime = RemindUtils.giveDefaultTime();
        }
        mTime.set(mInitTime);

        mtempCalendar.setTimeInMillis(mInitTime);

        // init also registers this activity as the date listener, so later date changes reach
        // onDateChanged.
        mDatePicker.init(mTime.year, mTime.month, mTime.monthDay, this);
        mDatePicker.setMinDate(setCurrentMinDate());
        mDatePicker.setMaxDate(calculateMaxDate());

        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        mTimePicker.setCurrentHour(mTime.hour);
        mTimePicker.setCurrentMinute(mTime.minute);
        mTimePicker.setOnTimeChangedListener(this);

        // The first display goes through setDateDisplay, so the past-time check applies even to
        // the initial value.
        setDateDisplay(mTime.year, mTime.month, mTime.monthDay, mTime.hour, mTime.minute);
    }

    private void tips() {
        Toast.makeText(this, R.string.notpad_time_setting_reminder, Toast.LENGTH_SHORT).show();
    }

    private long calculateMaxDate() {
        Time temp = new Time();
        temp.setJulianDay(MAX_JULIANDAY);
        // normalize(true) and toMillis(true) ignore daylight saving, turning the Julian day into
        // millis for setMaxDate.
        temp.normalize(true);
        return temp.toMillis(true);
    }

    private long setCurrentMinDate() {
        Time time = new Time();
        time.setToNow();
        // Returns today's date with hour and minute set to 0, so the picker still allows today
        // while blocking earlier days.
        time.minute = 0;
        time.hour = 0;
        return time.toMillis(false);
    }

    private void setDateDisplay(int mYear, int mMonth, int mDay, int mHour, int mMinutes) {

        // Seconds are forced to 0, so the saved start falls on a whole minute.
        mtempCalendar.set(mYear, mMonth, mDay, mHour, mMinutes, 0);

        long hourslater = mtempCalendar.getTimeInMillis();
        // Example: the time is now 10:00:30 and the user picks 09:59 today. The pickers jump to
        // 10:01 of now plus one minute, and the calendar becomes 10:01:00.
        if (hourslater <= System.currentTimeMillis()) {
            // Setting the time picker below fires onTimeChanged. The flag makes those calls return
            // early.
            mTimeChangeListenerEnable = false;
            Time time = new Time();
            time.set(System.currentTimeMillis() + DELAY_MIN_MINUTE);
            mDatePicker.init(time.year, time.month, time.monthDay, this);
            mTimePicker.setCurrentHour(time.hour);
            mTimePicker.setCurrentMinute(time.minute);
            mtempCalendar.set(time.year, time.month, time.monthDay, time.hour, time.minute, 0);
            mTimeChangeListenerEnable = true;
        }

        // Includes the 24-hour flag only when the device uses 24-hour format. Otherwise the flag
        // is replaced by one without it.
        int flag = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
        if (!DateFormat.is24HourFormat(this)) {
            flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_TIME;
        }

        String tempdate = NotePadDateUtils.formatDateTime(this,
                mtempCalendar.getTimeInMillis(), flag);
        if (mDateDisplay != null) {
            mDateDisplay.setText(tempdate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {

        // Keeps the hour and minute already chosen and combines them with the new date.
        final int mHour = mtempCalendar.get(Calendar.HOUR_OF_DAY);
        final int mMinute = mtempCalendar.get(Calendar.MINUTE);
        setDateDisplay(year, monthOfYear, dayOfMonth, mHour, mMinute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Skips calls caused by setDateDisplay moving the picker itself.
        if (!mTimeChangeListenerEnable) {
            return;
        }

        Log.i(TAG, "onTimechange H:" + hourOfDay + " M:" + minute);
        // Keeps the date already chosen and combines it with the new hour and minute.
        final int year = mtempCalendar.get(Calendar.YEAR);
        final int month = mtempCalendar.get(Calendar.MONTH);
        final int day = mtempCalendar.get(Calendar.DAY_OF_MONTH);
        setDateDisplay(year, month, day, hourOfDay, minute);
    }

    @Override
    public void onClick(View v) {
        final Resources res = getResources();
        // Icon view ids are looked up by name in the "android" package. "icon2" is handled as save
        // and "icon1" as cancel.
        final int savesId = res.getIdentifier("icon2", "id", "android");
        final int cancelId = res.getIdentifier("icon1", "id", "android");

        int id = v.getId();
        if (id == savesId) {
            NotePadReporter.reportSave(this);
            Intent mIntent = new Intent();
            mIntent.setPackage(getPackageName());
            Reminder newReminder = new Reminder();
            Reminder current = getIntent().getParcelableExtra("current_reminder");
            // Type is copied from the incoming reminder, with 1 as the default, so the result
            // keeps the caller's type.
            int type = current != null ? current.type : 1;
            newReminder.type = type;
            newReminder.startTime = mtempCalendar.getTimeInMillis();
            newReminder.isUpdated = true;

            // In mode 2 the reminder is saved here through NoteManager.tryDoSave, using the last
            // saved reminder passed in.
            if (getIntent().getIntExtra("mode", 0) == 2) {
                Reminder lastSavedReminder = getIntent().getParcelableExtra(
                        "last_saved_reminder");
                final int err = NoteManager.tryDoSave(
                        TimeSetupActivity.this, null, lastSavedReminder, newReminder, true);
                // A non-zero result returns before setResult and finish, so the screen stays open.
                if (err != 0) {
                    return;
                }
                mIntent.putExtra("last_saved_reminder", newReminder);
            }

            mIntent.putExtra("current_reminder", newReminder);
            setResult(RESULT_OK, mIntent);

            if (type == 1) {
                NotePadReporter.reportTimeReminderSetTime(this);
            }
        }

        if (id == cancelId) {
            NotePadReporter.reportCancel(this);
        }
        // Reached after save, after cancel, and for any other click. The save path ends here too
        // unless tryDoSave failed.
        finish();
    }
}
