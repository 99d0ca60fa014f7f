/*
 * Static helpers for reminders: network and location-mode checks, time formatting and default
 * times, and a reminder notification with click and close actions. They also build an agreement
 * dialog whose checkbox persists in shared preferences, launch an external navigator and decide
 * whether geofence reminders are enabled. Further helpers take a short wake lock and copy date
 * fields between a Bundle and AdjustTimeUtils. notifyRemind stores the note's folder id in the
 * static foldID before createClickEventIntent reads it, so that order matters. Intent actions and
 * extra keys are fixed strings that the receiving components must match.
 */
package com.example.android.notepad.reminder;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.Utils;
import com.huawei.android.os.SystemPropertiesEx;

public class RemindUtils {

    public static final String ACTION_LOCATION_SETUP = "android.notePad.intent.action.LocationSetupActivity";
    public static final String ACTION_TIME_SETUP = "android.notePad.intent.action.TimeSetupActivity";
    public static final String ACTION_REMINDER_SETUP = "android.notePad.intent.action.ReminderSetupActivity";

    // general tag for reminder
    public static final String SYNC_DELETE_DIALOG_ID = "delete_dialog_id";
    /**
     * Broadcast action for the notification's close button; the note id travels under
     * SYNC_DELETE_DIALOG_ID.
     */
    public static final String ACTIN_NOTIFICATION_DELETE = "android.notePad.intent.action.DeteDialog";
    public static final String ACTION_NOTIFICATIN_DISPLAY = "android.notePad.intent.action.ReminderActivity";
    public static final String REMINDER_KEY_LAT = "lat";
    public static final String REMINDER_KEY_LON = "lon";
    public static final String REMINDER_KEY_ROUTE_MODE = "route_mode";
    public static final String REMINDER_KEY_ROUTE_TYPE = "route_type";
    public static final String REMINDER_KEY_END_WORKTIME = "end_work_time";
    public static final String REMINDER_KEY_REQUEST_TYPE = "request_type";
    public static final int REMINDER_VAULE_ADD = 0;
    public static final int REMINDER_VAULE_UPDATE = 1;
    public static final String NOTES_TITLE = "title";
    public static final String REMIND_CONTENT = "content";
    public static final String INTELLIGENT = "intelligent";
    public static final int INTELLIGENT_OUT = 3;

    /**
     * Reminder type codes; notifyRemind passes one as the look_at_type extra, and USER_AGREEMENT
     * selects the dialog content in showAgreeMent.
     */
    public static final int TIME_REMIND = 1;
    public static final int PLACE_REMIND = 2;
    public static final int NOTE_REMIND = 5;
    public static final int USER_AGREEMENT = 12;
    public static final int TURN_ON_REMIND = 13;
    private static final String CASERVICE_PACKAGE_NAME = "com.huawei.ca";
    private static final String TAG = "RemindUtils";
    /**
     * Shared across all calls. It holds the folder id of the last non-null note given to
     * notifyRemind; a null note leaves the previous value in place.
     */
    private static long foldID = 0;

