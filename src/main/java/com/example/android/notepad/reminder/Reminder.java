/*
 * Holds one geo-alarm reminder (time, location, or time plus address) and moves it between a
 * database cursor, ContentValues, a Parcel and copies. Rows are read by constructReminderOperation
 * through fixed column indexes and written back by constructFromReminderOperation, which encrypts
 * the address. Expiry status lives outside the object, in a SharedPreferences file keyed by uuid:
 * expired and disExpired write that status, and isExpired combines it with the clock and the
 * reminder's own times. The triggered flag, by contrast, exists only on the instance and is
 * neither persisted nor parceled.
 */
package com.example.android.notepad.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.PreferenceUtil;

/**
 * A data class stands for the GEO_ALARM item.
 *
 */
public final class Reminder implements Parcelable {

    /**
     * Tag for the log.
     */
    private static final String TAG = "Reminder";

    /**
     * Reminder type for location reminder.
     */
    public static final int REMINDER_TYPE_LOCATION = 2;

    /**
     * Reminder type for Time Reminder.
     */
    public static final int REMINDER_TYPE_TIME = 1;

    /**
     * Reminder type for smart Reminder: has both a start time and an address.
     */
    public static final int REMINDER_TYPE_SMART = 3;

    /**
     * Reminder type for Home&Office Reminder
     */
    public static final int REMINDER_TYPE_HOME_OFFICE = 4;

    /**
     * Reminder type for Tired Reminder
     */
    public static final int REMINDER_TYPE_TIRED_REMINDER = 5;

    /**
     * Reminder route type for bus.
     */
    public static final int REMINDER_ROUTE_TYPE_BUS = 1;

    /**
     * Reminder route type for driving
     */
    public static final int REMINDER_ROUTE_TYPE_DRIVE = 2;

    /**
     * Reminder route type for walking.
     */
    public static final int REMINDER_ROUTE_TYPE_WALK = 3;

    /**
     * Reminder Index for part of the latitude.
     */
    public static final int LATITUDE_POS = 0;

    /**
     * Reminder Index for part of the Longitude.
     */
    public static final int LONGITUDE_POS = 1;
    /**
     * Preference key for the time reminder expired status.
     */
    public static final String TIME_REMINDER_STATUS_FATE_KEY = "time_reminder_expierd";

    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String HOURS = "hours";
    public static final String MINUTE = "minutes";
    public static final String DATE_DATA = "date_data";
    public static final String IS_LUNAR_TIME = "is_lunar_time";

    /**
     * Cursor column indexes read by {@link #constructReminderOperation(Cursor)}.
     */
    public static final int COLUMN_INDEX_GEOALARM_UUID = 0;
    public static final int COLUMN_INDEX_ALARM_STARTTIME = 1;
    public static final int COLUMN_INDEX_GEOALARM_TYPE = 2;
    public static final int COLUMN_INDEX_VALIDDATE = 3;
    public static final int COLUMN_INDEX_LATITUDE = 4;
    public static final int COLUMN_INDEX_LONGITUDE = 5;
    public static final int COLUMN_INDEX_RADIUS = 6;
    public static final int COLUMN_INDEX_ROUTETYPE = 7;
    public static final int COLUMN_INDEX_ACTION = 8;
    public static final int COLUMN_INDEX_DESCRIPTION = 9;

    /**
     * Status values stored per uuid in the expired-status preferences; for location reminders
     * isExpired treats any nonzero value as expired, while time and smart reminders compare
     * against REMINDER_STATUS_NEW.
     */
    private static final int REMINDER_STATUS_NEW = 0;
    private static final int REMINDER_STATUS_EXPIRED = 2;
    public  static final int CALL_BACK_CODE = 0x4B4;

    /**
     * Default radius of 500.0F.
     */
    public static final float DEFAULT_CHECKED_RADIUS = 500.0F;

    public static final int REMINDER_ADD_UPDATE_REQUEST = 0;
    public static final int REMINDER_DELETE_REQUEST = 1;

    public static final int MAX_TIME_REMINDER_STATUS_CHANGE_VALUE = 0x7fffffff;

