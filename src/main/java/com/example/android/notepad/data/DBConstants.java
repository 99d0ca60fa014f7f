package com.example.android.notepad.data;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Uris, projections and column sets of the notes database (tables notes and folds, view
 * fold_views) served by NotePadProvider.
 */
public final class DBConstants {
    /**
     * Every uri below is built on this authority, so it must name the notes provider.
     */
    public static final String AUTHORITY = "com.google.provider.NotePad";

    private DBConstants() {
    }

    /**
     * Uris of the notes provider.
     */
    public static final class NotesTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
        public static final Uri FOLD_URI = Uri.parse("content://" + AUTHORITY + "/folds");
        /**
         * Tags live in the folds table, so TAG_URI and FOLD_URI are the same uri.
         */
        public static final Uri TAG_URI = FOLD_URI;
        public static final Uri TAG_VIEWS = Uri.parse("content://" + AUTHORITY + "/fold_views");
        /**
         * Read by NotesDataHelper.queryAllRecords, which gets one row holding a count.
         */
        public static final Uri NEED_SYNC_URI = Uri.parse("content://" + AUTHORITY + "/is_need_sync");

        private NotesTable() {
        }
    }

    /**
     * The notes list uri the loaders watch.
     */
    public static final class NotesTableVersionOne {
        /**
         * The same uri, so observers of either see the same changes.
         */
        public static final Uri CONTENT_URI = NotesTable.CONTENT_URI;

        private NotesTableVersionOne() {
        }
    }

    /**
     * Tag columns in the order TagData(Cursor) reads them.
     */
    public static final class NotesTableVersion {
        /**
         * The order is read by position, so a new column goes at the end or every later index
         * shifts.
         */
        public static final String[] TAGS_READ_PROJECTION = new String[] {
            "_id", "name", "sort_key", "create_time", "last_update_time", "type", "uuid",
            "extend_fields", "delete_flag", "color", "user_order", "dirty", "data1", "data2",
            "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "guid" };

        private NotesTableVersion() {
        }
    }

    /**
     * Fold columns of the backup and the column sets a restored row is trimmed to.
     */
    public static final class NotesTableVersionThree {
        /**
         * The same array, so the fold backup carries the tag columns.
         */
        public static final String[] READ_FOLD_PROJECTION = NotesTableVersion.TAGS_READ_PROJECTION;

        private static final Set<String> FOLD_COLUMNS = new HashSet<String>(
                Arrays.asList(READ_FOLD_PROJECTION));

        private static final Set<String> NOTE_COLUMNS = new HashSet<String>(
                Arrays.asList(NotesTableVersionSeven.READ_NOTE_PROJECTION));

        private static final int FOLD_ITEMS_CODE = 4;

        private static final int TAG_BACKUP_NEW_CODE = 6;

        private NotesTableVersionThree() {
        }

        /**
         * Drops the keys the tables of this version don't have, so rows backed up by another
         * version insert; the old single "note" field stays for NotesDataCompat.
         */
        public static void adapterContentValues(ContentValues values, int code) {
            if (values == null) {
                return;
            }
            // The fold and tag codes of NotesBackupContentProvider.
            boolean isFold = code == FOLD_ITEMS_CODE || code == TAG_BACKUP_NEW_CODE;
            Set<String> columns = isFold ? FOLD_COLUMNS : NOTE_COLUMNS;
            // Iterates a copy of the keys so that removing from values does not disturb the loop.
            for (String key : new HashSet<String>(values.keySet())) {
                // E.g. a note row with title, note and foo keeps title and note; a fold row loses
                // note as well.
                if (!columns.contains(key) && (isFold || !"note".equals(key))) {
                    values.remove(key);
                }
            }
        }
    }

    /**
     * Note columns in the order NoteData(Cursor) reads them.
     */
    public static final class NotesTableVersionSeven {
        public static final String[] READ_NOTE_PROJECTION = new String[] {
            "_id", "title", "content", "created", "modified", "favorite", "has_attachment",
            "prefix_uuid", "remind_id", "fold_id", "dirty", "unstructure", "first_attach_name",
            "is_lunar", "html_content", "delete_flag", "extend_fields", "has_todo", "data1",
            "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10",
            "tag_id", "guid", "need_reminded", "unstruct_uuid" };

        private NotesTableVersionSeven() {
        }
    }
}
