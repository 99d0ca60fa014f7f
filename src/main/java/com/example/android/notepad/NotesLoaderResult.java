/*
 * Wraps a notes cursor and also holds a cursor of reminders plus a map built from it, so one
 * loader result carries both. The given observer is registered on the reminder cursor. close
 * releases the map, unregisters the observer and closes both cursors.
 */
package com.example.android.notepad;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;

import java.util.Map;

/**
* <h>NotesLoaderResult</h>
* <p>
* Loader's result of note and reminder.
*/
class NotesLoaderResult extends CursorWrapper {
  private Cursor mReminderCursor;
  private ContentObserver mForceLoadContentObserver;

  /**
   * Built from the reminder cursor; stays null when none was given.
   */
  public Map<String, Reminder> reminderHashMap;

  public NotesLoaderResult(Cursor notesCursor,
                           Cursor reminderCursor, ContentObserver forceLoadContentObserver) {
    super(notesCursor);

    this.mReminderCursor = reminderCursor;
    this.mForceLoadContentObserver = forceLoadContentObserver;

    // Without a reminder cursor, neither the map nor the observer registration is set up.
    if (this.mReminderCursor != null) {
      this.reminderHashMap = GeoAlarmContract.constructReminderList(reminderCursor);
      this.mReminderCursor.registerContentObserver(mForceLoadContentObserver);
    }
  }

  @Override
  public void close() {
    super.close();
    if (reminderHashMap != null) {
      reminderHashMap.clear();
    }
    if (mReminderCursor != null) {
      // Unregistered before closing, undoing the registration made in the constructor.
      mReminderCursor.unregisterContentObserver(mForceLoadContentObserver);
      mReminderCursor.close();
    }
  }

  /**
   * True for a null result, a null wrapped notes cursor, or one with no rows; reminders are not
   * considered.
   */
  public static boolean isEmpty(NotesLoaderResult data) {
    return (data == null
            || data.getWrappedCursor() == null
            || data.getWrappedCursor().getCount() == 0);
  }
}