    /**
     * Rebuilds instances through the Parcel constructor, so its read order must stay in step with
     * writeToParcel.
     */
    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    /**
     * UUid of the reminder, always as the unique match.
     */
    public String uuid;
    /**
     * Type of the reminder, define as {@link #REMINDER_TYPE_LOCATION} .
     */
    public int type;
    /**
     * Time in milliseconds when reminder start to time reminder.
     */
    public long startTime;
    /**
     * Duration in milliseconds after the start time during which a location reminder stays valid.
     */
    public long validateDate;
    /**
     * Latitude in double when start reminder.
     */
    public double latitude;
    /**
     * Longitude in double when start reminder.
     */
    public double longitude;

    /**
     * Stored under the "radius" column only when a coordinate is nonzero.
     */
    public float radius;

    /**
     * Route type, one of the REMINDER_ROUTE_TYPE values, or -1 when unset.
     */
    public int routeType;

    /**
     * Broadcast action saved in the "action" column; every constructor starts it at the same
     * default string.
     */
    public String action;

    /**
     * Readable address of the reminder location.
     */
    public String formattedAddress;

    /**
     * Carried through a Parcel but never written to ContentValues.
     */
    public String costTimeString;

    /**
     * When true, isExpired always reports false regardless of time or stored status.
     */
    public boolean isUpdated;

    /**
     * In-memory only: not parceled, not persisted, and reset to false by both copy paths.
     */
    private boolean triggered;

    public Reminder() {
        isUpdated = false;
        routeType = -1;
        action = "com.huawei.action.GEO_ALARM_TRIGGERED";
        formattedAddress = "";
        costTimeString = "";
        triggered = false;
    }

    /**
     * Each field is first set to the same defaults as the no-argument constructor, so a null
     * parcel yields a default reminder.
     */
    public Reminder(Parcel in) {
        isUpdated = false;
        routeType = -1;
        action = "com.huawei.action.GEO_ALARM_TRIGGERED";
        formattedAddress = "";
        costTimeString = "";
        triggered = false;
        if (in != null) {
            // Reads must follow exactly the order writeToParcel writes; a mismatch shifts every
            // later field.
            this.uuid = in.readString();
            this.type = in.readInt();
            this.startTime = in.readLong();
            this.validateDate = in.readLong();
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
            this.radius = in.readFloat();
            this.routeType = in.readInt();
            this.action = in.readString();
            this.formattedAddress = in.readString();
            this.costTimeString = in.readString();
            this.isUpdated = in.readInt() != 0;
        }
    }

    /**
     * Copies the location and time fields, but action and costTimeString keep the defaults set
     * just above rather than the source's values, and triggered starts false.
     */
    public Reminder(Reminder reminder) {
        isUpdated = false;
        routeType = -1;
        action = "com.huawei.action.GEO_ALARM_TRIGGERED";
        formattedAddress = "";
        costTimeString = "";
        triggered = false;
        if (reminder != null) {
            this.uuid = reminder.uuid;
            this.type = reminder.type;
            this.startTime = reminder.startTime;
            this.validateDate = reminder.validateDate;
            this.latitude = reminder.latitude;
            this.longitude = reminder.longitude;
            this.radius = reminder.radius;
            this.routeType = reminder.routeType;
            this.formattedAddress = reminder.formattedAddress;
            this.isUpdated = reminder.isUpdated;
        }
    }

    /**
     * Empty uuid, null reminder or null context give false; types other than location, time and
     * smart also give false.
     */
    public static boolean isExpired(Context context, Reminder reminder) {
        boolean b = false;
        if (reminder == null || context == null || TextUtils.isEmpty(reminder.uuid)) {
            return false;
        }
        SharedPreferences sp = PreferenceUtil.getReminderExpiredStatusPreference(context);
        switch (reminder.type) {
            case REMINDER_TYPE_LOCATION:
                // Location case: once the window startTime + validateDate has passed, the reminder
                // counts as expired; before that, only a nonzero stored status makes it expired.
                // Example: startTime 1,000, validateDate 500, now 2,000 gives 1,500 < 2,000, so
                // expired.
                b = (reminder.startTime + reminder.validateDate) >= System.currentTimeMillis() ?
                    sp.getInt(reminder.uuid, 0) != 0 : true;
                break;
            case REMINDER_TYPE_TIME:
            case REMINDER_TYPE_SMART:
                // Time and smart case: a start time already in the past means expired; a future
                // start is expired only when the stored status is not REMINDER_STATUS_NEW (missing
                // keys default to 0).
                b = reminder.startTime >= System.currentTimeMillis() ?
                    sp.getInt(reminder.uuid, 0) != REMINDER_STATUS_NEW : true;
                break;
            default:
                break;
        }
        // An updated reminder is never reported expired, even if the checks above say so.
        return b ? !reminder.isUpdated : false;
    }

