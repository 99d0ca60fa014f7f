package com.android.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), another app. It
 * keeps calendars, events and reminders in this device's storage: the device has one local
 * calendar, of the phone's own account type. It answers queries of the three tables, inserts of
 * events and reminders (returning .../events/<id> and .../reminders/<id>) and updates of
 * .../events/<id>. Reads need READ_CALENDAR and writes WRITE_CALENDAR, as on the device.
 */
public class CalendarProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";
    private static final String LOCAL_ACCOUNT_TYPE = "com.android.huawei.phone";
    private static final String[] TABLES = {"calendars", "events", "reminders"};

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A table is matched as its index and one of its rows as that index plus the count.
        for (int i = 0; i < TABLES.length; i++) {
            mMatcher.addURI(AUTHORITY, TABLES[i], i);
            mMatcher.addURI(AUTHORITY, TABLES[i] + "/#", i + TABLES.length);
        }
        mHelper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_type TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " eventTimezone TEXT, hasAlarm INTEGER, hasAttendeeData INTEGER)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER,"
                        + " method INTEGER, minutes INTEGER)");
                ContentValues local = new ContentValues();
                local.put("account_type", LOCAL_ACCOUNT_TYPE);
                db.insert("calendars", null, local);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table that the URI names, as a whole or as one of its rows, as asked. */
    private String table(Uri uri, boolean row) {
        int match = mMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH || (match >= TABLES.length) != row) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match % TABLES.length];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CALENDAR, null);
        return mHelper.getReadableDatabase().query(table(uri, false), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, null);
        long id = mHelper.getWritableDatabase().insert(table(uri, false), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, null);
        // The selection is ignored and only a row URI is accepted; the platform calendar provider
        // also updates a table URI by its selection.
        return mHelper.getWritableDatabase().update(table(uri, true), values,
                "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike the platform calendar provider, which deletes the
        // rows asked for.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
