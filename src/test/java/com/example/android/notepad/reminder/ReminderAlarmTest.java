/*
 * Follows a fired reminder to its note. Each test stores a Reminder through GeoAlarmContract
 * together with a NoteData linked by the reminder's uuid. It then triggers the reminder by a
 * scheduled alarm, a change of device location or a direct broadcast, and calls shown() to run the
 * delayed work and build the ReminderActivity that was asked for. The checks cover the dialog
 * text, the notifications and their content intents, the editor intent, and how the dialog or the
 * cover window closes. setUp loads the data key before anything encrypted is stored. Within each
 * test, triggering must come before shown(), since shown() expects a recorded activity start.
 */
package com.example.android.notepad.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.example.android.notepad.R;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The alarm service's trigger reaches GeoReciever, which shows the reminder of the note.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.registerStandIns(context);
        // The data key the app's start loads.
        EncryptUtil.getSecretKeyFromFile(context);
    }

    /**
     * Stores the reminder before the note, and fails at once if addReminder returns false. The
     * note is linked by the reminder's uuid and flagged as needing a reminder. The returned
     * Noteable carries the id that the notification and editor checks compare with.
     */
    private Noteable storeWithNote(Reminder reminder, String title) {
        assertTrue(GeoAlarmContract.addReminder(context, reminder));
        NoteData note = new NoteData();
        note.setTitle(title);
        note.setContent(title);
        note.setRelatedReminder(reminder.uuid);
        note.setNeedRminder(true);
        return new NotesDataHelper(context).insertNote(note);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the receiver's delayed work run and starts the activity it asks for. */
    private ReminderActivity shown() {
        // First runs what is queued now, then advances the main looper's clock 2 seconds for
        // posted delays, then drains the looper of any live HandlerThread named remind_dialog.
        // Without all three, the activity start might not be recorded yet. A missing start ends in
        // a NullPointerException, and a start of any other activity fails the assert.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "remind_dialog".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), started.getComponent().getClassName());
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class, started).setup().get();
        idle();
        return activity;
    }

    private static String dialogText() {
        // Reads the note's text from the view note_one in the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note_one)).getText().toString();
    }

    @Test
    public void dueTimeAlarmShowsTheDialogAndLookAtOpensTheNote() {
        Reminder reminder = new Reminder();
        reminder.type = Reminder.REMINDER_TYPE_TIME;
        // A minute ahead, so the reminder is still in the future when stored, and its alarm is
        // scheduled for exactly this time.
        reminder.startTime = System.currentTimeMillis() + 60 * 1000;
        Noteable note = storeWithNote(reminder, "Buy milk");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(reminder.startTime, alarm.getTriggerAtMs());
        // fireAlarm sends the alarm's PendingIntent, so the broadcast reaches the receiver as a
        // real alarm would.
        alarms.fireAlarm(alarm);
        ReminderActivity activity = shown();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Buy milk", dialogText());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // After being shown, the stored time reminder counts as expired.
        assertTrue(Reminder.isExpired(context, GeoAlarmContract.queryReminderByUUID(context, reminder.uuid)));

        // The positive button opens the note. The editor intent carries it in a bundle under
        // notedata, the activity finishes, and the notification is cancelled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.huawei.intent.action.note.edit", editor.getAction());
        Noteable opened = editor.getBundleExtra("bundle").getParcelable("notedata");
        assertEquals(note.getId(), opened.getId());
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void eachOfTwoShowingTimeRemindersOpensItsOwnNote() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Noteable[] notes = new Noteable[2];
        for (int i = 0; i < notes.length; i++) {
            Reminder reminder = new Reminder();
            reminder.type = Reminder.REMINDER_TYPE_TIME;
            // Start times one and two minutes ahead give two separate alarms. Calling shown()
            // after each fire takes one recorded activity start at a time.
            reminder.startTime = System.currentTimeMillis() + (i + 1) * 60 * 1000;
            notes[i] = storeWithNote(reminder, "Note " + i);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
            shown();
        }

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Noteable note : notes) {
            // Each notification is looked up by its note's id cast to int. This shows that two
            // reminders showing together keep separate notifications, each with a content intent
            // that opens its own note.
            Intent open = shadowOf(shadowOf(notifications).getNotification((int) note.getId()).contentIntent)
                    .getSavedIntent();
            Noteable opened = open.getBundleExtra("bundle").getParcelable("notedata");
            assertEquals(note.getId(), opened.getId());
        }
    }

    @Test
    public void placeAlarmFiresWhenTheDeviceEntersItsRadiusAndTheNotificationClosesIt() {
        // The device starts about 5 km from the place (0.0296° north, 0.0463° east), well outside
        // the 1000 m radius that placeReminder sets. Storing therefore must not show anything.
        AMapLocationClient.setDeviceLocation(31.2600, 121.5200);
        Reminder reminder = ReminderStorageTest.placeReminder(31.2304, 121.4737, "People's Square");
        Noteable note = storeWithNote(reminder, "Pick up the parcel");
        idle();
        assertNull(shadowOf(context).getNextStartedActivity());

        // This point is about 70 m from the place, inside the radius, so this location change
        // fires the reminder.
        AMapLocationClient.setDeviceLocation(31.2310, 121.4740);
        ReminderActivity activity = shown();
        assertEquals("Pick up the parcel", dialogText());

        // The delete broadcast names the note's id, and it finishes the reminder activity showing
        // that note.
        context.sendBroadcast(new Intent(RemindUtils.ACTIN_NOTIFICATION_DELETE)
                .putExtra(RemindUtils.SYNC_DELETE_DIALOG_ID, note.getId()));
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sent only to this package and keyed by the reminder's uuid, so the receiver finds the stored
     * reminder.
     */
    private void trigger(Reminder reminder, long costSeconds) {
        // The alarm service's trigger for a smart reminder carries the trip's time in seconds.
        context.sendBroadcast(new Intent(GeoAlarmContract.ACTION_REMINDER_TRIGGERED)
                .setPackage(context.getPackageName())
                .putExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_ALARMID, reminder.uuid)
                .putExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_COSTTIME_SMART, costSeconds));
    }

    @Test
    public void smartAlarmTellsWhenToLeaveAndClosingTheCoverMovesItThere() {
        Reminder reminder = ReminderStorageTest.placeReminder(31.2304, 121.4737, "People's Square");
        reminder.type = Reminder.REMINDER_TYPE_SMART;
        // Arrival is two hours ahead. The 1800 s trip time sent with the trigger is what the
        // dialog must show, formatted by RemindUtils.formatTime from 1,800,000 ms.
        reminder.startTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
        storeWithNote(reminder, "Concert");
        trigger(reminder, 1800L);
        ReminderActivity activity = shown();

        assertTrue(dialogText().contains(RemindUtils.formatTime(activity, 1800 * 1000L)));
        assertTrue(dialogText().contains("People's Square"));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.navigation_layer).getVisibility());

        // Closing the cover ends the reminder on the screen; one that fires then shows on the cover.
        context.sendBroadcast(new Intent(ReminderActivity.COVER_STATE_CHANGED_ACTION)
                .putExtra(ReminderActivity.COVER_STATE, false));
        idle();
        assertTrue(activity.isFinishing());
        // The second trigger comes after the cover closed and carries 600 s. Its text appears in a
        // window added through the window manager, found by the view that holds coverButton.
        trigger(reminder, 600L);
        ReminderActivity covered = shown();
        ShadowWindowManagerImpl windows = Shadow.extract(covered.getSystemService(Context.WINDOW_SERVICE));
        View cover = null;
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.coverButton) != null) {
                cover = view;
            }
        }
        assertTrue(((TextView) cover.findViewById(R.id.coverContent)).getText().toString()
                .contains(RemindUtils.formatTime(covered, 600 * 1000L)));
        cover.findViewById(R.id.coverButton).performClick();
        assertTrue(covered.isFinishing());
        // The cover button both finishes the activity and removes its window from the window
        // manager.
        assertFalse(windows.getViews().contains(cover));
    }
}
