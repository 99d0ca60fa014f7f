/*
 * Receives the geofence-triggered broadcast and, when geo reminders are enabled, hands the work to
 * a shared background handler thread, where it runs one second later. That task reads the reminder
 * for the broadcast's alarm id, marks it expired, and loads the note with the same id. If both
 * exist, and the note still needs a reminder when the reminder type is 1, it takes a wake lock and
 * opens ReminderActivity with the reminder, note, cost time and dialog type. createHandler must
 * run before triggerReminder, which does nothing while the handler is null.
 */
package com.example.android.notepad.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.logUtil.Log;

/**
 * GeoReciever class .
 */
public class GeoReciever extends BroadcastReceiver {

    public static final int REMIND_TYPE = 4;

    public static final String DIALOG_KEY_TYPE = "dialog_type";

    public static final String AURO_ADD_CALENDAR = "addCalendarSwitch_default";

    public static final String NOTEPAD_CONTENT = "notePad_content";

    public static final int DELAY_TIME_ONE_SECOND = 1000;

    private static final String TAG = "GeoReciever";

    /**
     * One thread for every receiver instance, started lazily by createHandler.
     */
    private static HandlerThread sHandThread =
            new HandlerThread("remind_dialog");

    private static Handler sHandler = null;

    private NotesDataHelper mNotesDataHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!RemindUtils.isGeoReminderEnable(context)) {
            return;
        }
        if (null != intent) {
            String action = intent.getAction();
            Log.d(TAG, "GeoReciever action = " + action);
            createHandler();
            if (GeoAlarmContract.ACTION_REMINDER_TRIGGERED.equals(action)) {
                triggerReminder(context, intent, REMIND_TYPE);
            }
        }
    }

    /**
     * Synchronized so concurrent broadcasts cannot start the thread twice, which Thread.start
     * would reject; getLooper waits for a started thread's looper, so the handler is made on the
     * first call.
     */
    private static synchronized void createHandler() {
        if (!sHandThread.isAlive()) {
            sHandThread.start();
        }
        if (sHandler == null && sHandThread.getLooper() != null) {
            sHandler = new Handler(sHandThread.getLooper());
        }
    }

    private void triggerReminder(final Context context, Intent intent, final int dialogType) {
        mNotesDataHelper = new NotesDataHelper(context);
        final String uuid = intent.getStringExtra(
                GeoAlarmContract.KEY_REMINDER_TRIGGERED_ALARMID);
        // The extra is in seconds and becomes milliseconds, e.g. 90 gives 90000; a missing extra
        // gives 0.
        final long costTime = intent.getLongExtra(
                GeoAlarmContract.KEY_REMINDER_TRIGGERED_COSTTIME_SMART, 0) * 1000;
        Log.e(TAG, "Got reminder with uuid:" + uuid + " costTime: " + costTime
                + " action:" + intent.getAction());
        if (sHandler == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reminder is expired as soon as it is found, even when no matching note
                // exists below.
                final Reminder reminder = GeoAlarmContract.queryReminderByUUID(context, uuid);
                if (null != reminder) {
                    Reminder.expired(context, reminder);
                }
                Noteable noteable = mNotesDataHelper.querySepecifiedNote(uuid);
                if ((null == noteable) || (null == reminder)) {
                    return;
                }
                // For type 1 reminders, a note that no longer needs reminding suppresses the wake
                // lock and dialog.
                if ((reminder.type == 1)
                        && (!noteable.isNeedReminder())) {
                    return;
                }
                RemindUtils.acquireWakeLock(context);
                displayNotifiAndDialog(appContext, reminder, noteable, costTime, dialogType);
            }
        }, DELAY_TIME_ONE_SECOND);
    }

    private void displayNotifiAndDialog(Context context, Reminder reminder, Noteable
            noteable, long costTime, int dialogType) {
        Intent intentActivity = new Intent();
        intentActivity.setClass(context, ReminderActivity.class);
        intentActivity.putExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_COSTTIME_SMART, costTime);
        intentActivity.putExtra(DIALOG_KEY_TYPE, dialogType);
        intentActivity.putExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_ALARMID, reminder);
        intentActivity.putExtra(NOTEPAD_CONTENT, noteable);
        // NEW_TASK is needed to start an activity from a non-activity context; MULTIPLE_TASK lets
        // each trigger open its own task.
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intentActivity);
    }

}
