/*
 * Cursor loader that, for the notes table URI, also gathers extra data for the notes list: the ids
 * of all matching notes in sort order, each note's first image file name, and all tag views.
 * loadInBackground stores these in fields, and the getters return the live collections, which the
 * next load clears and refills. When geo reminders were enabled at construction, the notes cursor
 * comes back combined with a reminder cursor in a NotesLoaderResult. A failed query yields null,
 * and if internal storage is nearly full a toast is posted through the handler.
 */
package com.example.android.notepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.util.IoUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WrappedCursorLoader extends CursorLoader {
    public static final String TAG = "CursorLoader";
    /**
     * Bound to the constructing thread's looper, so the toast runs there rather than on the
     * loader's background thread.
     */
    private final Handler mHandler = new Handler();
    private ArrayList<Long> mAllIds = new ArrayList<Long>();
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, String> mFirestImageNames = new HashMap<Long, String>();
    private ArrayList<TagViewData> mListTag = new ArrayList<TagViewData>();
    private boolean mIsGeoFenceEnable = false;
    private ForceLoadContentObserver mForceObserver = new ForceLoadContentObserver();

    public WrappedCursorLoader(Context context) {
        super(context);
        mIsGeoFenceEnable = RemindUtils.isGeoReminderEnable(context);
    }

    public WrappedCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mIsGeoFenceEnable = RemindUtils.isGeoReminderEnable(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = null;
        try {
            // Any exception leaves c null, which skips the extra data below and returns null.
            c = super.loadInBackground();
        } catch (Exception e) {
            if (!diskInternalSpaceAvailable()) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), getContext().getResources().getString(
                                R.string.memory_full_Toast), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (c != null && getUri().equals(DBConstants.NotesTableVersionOne.CONTENT_URI)) {
            mAllIds.clear();
            String mFirestImageName = null;
            Cursor cursor = null;
            try {
                // A second query with the same selection, arguments and sort order, so mAllIds
                // follows the row order of c.
                cursor = getContext().getContentResolver().query(getUri(),
                        new String[] { "_id", "content", "first_attach_name" },
                        getSelection(), getSelectionArgs(), getSortOrder());
                long id;
                mFirestImageNames.clear();
                while (cursor != null && cursor.moveToNext()) {
                    id = cursor.getLong(0);
                    mAllIds.add(id);
                    mFirestImageName = cursor.getString(2);
                    // Notes without a stored first attachment name fall back to parsing their
                    // content; a note with neither has any earlier map entry removed.
                    if (TextUtils.isEmpty(mFirestImageName)) {
                        mFirestImageName = getFirstImageName(cursor.getString(1));
                    }
                    if (mFirestImageName != null) {
                        mFirestImageNames.put(id, mFirestImageName);
                    } else {
                        mFirestImageNames.remove(id);
                    }
                    mFirestImageName = null;
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                Log.w(TAG, "loadInBackground exception occur, ignore it: " + e.getMessage());
            } finally {
                IoUtils.closeQuietly(cursor);
            }
            NotesDataHelper dataHelper = new NotesDataHelper(getContext());
            mListTag = dataHelper.queryAllTagView();
        }
        if (c != null && getUri().equals(DBConstants.NotesTableVersionOne.CONTENT_URI) && mIsGeoFenceEnable) {
            Cursor reminderC = GeoAlarmContract.queryReminderCursor(getContext());
            NotesLoaderResult result = new NotesLoaderResult(c, reminderC, mForceObserver);
            return result;
        } else {
            return c;
        }
    }

    public ArrayList<Long> getAllIds() {
        return mAllIds;
    }

    public ArrayList<TagViewData> getListTagData() {
        return mListTag;
    }

    public HashMap<Long, String> getmFirestImageNames() {
        return mFirestImageNames;
    }

    public static boolean diskInternalSpaceAvailable() {
        StatFs fs = null;
        try {
            fs = new StatFs("data");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "diskInternalSpaceAvailable : IllegalArgumentException = " + e.getMessage());
            return false;
        }
        long spaceOfUse = 0L;
        Log.d(TAG, "diskInternalSpaceAvailable : fs.getAvailableBlocks() = "
                        + fs.getAvailableBlocks());
        // The long cast keeps large block counts from overflowing int. The threshold is 512 KiB:
        // 100 free blocks of 4096 bytes give 409600 and count as full, and a path StatFs rejects
        // also counts as full.
        spaceOfUse = (long)fs.getAvailableBlocks() * fs.getBlockSize();
        return (spaceOfUse > 512 * 1024);
    }

    /**
     * Get first image name.
     *
     * @param content note content need to parser
     * @return image name, if no image in content, return null;
     */
    private String getFirstImageName(String content) {
        if (content != null) {
            // Splits content on the element separator and returns the name from the first
            // attachment element: the text after the type string and its '|', cut after the last
            // '/'. For example, type|/notes/img/a.jpg gives a.jpg, and a path with no '/' is
            // returned whole. Elements no longer than that prefix are skipped.
            String[] elements = content.split("<>><><<<");
            if (elements.length == 0) {
                return null;
            }
            for (String str : elements) {
                if (str != null && str.startsWith(NoteElement.Type.Attachment.toString())) {
                    int len = (NoteElement.Type.Attachment.toString() + "|")
                            .length();
                    if (str.length() > len) {
                        String path = str.substring(len);
                        int index = path.lastIndexOf('/');
                        return path.substring(index + 1);
                    }
                }
            }
        }
        return null;
    }
}
