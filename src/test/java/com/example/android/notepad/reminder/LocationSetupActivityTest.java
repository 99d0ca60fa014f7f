/*
 * Drives the place picker end to end. Each test starts the activity with a Reminder in
 * current_reminder, acts on its views, then presses the action bar's save icon and reads the
 * Reminder back from the result intent. setUp must run first: the data key has to be loaded before
 * anything encrypted is stored, and the location client reports the device location set there. The
 * three tests cover a long press on the map, a pick from the history and then from search, and
 * storing at once in mode 2.
 */
package com.example.android.notepad.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.ServiceStandIn;
import com.example.android.notepad.R;
import com.example.android.notepad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The place picker, started as the editor starts it (request 1102).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSetupActivityTest {
    /**
     * The device location given to the location client. A pick made relative to the map's centre
     * is checked against these values.
     */
    private static final double HERE_LAT = 31.2304;
    private static final double HERE_LON = 121.4737;

    @Before
    public void setUp() {
        Host.registerStandIns(RuntimeEnvironment.getApplication());
        // The data key the app's start loads.
        EncryptUtil.getSecretKeyFromFile(RuntimeEnvironment.getApplication());
        AMapLocationClient.setDeviceLocation(HERE_LAT, HERE_LON);
    }

    /**
     * Mode 0 is the plain start. Only the last test passes 2.
     */
    private static Activity start(Reminder current) {
        return start(current, 0);
    }

    private static Activity start(Reminder current, int mode) {
        Intent intent = new Intent(RemindUtils.ACTION_LOCATION_SETUP)
                .setClass(RuntimeEnvironment.getApplication(), LocationSetupActivity.class)
                .putExtra("current_reminder", current).putExtra("mode", mode);
        // setup() takes the activity to resumed. The idle that follows runs the work it posted
        // while starting, such as showing the first place, before any test reads the views.
        Activity activity = Robolectric.buildActivity(LocationSetupActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the save icon in the action bar's custom view. It asserts that the activity finished
     * with RESULT_OK, so a save the activity refuses fails here and not later with a null
     * Reminder.
     */
    private static Reminder save(Activity activity) {
        activity.getActionBar().getCustomView().findViewById(android.R.id.icon2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("current_reminder");
    }

    private static String shownPlace(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_location_display)).getText().toString();
    }

    @Test
    public void longPressOnTheMapPicksThePlaceWithTheChosenRadius() {
        Activity activity = start(new Reminder());
        // Without a place given, the current location is the place.
        assertEquals(ServiceStandIn.nameOf(HERE_LAT, HERE_LON), shownPlace(activity));

        MapView map = (MapView) activity.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // The down event lands 40 px right of and 30 px above the map's centre. The long click
        // that follows picks that point, which puts the pin north and east of the device location,
        // as the asserts below expect.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                map.getWidth() / 2f + 40, map.getHeight() / 2f - 30, 0));
        map.performLongClick();
        idle();
        // This click is where the radius of 1000 checked below comes from.
        activity.findViewById(R.id.tool_1000).performClick();

        // The pin is read from the marker options of the wrapper, which is the map view's parent.
        // The saved coordinates can then be compared with what was drawn.
        LatLng pin = ((MapViewWrapper) map.getParent()).mMarkerOptions.getPosition();
        assertTrue(pin.latitude > HERE_LAT);
        assertTrue(pin.longitude > HERE_LON);
        Reminder result = save(activity);
        assertEquals(Reminder.REMINDER_TYPE_LOCATION, result.type);
        assertEquals(pin.latitude, result.latitude, 1e-9);
        assertEquals(pin.longitude, result.longitude, 1e-9);
        assertEquals(1000f, result.radius, 0f);
        assertEquals(shownPlace(activity), result.formattedAddress);
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        assertEquals(24L * 60 * 60 * 1000, result.validateDate);
    }

    @Test
    public void placeIsPickedFromSearchResultsOrTheHistory() {
        // Stored before the activity starts, so the history list holds exactly one row when the
        // activity opens.
        GeoAlarmContract.AddressInfo home = new GeoAlarmContract.AddressInfo();
        home.lat = 31.1;
        home.lon = 121.1;
        home.formatAddress = "Home";
        HistoryAddressProvider.addAddress(RuntimeEnvironment.getApplication(), home);
        Activity activity = start(new Reminder());

        ListView history = (ListView) activity.findViewById(R.id.history_addresseslist);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        idle();
        assertEquals("Home", shownPlace(activity));

        ((SearchView) activity.findViewById(R.id.search_view_layout)).setQuery("Museum", true);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_address_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.history_container).getVisibility());
        ListView found = (ListView) activity.findViewById(R.id.suggest_address_list);
        assertTrue(found.getAdapter().getCount() > 0);
        GeoAlarmContract.AddressInfo first = (GeoAlarmContract.AddressInfo) found.getAdapter().getItem(0);
        assertEquals("Museum", first.formatAddress);
        found.performItemClick(null, 0, 0);
        idle();

        Reminder result = save(activity);
        assertEquals("Museum", result.formattedAddress);
        assertEquals(first.lat, result.latitude, 1e-9);
        assertEquals(first.lon, result.longitude, 1e-9);
        // Home's latitude was 31.1. A different saved latitude proves that the search pick
        // replaced the earlier history pick.
        assertNotEquals(31.1, result.latitude, 1e-6);
    }

    @Test
    public void placeOfASavedNoteIsStoredWithTheAlarmServiceAtOnce() {
        // With mode 2, save also stores the place with the alarm service and returns it under
        // last_saved_reminder. Its uuid is used to look up the stored row.
        Activity activity = start(new Reminder(), 2);
        Reminder result = save(activity);
        Reminder saved = shadowOf(activity).getResultIntent().getParcelableExtra("last_saved_reminder");
        Reminder stored = GeoAlarmContract.queryReminderByUUID(activity, saved.uuid);
        assertEquals(result.formattedAddress, stored.formattedAddress);
        // No place was picked, so the stored place is the device location, and 500 is the radius
        // expected when none was chosen.
        assertEquals(HERE_LAT, stored.latitude, 1e-9);
        assertEquals(500f, stored.radius, 0f);
    }
}
