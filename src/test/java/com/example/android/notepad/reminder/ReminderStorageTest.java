/*
 * Checks what GeoAlarmContract stores, and how stored place reminders feed the address history.
 * Both tests need the data key loaded in setUp, because history rows are written encrypted. The
 * first walks one reminder through add, query, update, list and delete, including the false
 * results for a second delete and for updating a missing row. The second adds three reminders and
 * one unknown address, then reads the history both through HistoryAddressProvider and raw through
 * its content URI. placeReminder is also used by ReminderAlarmTest.
 */
package com.example.android.notepad.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.example.android.notepad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Reminder storage against the alarm service (GeoAlarmContract) and the address history
 * (HistoryAddressProvider).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderStorageTest {
    /**
     * Queried directly so the test sees the row values as they are stored, before any decryption.
     */
    private static final Uri HISTORY = Uri.parse("content://com.android.notepad.history/histories");

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.registerStandIns(context);
        // The data key the app's start loads.
        EncryptUtil.getSecretKeyFromFile(context);
    }

    /**
     * A place reminder with a 1000 m radius and a validity of one day, 86,400,000 ms. Callers
     * change the type or the times when they need another kind.
     */
    static Reminder placeReminder(double lat, double lon, String address) {
        Reminder reminder = new Reminder();
        reminder.type = Reminder.REMINDER_TYPE_LOCATION;
        reminder.latitude = lat;
        reminder.longitude = lon;
        reminder.radius = 1000;
        reminder.validateDate = 24L * 60 * 60 * 1000;
        reminder.formattedAddress = address;
        return reminder;
    }

    @Test
    public void reminderIsAddedUpdatedListedAndDeleted() {
        Reminder reminder = placeReminder(31.2304, 121.4737, "People's Square");
        // The two clock readings bound the start time that the contract sets when it stores a
        // place reminder.
        long before = System.currentTimeMillis();
        assertTrue(GeoAlarmContract.addReminder(context, reminder));
        long after = System.currentTimeMillis();

        Reminder stored = GeoAlarmContract.queryReminderByUUID(context, reminder.uuid);
        assertEquals(Reminder.REMINDER_TYPE_LOCATION, stored.type);
        assertEquals(31.2304, stored.latitude, 1e-9);
        assertEquals(121.4737, stored.longitude, 1e-9);
        assertEquals(1000f, stored.radius, 0f);
        assertEquals("People's Square", stored.formattedAddress);
        // The place reminder's validity starts when it is stored.
        assertTrue(stored.startTime >= before && stored.startTime <= after);
        assertFalse(Reminder.isExpired(context, stored));

        reminder.formattedAddress = "The Bund";
        assertTrue(GeoAlarmContract.updateReminder(context, reminder));
        assertEquals("The Bund", GeoAlarmContract.queryReminderByUUID(context, reminder.uuid).formattedAddress);

        // constructReminderList returns the reminders keyed by uuid. The cursor stays open until
        // the test closes it.
        Cursor cursor = GeoAlarmContract.queryReminderCursor(context);
        Map<String, Reminder> all = GeoAlarmContract.constructReminderList(cursor);
        cursor.close();
        assertEquals(1, all.size());
        assertEquals("The Bund", all.get(reminder.uuid).formattedAddress);

        assertTrue(GeoAlarmContract.deleteReminder(context, reminder.uuid));
        assertNull(GeoAlarmContract.queryReminderByUUID(context, reminder.uuid));
        // A second delete and an update of the deleted row both return false, which lets callers
        // tell that the row is missing.
        assertFalse(GeoAlarmContract.deleteReminder(context, reminder.uuid));
        assertFalse(GeoAlarmContract.updateReminder(context, reminder));
    }

    /** Waits for the clock's next millisecond, so that each history row gets its own time. */
    private static void pause() {
        // Spins with yield instead of sleeping, so the wait is at most about a millisecond.
        // Without it, two adds in the same millisecond could tie on time, and newest-first order
        // could not be checked.
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
    }

    @Test
    public void storedAddressesJoinTheHistoryOnceEncryptedNewestFirst() {
        // Home is added twice with the same coordinates, and the unknown-address entry is left out
        // of the list. The history should therefore hold two rows: Home, moved to the top by its
        // second add, then Office.
        GeoAlarmContract.addReminder(context, placeReminder(31.1, 121.1, "Home"));
        pause();
        GeoAlarmContract.addReminder(context, placeReminder(31.2, 121.2, "Office"));
        pause();
        GeoAlarmContract.addReminder(context, placeReminder(31.1, 121.1, "Home"));
        GeoAlarmContract.AddressInfo unknown = new GeoAlarmContract.AddressInfo();
        unknown.lat = 31.3;
        unknown.lon = 121.3;
        unknown.formatAddress = ExtendGaodeManager.UNKNOWN_ADDRESS_NAME;
        HistoryAddressProvider.addAddress(context, unknown);

        List<GeoAlarmContract.AddressInfo> history = HistoryAddressProvider.queryHistoryList(context);
        assertEquals(2, history.size());
        assertEquals("Home", history.get(0).formatAddress);
        assertEquals(31.1, history.get(0).lat, 1e-9);
        assertEquals(121.1, history.get(0).lon, 1e-9);
        assertEquals("Office", history.get(1).formatAddress);

        // No raw row may hold a plain address or a latitude starting with "31.", which shows that
        // addresses and coordinates are stored encrypted.
        Cursor rows = context.getContentResolver().query(HISTORY, null, null, null, null);
        while (rows.moveToNext()) {
            String address = rows.getString(rows.getColumnIndex("address"));
            assertNotEquals("Home", address);
            assertNotEquals("Office", address);
            assertFalse(rows.getString(rows.getColumnIndex("lat")).startsWith("31."));
        }
        rows.close();

        HistoryAddressProvider.clearHistory(context);
        assertTrue(HistoryAddressProvider.queryHistoryList(context).isEmpty());
    }
}
