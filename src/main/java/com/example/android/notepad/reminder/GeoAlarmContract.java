package com.example.android.notepad.reminder;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.widget.NotesWidgetProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Geofence Alarms Contract class.
 *
 */
@SuppressLint("NewApi")
public final class GeoAlarmContract {

    private static final String TAG = "GeoAlarmContract";

    public static final String AUTHORITY = "com.huawei.ca";

    private static final String SCHEME = "content://";

    private static final String PATH_ALARMS = "/alarminfo";

    private static final String PATH_ALARM_UUID = "/alarminfo/";

    public static final String COLUMN_NAME_GEOALARM_UUID = "alarmid";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ALARMS);

    /**
     * Single-item base; callers append the alarm uuid as the last path segment to address one
     * alarm.
     */
    public static final Uri CONTENT_UUID_URI_BASE = Uri
            .parse(SCHEME + AUTHORITY + PATH_ALARM_UUID);

    /**
     * Glob form of the single-alarm URI, for matching rather than for queries.
     */
    public static final Uri CONTENT_UUID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY
            + PATH_ALARM_UUID + "/*");

    /**
     * Local URI that observers watch for reminder changes; every insert, update and delete here
     * notifies it.
     */
    public static final Uri OBSERVED_GEOALARM_URI = Uri.parse("content://notepad" + ".geoalarms"
            + "/alarms");

    public static final String COLUMN_NAME_ALARM_STARTTIME = "starttime";

    public static final String COLUMN_NAME_ROUTETYPE = "routetype";

    public static final String COLUMN_NAME_GEOALARM_TYPE = "type";

    public static final String COLUMN_NAME_VALIDDATE = "validdate";

    public static final String COLUMN_NAME_LATITUDE = "lat";

    public static final String COLUMN_NAME_LONGITUDE = "lng";

    public static final String COLUMN_NAME_RADIUS = "radius";

    public static final String COLUMN_NAME_ACTION = "action";

    public static final String COLUMN_NAME_DESCRIPTION = "description";

    public static final String ACTION_REMINDER_TRIGGERED = "com.huawei" + ".action.GEO_ALARM_TRIGGERED";

    public static final String KEY_REMINDER_TRIGGERED_ALARMID = "alarmid";

    public static final String KEY_REMINDER_TRIGGERED_COSTTIME_SMART = "costtime";

    public static final String KEY_COMMUTIMG_WORKING_STARTTIME = "time";

    public static final String KEY_COMMUTIMG_TYPE = "type";

    public static final int VALUE_COMMUTIMG_TYPE_WORKING_BEGIN = 1;

    public static final int VALUE_COMMUTIMG_TYPE_WORKING_END = 2;

    public static final Uri COMMUTING_URI = Uri.parse("content://com.huawei" + ".caapi");

    public static final String PROVIDER_CALL_ARGUMENTS_NAME_STARTCOMMUTING =
            "routeType";

    public static final String PROVIDER_CALL_RESULT_KEY_SUCCESSFULL = "result";

    public static final int PROVIDER_CALL_RESULT_VALUE_SUCCESSFULL = 0;

    public static final String PERMISSION = "huawei.permission.CASERVICE";

    // Projection for reading geo alarms.
    static final String[] READ_GEOALARM_PROJECTION = new String[]{COLUMN_NAME_GEOALARM_UUID,
            COLUMN_NAME_ALARM_STARTTIME, COLUMN_NAME_GEOALARM_TYPE, COLUMN_NAME_VALIDDATE,
            COLUMN_NAME_LATITUDE, COLUMN_NAME_LONGITUDE, COLUMN_NAME_RADIUS,
            COLUMN_NAME_ROUTETYPE, COLUMN_NAME_ACTION, COLUMN_NAME_DESCRIPTION};

    public static final Uri ADDRESS_URI_BASE = Uri.parse("content://com.huawei.ca/place/");

    /**
     * Home and office places live under ids 1 and 2 of the same place base URI.
     */
    public static final Uri ADDRESS_URI_HOME = ContentUris.withAppendedId(
            ADDRESS_URI_BASE, 1);

    public static final Uri ADDRESS_URI_OFFICE = ContentUris.withAppendedId(
            ADDRESS_URI_BASE, 2);

    static final String[] READ_HOME_OFFICE_ADDRESS_PROJECTION = new String[] {
        COLUMN_NAME_LATITUDE, COLUMN_NAME_LONGITUDE };

    /**
     * SharedPreference save with the name.
     */
    private static final String PREFRENCE_NAME_REMINDER = "reminder";

    /**
     * the key of SharedPreference which is workingtime reminder enable.
     */
    private static final String PREFRENCE_KEY_WORKINGTIME_REMINDER_ENABLE =
            "workingtime_reminder_enabled";

    /**
     * the key of SharedPreference which is workingtime reminder routetype.
     */
    private static final String PREFRENCE_KEY_WORKINGTIME_REMINDER_ROUTE_TYPE =
            "workingtime_route_type";

    /**
     * Parcelable address with coordinates, formatted address and city.
     */
    public static class AddressInfo implements Parcelable {



        /**
         * AddressInfo lat field.
         */
        public double lat;

        /**
         * AddressInfo lon field.
         */
        public double lon;

        /**
         * AddressInfo formatAddress field.
         */
        public String formatAddress;

        /**
         * user-edit address's city name.
         */
        public String city;

        /**
         * AddressInfo imageResource which is used to show location icon.
         */
        public int imageResource = R.drawable.ic_public_gps_reminder;

        /**
         * All fields start at zero or null, so a fresh instance counts as an empty address until
         * coordinates are set.
         */
        public AddressInfo() {
        }

        /**
         * Construct AddressInfo by parcel.
         *
         * @param in parcel input for construct.
         */
        public AddressInfo(Parcel in) {
            // Reads fields in exactly the order writeToParcel writes them; changing one order
            // without the other corrupts every field after it.
            if (in != null) {
                imageResource = in.readInt();
                lat = in.readDouble();
                lon = in.readDouble();
                formatAddress = in.readString();
                city = in.readString();
            }
        }

        /**
         * AddressInfo copy form another AddressInfo.
         *
         * @param copyFrom the addressinfo to copy
         */
        public void copyForm(AddressInfo copyFrom) {
            // A null source leaves this instance unchanged.
            if (copyFrom != null) {
                imageResource = copyFrom.imageResource;
                lat = copyFrom.lat;
                lon = copyFrom.lon;
                formatAddress = copyFrom.formatAddress;
                city = copyFrom.city;
            }
        }

        // implement for Parcelable.
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Empty or null strings are written as "", so a round trip through a Parcel never
            // yields a null address or city.
            if (dest != null) {
                dest.writeInt(imageResource);
                dest.writeDouble(lat);
                dest.writeDouble(lon);
                dest.writeString(TextUtils.isEmpty(formatAddress) ? "" : formatAddress);
                dest.writeString(TextUtils.isEmpty(city) ? "" : city);
            }
        }

        /**
         * From Parcel input.
         */
        public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable
                .Creator<AddressInfo>() {
            public AddressInfo createFromParcel(Parcel in) {
                return new AddressInfo(in);
            }

            public AddressInfo[] newArray(int size) {
                return new AddressInfo[size];
            }
        };

        /**
         * check if the address is empty or null.
         *
         * @return if empty return true, otherwise return false.
         */
        public boolean isEmptyAddress() {
            // Only exact 0.0 for both coordinates counts as empty; a point on the equator at
            // longitude 0 is indistinguishable from unset.
            return Double.compare(lat, 0) == 0 && Double.compare(lon, 0) == 0;
        }

        /**
         * override Object's toString.
         *
         * @return String for AddressInfo.
         */
        public String toString() {
            // Falls back to the identity string, so logs never show the coordinates or address
            // text.
            return super.toString();
        }

        // Fills the format address and city from an asynchronous reverse geocoding result.
        public void getAddressAsyncRegeocodeSearchedOperation(RegeocodeResult regeocodeResult) {
            // Both branches always leave formatAddress and city non-empty, falling back to
            // placeholder names.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                if (TextUtils.isEmpty(formatAddress)) {
                    formatAddress = ExtendGaodeManager.UNKNOWN_ADDRESS_NAME;
                }
                city = regeocodeResult.getRegeocodeAddress().getCity();
                if (TextUtils.isEmpty(city)) {
                    city = "unknown_city";
                }
            } else {
                formatAddress = ExtendGaodeManager.UNKNOWN_ADDRESS_NAME;
                city = "unknown_city";
            }
        }

        /**
         * The operation after AddressInfo's regeocodeSearched.
         *
         * @param regeocodeResult regeocoderesult which is from the ExGaodeSearch's reverse
         *                        geocoding
         */
        public void regeocodeSearchedOperation(RegeocodeResult regeocodeResult) {
            // Only formatAddress is updated here; city keeps its previous value.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())
            ) {
                formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            } else {
                formatAddress = ExtendGaodeManager.UNKNOWN_ADDRESS_NAME;
            }
        }

        /**
         * The operation after AddressInfo's geocodeSearched.
         *
         * @param geocodeAddress geocodeAddresss which is from the ExGaodeSearch's
         *                       geocoding
         */
        public void geocodeSearchedOperation(GeocodeAddress geocodeAddress) {
            // No null check: a null geocodeAddress throws. Either value may be stored as null.
            formatAddress = geocodeAddress.getFormatAddress();
            city = geocodeAddress.getCity();
        }
    }

    /**
     * Get home address, blocking current call when query DB info.
     *
     * @param context useful when getContentResolver.
     * @param address result container of home address
     * @return true when get home address successfully; otherwise, return false
     */
    public static boolean getHomeAddress(Context context, double[] address) {
        // The array must have exactly two slots, latitude at index 0 and longitude at index 1.
        if (null == context || null == address || address.length != 2) {
            Log.i(TAG, "Get home address while context is null or result is illegal");
            return false;
        }
        return getAddressNocheck(context, address, ADDRESS_URI_HOME);

    }

    /**
     * Get office address, blocking current cal when query DB info.
     *
     * @param context useful when getContentResolver.
     * @param address result container of office address
     * @return true when get office address successfully; otherwise, return false
     */
    public static boolean getOfficeAddress(Context context, double[] address) {
        if (null == context || null == address || address.length != 2) {
            Log.i(TAG, "Get office address while context is null or result is illegal");
            return false;
        }
        return getAddressNocheck(context, address, ADDRESS_URI_OFFICE);
    }

    /**
     * blocking current cal when query DB info.
     *
     * @param context useful when getContentResolver.
     * @param address result container of office or home address
     * @param addressUri office/home address uri
     * @return true when get home address successfully; otherwise, return false
     */
    private static boolean getAddressNocheck(Context context, double[] address, Uri addressUri) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            cursor = context.getContentResolver().query(addressUri,
                    READ_HOME_OFFICE_ADDRESS_PROJECTION, null, null, null);
            // Only the first row is read; an empty cursor leaves the array untouched and returns
            // false.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                Double lat = cursor.getDouble((cursor.getColumnIndex(COLUMN_NAME_LATITUDE)));
                Double lng = cursor.getDouble((cursor.getColumnIndex(COLUMN_NAME_LONGITUDE)));
                // A point within 0.00001 degrees of 0,0 on both axes is treated as unset, so the
                // array stays unchanged and false is returned.
                if (Math.abs(lat) > 0.00001 || Math.abs(lng) > 0.00001) {
                    ret = true;
                    address[0] = lat;
                    address[1] = lng;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "query reminder by uuid throws exception " + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released on both success and exception paths.
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.i(TAG, "cursor close error ; " + e);
                }
            }
        }
        Log.i(TAG, "getAddress with the result :" + ret + " uri:" + addressUri);
        return ret;
    }

    /**
     * Insert a reminder through the content provider.
     *
     * @param context useful when getContentResolver.
     * @param reminder reminder to add.
     * @return true when add reminder successfully; otherwise, return false
     */
    public static boolean addReminder(Context context, Reminder reminder) {
        if (context == null || reminder == null) {
            Log.i(TAG, "try to add reminder while the reminder " + "or the context is null");
            return false;
        }
        // A place reminder's validity starts now; it is set before the row is written.
        reminder.setLocationReminderStartTime();
        ContentValues itemContent = constructFromReminder(reminder);
        if (itemContent == null) {
            Log.i(TAG, "construct reminder to contentValues, got null");
            return false;
        }
        Uri result = null;
        try {
            result = context.getContentResolver().insert(CONTENT_URI, itemContent);
            // A null URI from insert means the provider rejected the row; history and observers
            // are left untouched.
            if (result != null) {
                final String uuid =
                        result.getLastPathSegment();
                // The provider's returned last path segment becomes the reminder's uuid, replacing
                // any earlier value.
                if (!TextUtils.isEmpty(uuid)) {
                    reminder.uuid = uuid;
                }

                // add address to history
                AddressInfo item = new AddressInfo();
                double[] coordinates = reminder.getCoordinates();
                item.lat = coordinates[0];
                item.lon = coordinates[1];
                item.formatAddress = reminder.formattedAddress;
                HistoryAddressProvider.addAddress(context, item);

                // Only the observer URI is notified here, unlike update and delete, which also
                // refresh the widget.
                context.getContentResolver().notifyChange(OBSERVED_GEOALARM_URI, null);
            } else {
                Log.w(TAG, "insert reminder fail.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Insert reminder got the uri: " + (null == result ? "null."
                : result.toString()) + " reminder.uuid" + reminder.uuid);
        // Success depends only on the insert result; a failure while writing history after a
        // successful insert still returns true.
        return result != null;
    }

    /**
     * Update a reminder through the content provider.
     *
     * @param context useful when getContentResolver.
     * @param reminder reminder to update.
     * @return true when update reminder successfully; otherwise, return false
     */
    public static boolean updateReminder(Context context, Reminder reminder) {
        if (context == null || reminder == null) {
            Log.i(TAG, "try to update reminder while the context or reminder is null");
            return false;
        }
        final String uuid = reminder.uuid;
        // An update needs the uuid to build the single-alarm URI.
        if (TextUtils.isEmpty(uuid)) {
            Log.i(TAG, "try to update reminder while the uuid is null");
            return false;
        }
        reminder.setLocationReminderStartTime();
        ContentValues itemContent = constructFromReminder(reminder);
        if (itemContent == null) {
            Log.i(TAG, "construct reminder to contentValues, got null");
            return false;
        }
        int result = 0;
        try {
            result = context.getContentResolver()
                    .update(Uri.withAppendedPath(CONTENT_UUID_URI_BASE, uuid),
                            itemContent, null, null);

            // add address to history
            AddressInfo item = new AddressInfo();
            double[] coordinates = reminder.getCoordinates();
            item.lat = coordinates[0];
            item.lon = coordinates[1];
            item.formatAddress = reminder.formattedAddress;
            HistoryAddressProvider.addAddress(context, item);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "try to update reminder uuid: " + reminder.uuid + "failed");
        } catch (Exception e) {
            Log.i(TAG, "try to update reminder uuid: " + reminder.uuid + "failed");
        }
        Log.i(TAG, "try to update reminder: " + reminder + " count: " + result);
        // Expiry is cleared and listeners notified only when at least one row changed.
        boolean ret = result > 0;
        if (ret) {
            Reminder.disExpired(context, reminder);
            notifyDataSetChange(context);
        }
        return ret;
    }

    /**
     * Query reminder from the content provider by the reminder uuid.
     *
     * @param context useful when getContentResolver.
     * @param uuid the uuid of the reminder to query
     * @return result Reminder when query reminder successfully; otherwise, return null
     */
    public static Reminder queryReminderByUUID(Context context, final String uuid) {
        if (context == null || TextUtils.isEmpty(uuid)) {
            Log.i(TAG, "try to query reminder while the context, reminder or it's uuid is null");
            return null;
        }
        Reminder result = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(CONTENT_UUID_URI_BASE, uuid);
            Log.i(TAG, "query uri: " + uri);
            cursor = context.getContentResolver().
                    query(uri,
                            READ_GEOALARM_PROJECTION, null, null, null);
            Log.i(TAG, "query special count: " +
                    (null == cursor ? "null" : cursor.getCount()));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = constructReminder(cursor);
            }
        } catch (Exception e) {
            Log.i(TAG, "query reminder by uuid throws exception " + e.getMessage());
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.i(TAG, "cursor close error ; " + e);
                }
            }
        }
        Log.i(TAG, "query special reminder by uuid: " + uuid +
                " reminder: " + (null == result ? "null" : result.toString()));
        return result;
    }

    /**
     * Query a constructed map related with uuid and reminders.
     *
     * @param c a cursor whose position is not the first record of the query.
     * @return result Reminders which related with map.
     */
    public static Map<String, Reminder> constructReminderList(Cursor c) {
        final long begin = System.currentTimeMillis();
        Map<String, Reminder> result = new HashMap<String, Reminder>();
        try {
            // Null or empty cursors give an empty map, never null. The cursor is not closed here;
            // the caller owns it.
            if (null == c || !c.moveToFirst()) {
                return result;
            }
            do {
                Reminder reminder = constructReminder(c);
                // Rows without a uuid are skipped; duplicate uuids keep the last row read.
                if (reminder != null && !TextUtils.isEmpty(reminder.uuid)) {
                    result.put(reminder.uuid, reminder);
                }
            } while (c.moveToNext());
        } catch (Exception e) {
            Log.i(TAG, "construct reminders map  throws exception " + e.getMessage());
        }
        Log.i(TAG, "construct all reminders to map usage: " + (System.currentTimeMillis() - begin));
        return result;
    }

    /**
     * Query reminder cursor from the content provider.
     *
     * @param context useful when getContentResolver.
     * @return result Reminder when query reminder successfully; otherwise, return null
     */
    public static Cursor queryReminderCursor(Context context) {
        if (context == null) {
            Log.i(TAG, "try to query all reminders while the context is null");
            return null;
        }
        final long begin = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            final String selection = COLUMN_NAME_ACTION + " = ?";
            final String[] selectionArgs = {ACTION_REMINDER_TRIGGERED};
            // Only alarms whose action equals the trigger action are returned. The caller must
            // close the cursor; null means no context or a failed query.
            cursor = context.getContentResolver().query(GeoAlarmContract.CONTENT_UUID_URI_BASE,
                    READ_GEOALARM_PROJECTION, selection, selectionArgs, null);
            if (null != cursor) {
                // Ties the cursor to the observer URI so changes reported by this class reach
                // loaders using it.
                cursor.setNotificationUri(context.getContentResolver(), OBSERVED_GEOALARM_URI);
            }

            Log.i(TAG, "query special count: " +
                    (null == cursor ? "null" : cursor.getCount()));
        } catch (Exception e) {
            Log.i(TAG, "query reminder cursor throws exception " + e.getMessage());
        }
        Log.i(TAG, "got all reminders usage: " + (System.currentTimeMillis() - begin));
        return cursor;
    }

    /**
     * Delete a reminder uuid.
     *
     * @param context useful when getContentResolver.
     * @param uuid the uuid of reminder to delete.
     * @return result when delete reminder successfully; otherwise, return false
     */
    public static boolean deleteReminder(Context context, String uuid) {
        // Unlike update, an empty uuid is not rejected here and yields a URI for the base path.
        if (context == null || uuid == null) {
            Log.i(TAG,
                    "try to delete reminder while the context, reminder or it's" + " uuid is null");
            return false;
        }
        int result = 0;
        try {
            result = context.getContentResolver().
                    delete(Uri.withAppendedPath(CONTENT_UUID_URI_BASE, uuid), null, null);
        } catch (Exception e) {
            Log.i(TAG, "Try to delete reminder: " + uuid + "failed");
        }
        Log.i(TAG, "Try to delete reminder count " + result);
        // Listeners are notified only when a row was actually deleted.
        boolean ret = result > 0;
        if (ret) {
            notifyDataSetChange(context);
        }
        return ret;
    }

    /**
     * Construct reminder from cursor.
     *
     * @param c a cursor positioned at the record to read.
     * @return result Reminder which is constructed with cursor; otherwise, return null
     */
    public static Reminder constructReminder(Cursor c) {
        Reminder result = null;
        if (c != null) {
            result = new Reminder();
            // Reads the cursor's current row; the caller must position it first.
            result.constructReminderOperation(c);
        }
        return result;
    }

    /**
     * Construct values for a reminder.
     *
     * @param reminder reminder input.
     * @return result ContentValues which is constructed with reminder; otherwise, return null
     */
    private static ContentValues constructFromReminder(Reminder reminder) {
        ContentValues result = null;
        if (reminder != null) {
            Log.i(TAG, "construct contentValues for reminder: " + reminder);
            result = new ContentValues();
            final String uuid = reminder.uuid;
            // Uuid is added only when present, so a new reminder lets the provider assign one.
            if (!TextUtils.isEmpty(uuid)) {
                result.put(COLUMN_NAME_GEOALARM_UUID, uuid);
            }
            reminder.constructFromReminderOperation(result);
        }
        return result;
    }

    /**
     * Refreshes both content observers and the home-screen widget.
     */
    public static void notifyDataSetChange(Context context) {
        if (null != context) {
            context.getContentResolver().notifyChange(OBSERVED_GEOALARM_URI, null);
            NotesWidgetProvider.notifyDatasetChanged(context);
        }
    }

}