    /**
     * Marks the reminder expired in the preferences and then notifies the geo-alarm data observers
     * so lists can refresh.
     */
    public static void expired(Context context, Reminder reminder) {
        if (reminder == null || TextUtils.isEmpty(reminder.uuid) || context == null) {
            return;
        }
        SharedPreferences sp = PreferenceUtil.getReminderExpiredStatusPreference(context);
        if (null == sp) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(reminder.uuid, REMINDER_STATUS_EXPIRED);
        // commit writes synchronously, so the status is in place before the change notification
        // below goes out.
        editor.commit();
        GeoAlarmContract.notifyDataSetChange(context);
        Log.i(Reminder.TAG, "expired reminder:" + reminder.uuid);
    }

    /**
     * Restores the NEW status; unlike expired, it sends no data-set change notification.
     */
    public static void disExpired(Context context, Reminder reminder) {
        if (reminder == null || TextUtils.isEmpty(reminder.uuid) || context == null) {
            return;
        }
        SharedPreferences sp = PreferenceUtil.getReminderExpiredStatusPreference(context);
        if (null == sp) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(reminder.uuid, REMINDER_STATUS_NEW);
        editor.commit();
        Log.i(Reminder.TAG, "disExpired reminder:" + reminder.uuid);
    }

    /**
     * Sets only the in-memory flag, so the state is lost when the object is parceled or re-read
     * from the cursor.
     */
    public static void triggered(Context context, Reminder reminder) {
        if (reminder == null || TextUtils.isEmpty(reminder.uuid) || context == null) {
            return;
        }
        reminder.triggered = true;
        Log.i(Reminder.TAG, "reminder triggered");
    }

    public static void disTriggered(Context context, Reminder reminder) {
        if (reminder == null || TextUtils.isEmpty(reminder.uuid) || context == null) {
            return;
        }
        reminder.triggered = false;
        Log.i(Reminder.TAG, "reminder dis-triggered");
    }

    public static boolean isTriggered(Context context, Reminder reminder) {
        if (reminder == null || context == null) {
            return false;
        }
        return reminder.triggered;
    }

    /**
     * Clears the data fields but leaves action and the triggered flag untouched.
     */
    public void reset() {
        this.uuid = "";
        this.type = 0;
        this.startTime = 0;
        this.validateDate = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.radius = 0;
        this.routeType = -1;
        this.formattedAddress = "";
        this.costTimeString = "";
        this.isUpdated = false;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(uuid)) {
            sb.append(" uuid: ").append(uuid);
        }
        sb.append(" type: ").append(type);
        // Coordinate details are shown only when both latitude and longitude are nonzero, a
        // stricter test than constructFromReminderOperation uses.
        if (latitude != 0 && longitude != 0) {
            sb.append("none zero lat and lon");
            sb.append(" radius: ").append(radius);
            sb.append(" validateDate: ").append(validateDate);
        }
        if (startTime != 0) {
            sb.append(" startTime: ").append(startTime);
        }
        if (routeType != -1) {
            sb.append(" routeType: ").append(routeType);
        }
        sb.append(" action: ").append(action);
        sb.append(" isUpdated: ").append(isUpdated);

