/*
 * Keeps a local SQLite history of picked places and exposes it through a content provider, along
 * with static helpers that other reminder code calls. addAddress sends a place through the content
 * resolver to insert. Insert passes the coordinates and address through EncryptUtil, and before it
 * writes the new row it deletes rows whose stored coordinates or stored address match the newly
 * encoded values. queryHistoryList reads rows back through query, newest first, and decodes each
 * row into an AddressInfo. clearHistory removes every row through delete. Insert and delete notify
 * observers, so cursors returned by query can refresh.
 */
package com.example.android.notepad.reminder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * history address content provider.
 */

public class HistoryAddressProvider extends ContentProvider {
    private static final String TAG = "HistoryAddressProvider";
    private static final String DATA_BASE_NAME = "address_hisory";
    private static final String TABLE_NAME = "history";
    private static final String AUTHORITY = "com.android.notepad.history";
    private static final String PATH_HISTORIES = "/histories";
    private static final String PATH_HISTORY_ID = "/histories/";
    private static final int DATABASE_VERSION = 1;

    /** column names. */
    public static final String COLUMN_NAME = "names";
    private static final String COLUMN_ID = "_ID";
    private static final String COLUMN_LON = "lon";
    private static final String COLUMN_LAT = "lat";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_FORMAT_ADDRESS = "address";
    // address latitude
    private static final int COLUMN_LAT_INDEX = 1;
    // address longitude
    private static final int COLUMN_LON_INDEX = 2;
    // address name
    private static final int COLUMN_NAME_INDEX = 3;
    // address time
    private static final int COLUMN_TIME_INDEX = 4;
    // formatted address
    private static final int COLUMN_FORMAT_ADDRESS_INDEX = 5;
    /**
     * Indexes 0 to 5 follow the order of READ_PROJECTION, not the column order in
     * SQL_CREATE_TABLE, so they only hold for cursors queried with that projection.
     */
    private static final int COLUMN_ID_INDEX = 0;
    private static final int LIMIT_COUNT = 30;
    private static final String DEFAULT_SORT_ORDER = "time DESC";

    /**
     * _ID is an INTEGER PRIMARY KEY, so SQLite assigns the row id that insert appends to the
     * returned URI. lat and lon are TEXT because they hold encoded strings, not numbers.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID
            + " INTEGER PRIMARY KEY," + COLUMN_FORMAT_ADDRESS + " TEXT," + COLUMN_NAME + " TEXT,"
            + COLUMN_LAT + " TEXT," + COLUMN_LON + " TEXT," + COLUMN_TIME + " INTEGER);";
    private static final Uri HISTORY_URI = Uri.parse("content://" + AUTHORITY + PATH_HISTORIES);
    private static final Uri HISTORY_ID_URI_BASE = Uri
            .parse("content://" + AUTHORITY + PATH_HISTORY_ID);

    /**
     * Maps each column name to itself. With SQLiteQueryBuilder, a requested column that is not in
     * this map makes the query fail.
     */
    private static HashMap<String, String> sNotesProjectionMap = new HashMap<String, String>();
    private static final String[] READ_PROJECTION = new String[]{COLUMN_ID, COLUMN_LAT, COLUMN_LON,
            COLUMN_NAME, COLUMN_TIME, COLUMN_FORMAT_ADDRESS};

    static {
        sNotesProjectionMap.put(COLUMN_ID, COLUMN_ID);
        sNotesProjectionMap.put(COLUMN_NAME, COLUMN_NAME);
        sNotesProjectionMap.put(COLUMN_FORMAT_ADDRESS, COLUMN_FORMAT_ADDRESS);
        sNotesProjectionMap.put(COLUMN_LAT, COLUMN_LAT);
        sNotesProjectionMap.put(COLUMN_LON, COLUMN_LON);
        sNotesProjectionMap.put(COLUMN_TIME, COLUMN_TIME);
    }

    private DatabaseHelper mOpenHelper;