    /**
     * Returns null when Typeface.create throws a RuntimeException, so callers must accept null.
     */
    public static Typeface setDefaultTypefaceType() {
        Typeface newTypeface = null;
        try {
            newTypeface = Typeface.create("chnfzxh", Typeface.NORMAL);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return newTypeface;
    }

    /**
     * False for a null context or when there is no active network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Reads the secure location-mode setting, defaulting to off; any mode other than off counts as
     * on.
     */
    public static boolean isOrientateServiceOn(Context context) {
        boolean isServiceOn = false;
        if (android.provider.Settings.Secure.getInt(context.getContentResolver(),
                android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF) {
            isServiceOn = true;
        } else {
            isServiceOn = false;
        }
        return isServiceOn;
    }

    /**
     * Keeps only hours within a day and minutes within an hour, dropping days and seconds. For
     * 90061000 ms: mod 86400000 gives 3661000, so 1 hour; mod 3600000 gives 61000, so 1 minute.
     */
    public static String formatTime(Context context, long time) {
        long hours = ((time % 86400000L) / 3600000L);
        long minutes = ((time % 3600000L) / 60000L);
        String timeString = String.format(context.getResources().getString(R.string.formate_time),
                context.getResources().getQuantityString(R.plurals.hour_view, (int) hours, (int) hours),
                context.getResources().getQuantityString(R.plurals.minute_view, (int) minutes, (int) minutes));
        return timeString;
    }

    /**
     * The notification id is the note id cast to int, or 0 for a null note, so a new reminder for
     * the same note replaces the earlier one. The close action is added only when the delete
     * PendingIntent is non-null, and tapping the notification dismisses it.
     */
    public static void notifyRemind(Context context, String title,
                                    String remindContent, Noteable note, int type) throws ActivityNotFoundException {
        Resources res = context.getResources();
        long id = 0;
        if (note != null) {
            id = note.getId();
            foldID = note.getFoldId();
        }
        PendingIntent eventIntent = createClickEventIntent(context, note, remindContent, type);
        PendingIntent deleteEventIntent = deleteEventIntent(context, id);
        Notification.Builder notifyRemind = new Notification.Builder(context);
        notifyRemind.setContentTitle(title);
        notifyRemind.setContentText(remindContent);
        notifyRemind.setContentIntent(eventIntent);
        notifyRemind.setDefaults(17);
        if (deleteEventIntent != null) {
            notifyRemind.addAction(R.drawable.ic_notepad_notification_gray,
                    res.getString(R.string.close_remind), deleteEventIntent);
        }
        notifyRemind.setSmallIcon(R.drawable.ic_notepad_notification);
        notifyRemind.setAutoCancel(true);
        NotificationManager notificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.notify((int) id, notifyRemind.build());

    }

    private static PendingIntent createClickEventIntent(Context context, Noteable note, String remindContent, int type) {
        // The note is parceled inside a nested Bundle under "notedata". foldId comes from the
        // static field that notifyRemind set just before, and the intent is limited to this app's
        // package.
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        intent.putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        intent.putExtra("look_at_type", type);
        intent.putExtra("recommend_info", remindContent);
        intent.putExtra("foldId", foldID);
        intent.setPackage(context.getPackageName());
        // The request code is the note id, so each note gets its own click PendingIntent.
        return PendingIntent.getActivity(context, note != null ? (int) note.getId() : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast confined to this package. Using the id as the request code gives each note its own
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private static PendingIntent deleteEventIntent(Context context, long id) {
        Intent intent = new Intent(RemindUtils.ACTIN_NOTIFICATION_DELETE);
        intent.putExtra(RemindUtils.SYNC_DELETE_DIALOG_ID, id);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only USER_AGREEMENT fills in the title, text, checkbox listener and view; any other value
     * returns an empty builder. The caller adds buttons and shows the dialog.
     */
    public static AlertDialog.Builder showAgreeMent(final Context context, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.agreement_notes, null);
        TextView contentOne = (TextView) view.findViewById(R.id.note_one);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        CompoundButton.OnCheckedChangeListener AgreeMentCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean check) {
                // Each toggle is written at once, so the stored flag always matches the last
                // checkbox state.
                saveAgreeMentNotes(context, check);
            }

        };
        switch (which) {
            case USER_AGREEMENT:
                builder.setTitle(R.string.user_agreement);
                contentOne.setText(R.string.gps_contract);
                checkBox.setOnCheckedChangeListener(AgreeMentCheckedChangeListener);
                builder.setView(view);
                break;

            default:
                break;
        }
        return builder;
    }

    /**
     * Returns the flag saved by saveAgreeMentNotes, or false if it was never saved.
     */
    public static boolean isShowUserNotes(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("argeement",
                Context.MODE_PRIVATE);
        boolean isShow = preferences.getBoolean("flag", false);
        return isShow;
    }

    public static void saveAgreeMentNotes(final Context context, boolean remindNext) {
        SharedPreferences preferences = context.getSharedPreferences("argeement",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("flag", remindNext);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    /**
     * Rounds up to the next half-hour mark: 10:12 becomes 10:30 and 10:45 becomes 11:00. At 23:40
     * the hour becomes 24, which normalize rolls into 00:00 of the next day. Seconds are left as
     * they were.
     */
    public static long giveDefaultTime() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        if (time.minute >= 30) {
            time.hour++;
            time.minute = 0;
        } else {
            time.minute = 30;
        }
        time.normalize(true);
        return time.toMillis(false);
    }

    /**
     * True only when the navigator package is installed and enabled; a missing package is logged
     * and yields false.
     */
    public static boolean isGaodeApkExits(Context context) {
        PackageManager manager = context.getPackageManager();
        boolean result = false;
        try {
            ApplicationInfo info = manager.getApplicationInfo("com.autonavi.xmgd.navigator", 1);
            if (info != null) {
                result = info.enabled;
            } else {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The URI lists longitude before latitude. Returns true only when startActivity does not throw
     * ActivityNotFoundException.
     */
    public static boolean beginNagivation(Context context, double lat, double lon) {
        boolean result = false;
        Intent intent = new Intent("com.autonavi.xmgd.action.NAVIGATOR");
        intent.setPackage("com.autonavi.xmgd.navigator");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String uriString = "GEONAVI:" + lon + "," + lat;
        Log.i(TAG, "begin navigation with data");
        intent.setData(Uri.parse(uriString));
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
        }
        return result;
    }

    /**
     * Enabled when the service package is installed, the build locale is mainland and hardware
     * geofencing is supported. Otherwise the geo_reminder_force_enable resource decides.
     */
    public static boolean isGeoReminderEnable(Context context) {
        if (context == null) {
            return false;
        }
        Resources res = context.getResources();
        return (Utils.isAppExist(context, CASERVICE_PACKAGE_NAME)
                && isMainlandBuildVersion() && isGeoFenceLowBattery(context))
                ? true : res.getBoolean(R.bool.geo_reminder_force_enable);
    }

    private static boolean isGeoFenceLowBattery(Context context) {
        return GeofenceInterfaceCompat.isHardWareGeofenceSupport(context);
    }

    /**
     * Both properties are read only when the vendor properties class exists; otherwise they stay
     * empty and the result is false. True only for language "zh" with region "CN", ignoring case.
     */
    public static boolean isMainlandBuildVersion() {
        String country = "";
        if (Utils.isClassExist("com.huawei.android.os.SystemPropertiesEx")) {
            country = SystemPropertiesEx.get("ro.product.locale.language", "");
        }
        String regon = "";
        if (Utils.isClassExist("com.huawei.android.os.SystemPropertiesEx")) {
            regon = SystemPropertiesEx.get("ro.product.locale.region", "");
        }

        Log.i(TAG, "got current country and region : " + country + '_' + regon);
        return "zh".equalsIgnoreCase(country) ? "CN".equalsIgnoreCase(regon) : false;
    }

    private static PowerManager.WakeLock createPartialWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    /**
     * The lock is not reference-counted and times out after 3000 ms, so repeated calls do not
     * stack and no release call is needed.
     */
    public static void acquireWakeLock(Context context) {
        if (context != null) {
            PowerManager.WakeLock wakeLock = createPartialWakeLock(context.getApplicationContext());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(3000);
        }
    }

    /**
     * Copies date fields from the "date_data" Bundle; any missing key reads as 0 through getInt.
     * The keys mirror those written by putTimeToCalendar.
     */
    public static void setBackTimeFromCalendar(Intent data, AdjustTimeUtils atu) {
        if (data != null && atu != null) {
            Bundle bundle = data.getBundleExtra("date_data");
            if (bundle == null) {
                return;
            }
            atu.setYear(bundle.getInt("year"));
            atu.setMonth(bundle.getInt("month"));
            atu.setMonthDay(bundle.getInt("day"));
            atu.setHour(bundle.getInt("hours"));
            atu.setMinute(bundle.getInt("minutes"));
        } else {
            Log.i(TAG, "data is null or atu is null");
        }
    }

    /**
     * Writes the same five keys that setBackTimeFromCalendar reads, so a date can round-trip
     * through a Bundle.
     */
    public static void putTimeToCalendar(Bundle bundle, AdjustTimeUtils atu) {
        if (bundle != null && atu != null) {
            bundle.putInt("year", atu.getYear());
            bundle.putInt("month", atu.getMonth());
            bundle.putInt("day", atu.getMonthDay());
            bundle.putInt("hours", atu.getHour());
            bundle.putInt("minutes", atu.getMinute());
        } else {
            Log.i(TAG, "bundle is null or atu is null");
        }
    }
}