        return sb.toString();
    }

    /**
     * Method to get the information while creat the reminder.
     *
     * @param context The context will be used.
     * @return info The reminder description, or null for other types.
     */
    public String getReminderInfo(Context context) {
        String info = null;
        switch (type) {
            case REMINDER_TYPE_LOCATION:
                info = formattedAddress;
                break;
            case REMINDER_TYPE_TIME:
                info = formatTimeInfo(context);
                break;
            case REMINDER_TYPE_SMART:
                // Smart reminders show the formatted time and the address on two lines separated
                // by CRLF.
                info = formatTimeInfo(context) + "\r\n" + formattedAddress;
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * Method to get the Time information while creat the reminder.
     *
     * @param context The context will be used.
     * @return timeString The formatted start time.
     */
    public String formatTimeInfo(Context context) {
        String timeString;
        // Always shows date, time and year; the 24-hour flag follows the device's clock setting
        // from the given context.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR;
        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        timeString = NotePadDateUtils.formatDateTime(context, startTime, flags);
        return timeString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here is the contract with the Parcel constructor; isUpdated goes out as 1 or
        // 0 since only an int is written.
        if (out != null) {
            out.writeString(uuid);
            out.writeInt(type);
            out.writeLong(startTime);
            out.writeLong(validateDate);
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeFloat(radius);
            out.writeInt(routeType);
            out.writeString(action);
            out.writeString(formattedAddress);
            out.writeString(costTimeString);
            out.writeInt(isUpdated ? 1 : 0);
        }
    }

    /**
     * The cursor must already sit on a row whose projection lists the columns in the COLUMN_INDEX
     * order; the address column is stored encrypted and decrypted here.
     */
    public void constructReminderOperation(Cursor c) {
        this.latitude = c.getDouble(COLUMN_INDEX_LATITUDE);
        this.longitude = c.getDouble(COLUMN_INDEX_LONGITUDE);
        this.startTime = c.getLong(COLUMN_INDEX_ALARM_STARTTIME);
        this.validateDate = c.getLong(COLUMN_INDEX_VALIDDATE);
        this.type = c.getInt(COLUMN_INDEX_GEOALARM_TYPE);
        this.routeType = c.getInt(COLUMN_INDEX_ROUTETYPE);
        this.radius = c.getFloat(COLUMN_INDEX_RADIUS);
        this.formattedAddress = EncryptUtil.decryptAES(c.getString(COLUMN_INDEX_DESCRIPTION));
        this.action =  c.getString(COLUMN_INDEX_ACTION);
        this.uuid =  c.getString(COLUMN_INDEX_GEOALARM_UUID);
    }

    /**
     * Fills the values for an insert or update; the uuid is not put, so callers supply it
     * separately if the row needs it.
     */
    public void constructFromReminderOperation(ContentValues values) {
        values.put("type", type);

        // Location columns are written together whenever either coordinate is nonzero, so a
        // reminder at exactly 0,0 stores no location.
        if ((latitude != 0) || (longitude != 0)) {
            values.put("lat", latitude);
            values.put("lng", longitude);
            values.put("radius", radius);
            values.put("validdate", validateDate);
        }

        if (startTime != 0) {
            values.put("starttime", startTime);
        }

        // An unset route type of -1 is saved as the driving route type.
        if (routeType != -1) {
            values.put("routetype",
                    routeType);
        } else {
            values.put("routetype",
                    REMINDER_ROUTE_TYPE_DRIVE);
        }


        // An empty address writes no description column, leaving any existing value unchanged on
        // update.
        if (!TextUtils.isEmpty(formattedAddress)) {
            String add = EncryptUtil.encryptAES(formattedAddress);
            values.put("description", add);
        }
        values.put("action", action);
    }

    /**
     * For location reminders, stamps the current time so the validity window checked by isExpired
     * counts from now.
     */
    public void setLocationReminderStartTime() {
        if (type == REMINDER_TYPE_LOCATION) {
            this.startTime = System.currentTimeMillis();
        }
    }

    /**
     * Time left before startTime once costTime is allowed for. Example: startTime 10,000, now
     * 4,000 and costTime 1,000 give 10,000 - 5,000 = 5,000 ms; a negative result means the start
     * is already too close.
     */
    public long getAheadTime(long costTime) {
        return this.startTime - (System.currentTimeMillis() + costTime);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Element order matches LATITUDE_POS and LONGITUDE_POS.
     */
    public double[] getCoordinates() {
        return new double[]{ getLatitude(), getLongitude() };
    }
}
