/*
 * Wraps a notes cursor and presents the fixed four-column schema that the search framework reads
 * for suggestions. The _id and title values come from the current wrapped row, while the intent
 * action and intent data columns are computed for each row. Column count, name and index lookups
 * answer from COLUMNS rather than the wrapped cursor, so callers never see its own columns. Row
 * movement and closing are left to CursorWrapper.
 */
package com.example.android.notepad.data;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Search suggestions over a notes cursor: each row shows the note's title and opens the editor
 * on that note with the search key (?NoteEditor=search&search=key&id=_id).
 */
public class SuggestionsCursor extends CursorWrapper {
    /**
     * The order here must match the COLUMN_* indices below, because getString and getType switch
     * on those indices.
     */
    private static final String[] COLUMNS = new String[] {
        "_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA };

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_TEXT_1 = 1;
    private static final int COLUMN_INTENT_ACTION = 2;
    private static final int COLUMN_INTENT_DATA = 3;

    private final String mKey;
    /**
     * Both indices point into the wrapped cursor and are looked up once, giving -1 for a missing
     * column. getString checks mTitleIndex for -1 but passes mIdIndex to super as is.
     */
    private final int mIdIndex;
    private final int mTitleIndex;

    public SuggestionsCursor(Context context, Cursor cursor, String key) {
        super(cursor);
        // A null key becomes "", so the data URI always carries a search parameter.
        mKey = key == null ? "" : key;
        mIdIndex = cursor.getColumnIndex("_id");
        mTitleIndex = cursor.getColumnIndex("title");
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String[] getColumnNames() {
        // Cloning keeps callers from changing the shared static array.
        return COLUMNS.clone();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNS[columnIndex];
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(columnName)) {
                return i;
            }
        }
        // An unknown name gives -1, as the Cursor contract expects, and getColumnIndexOrThrow
        // builds on this.
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public int getType(int columnIndex) {
        return columnIndex == COLUMN_ID ? FIELD_TYPE_INTEGER : FIELD_TYPE_STRING;
    }

    @Override
    public boolean isNull(int columnIndex) {
        // Nullness follows getString, so the title column reads as null when the wrapped cursor
        // has no title column.
        return getString(columnIndex) == null;
    }

    @Override
    public long getLong(int columnIndex) {
        // Columns other than _id go through getString and Long.parseLong, which throws
        // NumberFormatException on text that is not a number.
        return columnIndex == COLUMN_ID ? super.getLong(mIdIndex) : Long.parseLong(getString(columnIndex));
    }

    @Override
    public int getInt(int columnIndex) {
        return (int) getLong(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        switch (columnIndex) {
            case COLUMN_ID:
                return super.getString(mIdIndex);
            case COLUMN_TEXT_1:
                return mTitleIndex < 0 ? null : super.getString(mTitleIndex);
            case COLUMN_INTENT_ACTION:
                return Constants.ACTION_NOTE_EDITOR_SEARCH;
            case COLUMN_INTENT_DATA:
                // For key "cat" and id 7 this gives CONTENT_URI?NoteEditor=search&search=cat&id=7,
                // with Uri.Builder percent-encoding each value.
                return DBConstants.NotesTable.CONTENT_URI.buildUpon()
                        .appendQueryParameter("NoteEditor", "search")
                        .appendQueryParameter("search", mKey)
                        .appendQueryParameter("id", super.getString(mIdIndex)).build().toString();
            default:
                // Any index outside 0..3 lands here.
                throw new IllegalArgumentException("column " + columnIndex + " does not exist");
        }
    }
}
