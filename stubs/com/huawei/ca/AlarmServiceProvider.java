package com.huawei.ca;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceStandIn;

import java.util.UUID;

/**
 * Stand-in for the device's alarm service (content://com.huawei.ca), another app. It stores the
 * alarms (alarminfo, keyed by alarmid; an insert of an alarmid it holds replaces that alarm),
 * answers for the home and office places (place/1, place/2), which only the device's own settings
 * set (none here), and sends each alarm's action with its alarmid: a time alarm through the
 * AlarmManager at its start time, a smart alarm (a routetype and a place) at its start time less
 * the trip there from the device's location (the AMap location stand-in), with that trip's time in
 * seconds as costtime, and a place alarm when the device's location enters its radius while it is
 * valid.
 */
public class AlarmServiceProvider extends ContentProvider implements AMapLocationListener {
    public static final String AUTHORITY = "com.huawei.ca";

    private static final int ALARMS = 1;
    private static final int ALARM = 2;
    private static final int PLACE = 3;
    private static final int TYPE_PLACE = 2;
    private static final int ROUTE_BUS = 1;
    private static final int ROUTE_WALK = 3;

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;
    private AMapLocationClient mLocationClient;
    private LatLonPoint mHere;

    @Override
    public boolean onCreate() {
        mMatcher.addURI(AUTHORITY, "alarminfo", ALARMS);
        mMatcher.addURI(AUTHORITY, "alarminfo/*", ALARM);
        mMatcher.addURI(AUTHORITY, "place/#", PLACE);
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE alarminfo (alarmid TEXT PRIMARY KEY, starttime INTEGER,"
                        + " type INTEGER, validdate INTEGER, lat REAL, lng REAL, radius REAL,"
                        + " routetype INTEGER, action TEXT, description TEXT,"
                        + " inside INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE place (_id INTEGER PRIMARY KEY, lat REAL, lng REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        switch (mMatcher.match(uri)) {
            case ALARMS:
                return db.query("alarminfo", projection, selection, selectionArgs, null, null, sortOrder);
            case ALARM:
                return db.query("alarminfo", projection, "alarmid = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
            case PLACE:
                return db.query("place", projection, "_id = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mMatcher.match(uri) != ALARMS) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("alarmid")) {
            row.put("alarmid", UUID.randomUUID().toString());
        }
        mHelper.getWritableDatabase().insertWithOnConflict("alarminfo", null, row,
                SQLiteDatabase.CONFLICT_REPLACE);
        String uuid = row.getAsString("alarmid");
        schedule(uuid);
        return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY + "/alarminfo"), uuid);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (mMatcher.match(uri) != ALARM) {
            return 0;
        }
        ContentValues row = new ContentValues(values);
        row.put("inside", 0);
        int count = mHelper.getWritableDatabase().update("alarminfo", row, "alarmid = ?",
                new String[]{uri.getLastPathSegment()});
        schedule(uri.getLastPathSegment());
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mMatcher.match(uri) != ALARM) {
            return 0;
        }
        String uuid = uri.getLastPathSegment();
        alarmManager().cancel(trigger(uuid, triggerIntent(uuid, null)));
        return mHelper.getWritableDatabase().delete("alarminfo", "alarmid = ?", new String[]{uuid});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Sets the AlarmManager for a time or smart alarm with a start time, a smart one ahead by the
     * trip's time; a place alarm waits for the location.
     */
    private void schedule(String uuid) {
        Cursor c = mHelper.getReadableDatabase().query("alarminfo",
                new String[]{"type", "starttime", "action", "routetype", "lat", "lng"},
                "alarmid = ?", new String[]{uuid}, null, null, null);
        try {
            if (c.moveToFirst()) {
                boolean smart = c.getInt(0) != TYPE_PLACE && !c.isNull(3) && !c.isNull(4);
                long costTime = smart && mHere != null
                        ? tripTime(c.getInt(3), new LatLonPoint(c.getDouble(4), c.getDouble(5))) : 0;
                PendingIntent operation = trigger(uuid,
                        triggerIntent(uuid, c.getString(2)).putExtra("costtime", costTime));
                alarmManager().cancel(operation);
                if (c.getInt(0) != TYPE_PLACE && c.getLong(1) > 0) {
                    alarmManager().setExact(AlarmManager.RTC_WAKEUP,
                            c.getLong(1) - costTime * 1000, operation);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Seconds from the device's location to the place by the first route of the routetype, as the
     * route search times it.
     */
    private long tripTime(int routeType, LatLonPoint place) {
        double speed = routeType == ROUTE_BUS ? ServiceStandIn.BUS_SPEED
                : routeType == ROUTE_WALK ? ServiceStandIn.WALK_SPEED : ServiceStandIn.DRIVE_SPEED;
        return ServiceStandIn.routeTime(mHere, place, 0, speed);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    private Intent triggerIntent(String uuid, String action) {
        Intent intent = new Intent(action != null ? action : "com.huawei.action.GEO_ALARM_TRIGGERED");
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("alarmid", uuid);
        return intent;
    }

    private PendingIntent trigger(String uuid, Intent intent) {
        return PendingIntent.getBroadcast(getContext(), uuid.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sends each valid place alarm whose radius the device has just entered.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        LatLonPoint here = new LatLonPoint(location.getLatitude(), location.getLongitude());
        mHere = here;
        long now = System.currentTimeMillis();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor c = db.query("alarminfo", new String[]{"alarmid", "lat", "lng", "radius", "starttime",
                "validdate", "inside", "action"}, "type = ?", new String[]{String.valueOf(TYPE_PLACE)},
                null, null, null);
        try {
            while (c.moveToNext()) {
                boolean valid = c.getLong(4) == 0 || now <= c.getLong(4) + c.getLong(5);
                boolean inside = valid && ServiceStandIn.distance(here,
                        new LatLonPoint(c.getDouble(1), c.getDouble(2))) <= c.getDouble(3);
                if (inside != (c.getInt(6) == 1)) {
                    ContentValues state = new ContentValues();
                    state.put("inside", inside ? 1 : 0);
                    db.update("alarminfo", state, "alarmid = ?", new String[]{c.getString(0)});
                    if (inside) {
                        getContext().sendBroadcast(triggerIntent(c.getString(0), c.getString(7)));
                    }
                }
            }
        } finally {
            c.close();
        }
    }
}