    @Override public boolean onCreate() {
        // Only builds the helper. The database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        qb.setProjectionMap(sNotesProjectionMap);

        // A null or empty sort order falls back to time DESC, so the newest entries come first.
        String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // A null projection is replaced by READ_PROJECTION, so the fixed column indexes used by
        // queryHistoryList line up.
        Cursor cursor =
                qb.query(db, projection == null ? READ_PROJECTION : projection, selection,
                        selectionArgs, null, null, orderBy);
        // Ties the cursor to the caller's URI, so the notifyChange calls in insert and delete can
        // prompt it to refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override public void shutdown() {
        super.shutdown();
        mOpenHelper.close();
    }

    @Override public String getType(Uri uri) {
        return COLUMN_FORMAT_ADDRESS;
    }

    @Override public String[] getStreamTypes(Uri url, String mimeTypeFilter) {
        return new String[0];
    }

    @Override public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
            Bundle opts) throws FileNotFoundException {
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }


    @Override public Uri insert(Uri uri, ContentValues initialValues) {
        // Input without lat, lon and a non-empty address is rejected by returning null rather than
        // by throwing.
        if (!checkContentValues(initialValues)) {
            return null;
        }
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Each coordinate is read as a double and turned into its decimal string, for example 31.2
        // becomes "31.2". The raw key is then removed, so the encoded TEXT value replaces it.
        String lat = String.valueOf(values.getAsDouble(COLUMN_LAT));
        values.remove(COLUMN_LAT);
        String lon = String.valueOf(values.getAsDouble(COLUMN_LON));
        values.remove(COLUMN_LON);

        lat = EncryptUtil.encryptAES(lat);
        lon = EncryptUtil.encryptAES(lon);
        values.put(COLUMN_LAT, lat);
        values.put(COLUMN_LON, lon);
        Long now = System.currentTimeMillis();
        // The time is filled in only when the caller gave none. addAddress never supplies one, so
        // its rows get the current clock time.
        if (values.containsKey(COLUMN_TIME) == false) {
            values.put(COLUMN_TIME, now);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Deletes earlier rows whose stored lat and lon equal the newly encoded strings before the
        // new row is inserted.
        String finalWhere = "lat=? AND lon=?";
        String[] finalWhereArgs = new String[] {lat, lon};
        db.delete(TABLE_NAME, finalWhere, finalWhereArgs);
        // The address is encoded after the coordinate delete. A second delete then removes earlier
        // rows that stored the same encoded address.
        String address = values.getAsString(COLUMN_FORMAT_ADDRESS);
        address = EncryptUtil.encryptAES(address);
        values.put(COLUMN_FORMAT_ADDRESS, address);
        if (!TextUtils.isEmpty(address)) {
            finalWhere = "address=?";
            finalWhereArgs = new String[] {values.getAsString(COLUMN_FORMAT_ADDRESS)};
            db.delete(TABLE_NAME, finalWhere, finalWhereArgs);
        }
        // SQLiteDatabase.insert returns -1 on failure, so a positive rowId means a row was
        // written. Any other result ends in the SQLException below.
        long rowId = db.insert(TABLE_NAME, COLUMN_NAME, values);
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(HISTORY_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Returns true only for non-null values that carry lon, lat and address keys and whose address
     * is non-empty. For example, an address of "" gives false.
     */
    private boolean checkContentValues(ContentValues values) {
        boolean isSuccess = false;
        if (values == null) {
            return isSuccess;
        }
        if (values.containsKey(COLUMN_LON) && values.containsKey(COLUMN_LAT) && values.containsKey(
                COLUMN_FORMAT_ADDRESS)) {
            isSuccess = !TextUtils.isEmpty(values.getAsString(COLUMN_FORMAT_ADDRESS));
        }
        return isSuccess;
    }

    @Override public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The where clause is passed through unchanged, so a null where deletes every row.
        // Observers of the caller's URI are then notified.
        count = db.delete(TABLE_NAME, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Opens the database at version 1. onCreate runs only when the database file does not exist
     * yet, and it builds the single history table.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATA_BASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Read the history address information from the locally stored database, newest first.
     *
     * @return AddressInfo List.
     */
    public static ArrayList<GeoAlarmContract.AddressInfo> queryHistoryList(Context context) {
        ArrayList<GeoAlarmContract.AddressInfo> historyAddressList =
                new ArrayList<GeoAlarmContract.AddressInfo>();
        // A null context yields an empty list instead of an exception.
        if (context == null) {
            return historyAddressList;
        }
        GeoAlarmContract.AddressInfo mAddressInfo;
        int count = 0;
        Cursor cursor = null;
        try {
            // Goes through the resolver to this provider's query, asking for READ_PROJECTION
            // newest first.
            cursor = context.getContentResolver()
                    .query(HISTORY_URI, READ_PROJECTION, null, null, DEFAULT_SORT_ORDER);
            // A null or empty cursor returns the empty list; the finally block still closes a
            // non-null cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return historyAddressList;
            }
            // The first row is added before any limit check, and the loop continues while count,
            // starting at 0, is below LIMIT_COUNT. That gives at most 31 rows: the first plus 30
            // more.
            do {
                mAddressInfo = new GeoAlarmContract.AddressInfo();
                String formatAddress = cursor.getString(COLUMN_FORMAT_ADDRESS_INDEX);
                mAddressInfo.formatAddress = EncryptUtil.decryptAES(formatAddress);
                String lat = cursor.getString(COLUMN_LAT_INDEX);
                String lon = cursor.getString(COLUMN_LON_INDEX);
                try {
                    // If a coordinate fails to parse, that field keeps its default and the row is
                    // still added.
                    mAddressInfo.lat = Double.valueOf(EncryptUtil.decryptAES(lat));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "NumberFormatException1 " + e);
                }
                try {
                    mAddressInfo.lon = Double.valueOf(EncryptUtil.decryptAES(lon));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "NumberFormatException2 " + e);
                }
                mAddressInfo.imageResource = R.drawable.ic_notepad_date;
                historyAddressList.add(mAddressInfo);
            } while (cursor.moveToNext() && count++ < LIMIT_COUNT);
        } catch (Exception e) {
            // Any other failure ends the loop, and the rows gathered so far are still returned.
            Log.d(TAG, e.toString());
        } finally {
            if (cursor != null) {
                try {
                    // The cursor is closed on every path, and a failure while closing is only
                    // logged.
                    cursor.close();
                } catch (Exception e) {
                    Log.d(TAG, "cursor close error ; " + e);
                }
            }
        }
        return historyAddressList;
    }

    /**
     * Save the address history information of the locally stored database.
     */
    public static void addAddress(Context context, GeoAlarmContract.AddressInfo addressInfo) {
        // Skips null input and the placeholder name ExtendGaodeManager.UNKNOWN_ADDRESS_NAME, so
        // unresolved places never enter the history.
        if (context == null || addressInfo == null
                || TextUtils.equals(addressInfo.formatAddress,
                ExtendGaodeManager.UNKNOWN_ADDRESS_NAME)) {
            return;
        }
        ContentValues values = new ContentValues();
        // Coordinates are stored as doubles, so insert can read them back with getAsDouble.
        values.put(COLUMN_LAT, addressInfo.lat);
        values.put(COLUMN_LON, addressInfo.lon);
        values.put(COLUMN_FORMAT_ADDRESS, addressInfo.formatAddress);
        context.getContentResolver().insert(HISTORY_URI, values);
    }

    /**
     * Clear the local address information of the locally stored database.
     */
    public static void clearHistory(Context context) {
        if (context == null) {
            return;
        }
        // A null where clause removes every history row.
        context.getContentResolver().delete(HISTORY_URI, null, null);
    }
}
