/*
 * Exposes the notepad's SQLite data (notes, the tag table folds and the fold_views count view)
 * through a content provider whose URI patterns sit under the com.google.provider.NotePad
 * authority. Each of query, insert, update and delete maps the URI through sUriMatcher to a table
 * and an optional _id clause, then runs it against the database from the nested DatabaseHelper.
 * The write paths then notify the URI, the tag view URI and the home-screen widget. DatabaseHelper
 * creates the schema at version 9 and upgrades it one version at a time, adding triggers that keep
 * each note's tag reference in step with folds; if an upgrade step fails, it drops the tables and
 * rebuilds them. A single note can also be streamed as plain text through the pipe writer,
 * thumbnails are served as files, and call answers a reminder status request.
 */
package com.example.android.notepad.data;

import android.app.SearchManager;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.example.android.notepad.backup.NotesDataCompat;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;
import com.example.android.notepad.widget.NotesWidgetProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements PipeDataWriter<Cursor> so that openTypedAssetFile can pass a note cursor to
 * writeDataToPipe, which writes the note as text into one end of a pipe.
 */
public class NotePadProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {
    private static final String TAG = "NotePadProvider";

    /**
     * Projection map used to select columns from the database
     */
    private static HashMap<String, String> sNotesProjectionMap;

    /**
     * The index of the note column
     */
    private static final int READ_NOTE_NOTE_INDEX = 2;
    /**
     * The index of the title column
     */
    private static final int READ_NOTE_TITLE_INDEX = 1;
    /*
     * Defines a handle to the database helper object. The DatabaseHelper class is defined
     * in a following section.
     */
    private DatabaseHelper mOpenHelper;
    /*
     * Constants used by the Uri matcher to choose an action based on the pattern
     * of the incoming URI
     */
    // The incoming URI matches the main table URI pattern
    private static final int NOTES = 1;
    // The incoming URI matches the note ID URI pattern
    private static final int NOTE_ID = 2;
    // The incoming URI matches the search suggestions URI pattern
    private static final int NOTE_SEARCH = 3;
    // The incoming URI matches the search suggestions query URI pattern
    private static final int NOTE_SEARCH_QUERY = 4;
    // The incoming URI matches the tag URI pattern
    private static final int TAGS = 5;
    // The incoming URI matches the tag id URI pattern
    private static final int TAG_ID = 6;
    // the incoming URI matches the tags view URI pattern
    private static final int VIEW_ID = 7;
    // The incoming URI matches the need sync URI pattern
    private static final int NEED_SYNC = 8;
    // The incoming URI matches the Thumb URI pattern
    private static final int THUMB = 9;
    /**
     * A UriMatcher instance
     */
    private static final UriMatcher sUriMatcher;
    static {
        // Every pattern below is matched against the authority com.google.provider.NotePad. A '#'
        // segment accepts only digits, so the NOTE_ID and TAG_ID ids that query, update and delete
        // splice into SQL are numeric. A '*' segment accepts any single segment.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.google.provider.NotePad",
                "notes",
                NOTES);
        sUriMatcher.addURI("com.google.provider.NotePad",
                "notes/#",
                NOTE_ID);
        sUriMatcher.addURI("com.google.provider.NotePad",
                SearchManager.SUGGEST_URI_PATH_QUERY,
                NOTE_SEARCH);
        // Only this form carries a search key; query reads it from path segment 1.
        sUriMatcher.addURI("com.google.provider.NotePad",
                SearchManager.SUGGEST_URI_PATH_QUERY
                        + "/*",
                NOTE_SEARCH_QUERY);
        // The tag table is exposed as folds. fold_views is only readable, since insert, update and
        // delete have no VIEW_ID case and throw for it.
        sUriMatcher.addURI("com.google.provider.NotePad",
                "/folds",
                TAGS);
        sUriMatcher.addURI("com.google.provider.NotePad",
                "/folds/#",
                TAG_ID);
        sUriMatcher.addURI("com.google.provider.NotePad",
                "/fold_views",
                VIEW_ID);
        sUriMatcher.addURI("com.google.provider.NotePad",
                "/is_need_sync",
                NEED_SYNC);
        // Handled only by openTypedAssetFile; query and the write methods fall into their default
        // branch and throw for this code.
        sUriMatcher.addURI("com.google.provider.NotePad",
                "thumbs/*",
                THUMB);
        /*
         * Creates and initializes a projection map that returns each column name to itself
         */
        sNotesProjectionMap = new HashMap<String, String>();
        // Each exposed notes column maps to itself. query installs this map for note and search
        // URIs only; folds and fold_views queries run without a map.
        sNotesProjectionMap.put("_id", "_id");
        sNotesProjectionMap.put("title", "title");
        sNotesProjectionMap.put("content", "content");
        sNotesProjectionMap.put("created", "created");
        sNotesProjectionMap.put("modified", "modified");
        sNotesProjectionMap.put("favorite", "favorite");
        sNotesProjectionMap.put("has_attachment", "has_attachment");
        sNotesProjectionMap.put("prefix_uuid", "prefix_uuid");
        sNotesProjectionMap.put("remind_id", "remind_id");
        sNotesProjectionMap.put("need_reminded", "need_reminded");
        sNotesProjectionMap.put("tag_id", "tag_id");
        sNotesProjectionMap.put("fold_id", "fold_id");
        sNotesProjectionMap.put("guid", "guid");
        sNotesProjectionMap.put("unstruct_uuid", "unstruct_uuid");
        sNotesProjectionMap.put("dirty", "dirty");
        sNotesProjectionMap.put("unstructure", "unstructure");
        sNotesProjectionMap.put("first_attach_name", "first_attach_name");
        sNotesProjectionMap.put("is_lunar", "is_lunar");
        sNotesProjectionMap.put("html_content", "html_content");
        sNotesProjectionMap.put("delete_flag", "delete_flag");
        sNotesProjectionMap.put("extend_fields", "extend_fields");
        sNotesProjectionMap.put("has_todo", "has_todo");
        sNotesProjectionMap.put("data1", "data1");
        sNotesProjectionMap.put("data2", "data2");
        sNotesProjectionMap.put("data3", "data3");
        sNotesProjectionMap.put("data4", "data4");
        sNotesProjectionMap.put("data5", "data5");
        sNotesProjectionMap.put("data6", "data6");
        sNotesProjectionMap.put("data7", "data7");
        sNotesProjectionMap.put("data8", "data8");
        sNotesProjectionMap.put("data9", "data9");
        sNotesProjectionMap.put("data10", "data10");
        sNotesProjectionMap.put("note", "note");
    }
    /**
     * Only plain text is offered, and getStreamTypes returns it only for a single-note URI.
     */
    static ClipDescription noteStreamTypes = new ClipDescription(null,
            new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });

    @Override
    public boolean onCreate() {
        // Sets up the index search parser first. The database itself is not opened here:
        // SQLiteOpenHelper opens or creates it on the first getReadableDatabase or
        // getWritableDatabase call.
        IndexSearchConfig.createNotePadIndexSearchParser();

        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds the query in three passes. The first switch picks the table, projection map and any
     * _id clause. setSortOrder then adds the default order and the delete_flag filter. The second
     * switch wraps search results in SuggestionsCursor. If a step in the try block throws, the
     * exception is logged and c is returned as it stands, which is null when the query itself
     * threw.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // notes is the default table; the tag cases below replace it with folds or fold_views.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("notes");
        // Seeds the where clause with an always-true term, so every later appendWhere can start
        // with " and " whatever the URI. For example, notes/7 gives 1 = 1 and _id=7.
        qb.appendWhere(" 1 = 1 ");
        String sortOrderString = "";
        String searchKey = "";
        switch (sUriMatcher.match(uri)) {
        // If the incoming URI was for all of the notes table
            case NOTES:
                qb.setProjectionMap(sNotesProjectionMap);
                break;
            /*
             * If the incoming URI was for a single row, in this case, it matches the note ID URI
             * pattern, and the notes table, and sets the where clause to pick out the row ID from
             * the incoming URI.
             */
            case NOTE_ID:
                qb.setProjectionMap(sNotesProjectionMap);
                qb.appendWhere(" and _id=" + uri.getPathSegments().get(1));
                break;
            case NOTE_SEARCH:
                qb.setProjectionMap(sNotesProjectionMap);
                break;
            // If the incoming URI was for direct full-text search.
            case NOTE_SEARCH_QUERY: {
                NotesDataHelper nd = new NotesDataHelper(getContext());
                qb.setProjectionMap(sNotesProjectionMap);
                selection = nd.getSearchSelection();
                searchKey = uri.getPathSegments().get(1);
                selectionArgs = nd.getSearchSelectionArgs(searchKey, null);
                break;
            }
            // Tag queries get no projection map and no delete_flag filter, so the caller's columns
            // and selection pass through unchanged.
            case TAGS: {
                qb.setTables("folds");
                break;
            }
            case TAG_ID: {
                qb.setTables("folds");
                qb.appendWhere(" and _id=" + uri.getPathSegments().get(1));
                break;
            }
            case VIEW_ID: {
                qb.setTables("fold_views");
                break;
            }
            // Returns one row whose count is the number of notes with delete_flag 0 (from the
            // selection) plus the number of folds with delete_flag 0 (from the subquery). For
            // example, 3 live notes and 2 live folds give count = 5. The caller's projection,
            // selection and arguments are ignored.
            case NEED_SYNC: {
                qb.setTables("notes");
                projection = new String[] {
                    "count(*) + (select count(*) from folds where delete_flag = 0) as count" };
                selection = "delete_flag = 0 ";
                selectionArgs = null;
                break;
            }
            default: {
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        // Must run before qb.query because, for NOTES and NOTE_ID, it appends the delete_flag
        // filter to qb as a side effect. The match is computed again here rather than kept from
        // the switch.
        sortOrderString = setSortOrder(sortOrder, qb, sUriMatcher.match(uri));
        Cursor c = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // Runs after the switch so that the table it chose decides whether a default
            // projection applies.
            projection = setProjectionIfNull(projection, qb);
            c = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrderString
                );
            // Registers the request URI so that the notifyChange calls in insert, update and
            // delete reach observers of this cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            // Only the two search codes return a wrapper; every other code leaves this switch and
            // returns the raw cursor below.
            switch (sUriMatcher.match(uri)) {
                case NOTE_SEARCH:
                case NOTE_SEARCH_QUERY:
                    return new SuggestionsCursor(getContext(), c, searchKey);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "query happend RuntimeException");
        } catch (Exception e) {
            Log.e(TAG, ":SQLiteCantOpenDatabaseException happened");
        }
        return c;
    }

    /**
     * Replaces a null projection only when the table is notes. folds and fold_views keep null,
     * which SQLiteQueryBuilder treats as all columns.
     */
    public String[] setProjectionIfNull(String[] projection, SQLiteQueryBuilder qb) {
        if (projection == null
                && qb.getTables().equals("notes")) {
            projection = DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION;
        }
        return projection;
    }

    /**
     * Returns the ORDER BY text for a match code. NOTES and NOTE_ID default to newest modified
     * first and also add delete_flag = 0 to qb. VIEW_ID defaults to user_order descending. Every
     * other code returns null, dropping any sortOrder the caller passed.
     */
    public String setSortOrder(String sortOrder, SQLiteQueryBuilder qb, int code) {
        String odString = null;
        switch (code) {
            case NOTES:
            case NOTE_ID:
                if (TextUtils.isEmpty(sortOrder)) {
                    odString = "modified DESC";
                } else {
                    odString = sortOrder;
                }
                // Hides soft-deleted notes. It relies on the " 1 = 1 " seed that query puts in
                // first. The search codes do not reach this branch.
                qb.appendWhere(" and delete_flag = 0 ");
                break;

            case VIEW_ID:
                if (TextUtils.isEmpty(sortOrder)) {
                    odString = "user_order DESC";
                } else {
                    odString = sortOrder;
                }
                break;
            default:
                break;
        }
        return odString;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        mOpenHelper.close();
    }

    /**
     * A NoteEditor=search query parameter takes precedence over the path. Otherwise only the two
     * note URIs have types, and every other pattern, tags included, throws
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        if ("search".equals(uri.getQueryParameter("NoteEditor"))) {
            return "vnd.android-dir/notes-list";
        }

        switch (sUriMatcher.match(uri)) {
            case NOTES:
                return "vnd.android.cursor.dir/vnd.google.note";

            case NOTE_ID:
                return "vnd.android.cursor.item/vnd.google.note";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The notes directory offers no stream types. A single note offers text/plain when the filter
     * accepts it; filterMimeTypes returns null when nothing matches.
     */
    @Override
    public String[] getStreamTypes(Uri url, String mimeTypeFilter) {
        switch (sUriMatcher.match(url)) {
        // The data URI points to a directory.
            case NOTES:
                // Returns an empty array rather than null, so openTypedAssetFile skips the pipe
                // and falls back to the base class.
                return new String[0];

            // The data URI points to a single note.
            case NOTE_ID:
                return noteStreamTypes.filterMimeTypes(mimeTypeFilter);

            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }
    }

    /**
     * Thumbnail URIs are served from a generated file. Other URIs are streamed through a pipe when
     * getStreamTypes offers a type, and otherwise handled by the base class.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        int sriCode = sUriMatcher.match(uri);
        if (sriCode == THUMB) {
            String fileName = uri.getLastPathSegment();
            // The last segment must be a plain file name. Rejecting separators and the names . and
            // .. keeps the lookup inside the image directory.
            if (fileName == null || fileName.contains(File.separator)
                    || ".".equals(fileName) || "..".equals(fileName)) {
                throw new FileNotFoundException("Invalid thumbnail name in " + uri);
            }
            File imageFile = new File(NotesUtils.getImageFileDir(getContext()), fileName);
            // For thumbs/pic.jpg, the source is pic.jpg in the image directory. The output is
            // listitem_pic.jpg in the thumbs folder under the app's data directory, generated at
            // 50 by 50.
            String thumbFileName = "listitem_" + fileName;
            String filePath = null;
            try {
                // If resolving the path fails, the error is only logged and filePath stays null
                // when it is passed on.
                filePath = imageFile.getCanonicalPath();
            } catch (IOException e) {
                Log.w(TAG, "openTypedAssetFile -> IOException");
            } catch (SecurityException e) {
                Log.w(TAG, "openTypedAssetFile -> get file permission deny");
            }
            NotesUtils.generateThumbnail(getContext(), filePath, thumbFileName, 50, 50);
            File thumbFile = new File(new File(getContext().getApplicationInfo().dataDir
                    + "/thumbs/"), thumbFileName);
            // ParcelFileDescriptor.open throws FileNotFoundException if no thumbnail file exists
            // at this point.
            ParcelFileDescriptor readPipe = ParcelFileDescriptor.open(thumbFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(readPipe, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        // For non-thumbnail URIs, this throws IllegalArgumentException for any pattern other than
        // notes and notes/#. It returns null when the filter matches nothing.
        String[] mimeTypes = getStreamTypes(uri, mimeTypeFilter);

        if (mimeTypes != null && mimeTypes.length > 0) {
            // Reads with the read projection so that the title and note indexes used by
            // writeDataToPipe line up. An empty result becomes FileNotFoundException.
            Cursor c = query(uri, DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION, null, null, null);
            if (c != null && !c.moveToFirst()) {
                throw new FileNotFoundException("Unable to query " + uri);
            }
            // openPipeHelper returns the read end at once and runs writeDataToPipe with this
            // cursor on the write end. The cursor is closed there, not here.
            return new AssetFileDescriptor(openPipeHelper(uri, mimeTypes[0], opts, c, this), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
            Bundle opts, Cursor c) {
        FileOutputStream fout = null;
        OutputStreamWriter ow = null;
        PrintWriter pw = null;
        try {
            fout = new FileOutputStream(output.getFileDescriptor());
            ow = new OutputStreamWriter(fout, "UTF-8");
            pw = new PrintWriter(ow);

            pw.println(c.getString(READ_NOTE_TITLE_INDEX));
            // The empty line separates the title from the body in the streamed text.
            pw.println("");
            pw.println(c.getString(READ_NOTE_NOTE_INDEX));

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "UnsupportedEncodingException " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(c);
            if (pw != null) {
                // Flushing before anything is closed pushes the buffered text into the pipe. Each
                // stream is then closed quietly, one at a time.
                pw.flush();
            }
            IoUtils.closeQuietly(ow);
            IoUtils.closeQuietly(fout);
            IoUtils.closeQuietly(pw);
        }
    }

    /**
     * Accepts only the notes and tags URIs. A note must carry both title and content, or null is
     * returned without writing. Missing timestamps all get the same now value, favorite and
     * has_attachment default to false, and a fresh attachment prefix is generated. For a tag,
     * last_update_time is always overwritten with now.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the notes and tags URIs are allowed for inserts.
        ContentValues values;

        // If the incoming values map is not null, uses it for the new values.
        if (initialValues != null) {
            // Works on a copy, so the defaults added below do not appear in the caller's
            // ContentValues.
            values = new ContentValues(initialValues);
        } else {
            // Otherwise, create a new value map
            values = new ContentValues();
        }

        Long now = Long.valueOf(System.currentTimeMillis());
        String tableName = "notes";
        // Passed as the null column hack. SQLite cannot insert a row with no columns, so an empty
        // value set inserts null into this column instead.
        String nullColumnName = "content";
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                // Make sure that the fields are all set
                if (values.containsKey("created") == false) {
                    values.put("created", now);
                }

                if (values.containsKey("modified") == false) {
                    values.put("modified", now);
                }

                if (values.containsKey("title") == false) {
                    // A missing title or content returns null and writes nothing; a database
                    // failure, by contrast, throws below.
                    return null;
                }

                if (values.containsKey("content") == false) {
                    return null;
                }

                if (values.containsKey("favorite") == false) {
                    values.put("favorite", false);
                }

                if (values.containsKey("has_attachment") == false) {
                    values.put("has_attachment", false);
                }

                if (values.containsKey("prefix_uuid") == false) {
                	// Each note gets its own prefix from NotesUtils unless the caller supplied
                	// one.
                	String pfx = NotesUtils.getUniqueAttachmentPrefix();
                    values.put("prefix_uuid", pfx);
                }
                break;
            case TAGS:
                tableName = "folds";
                nullColumnName = "name";
                values.put("last_update_time", now.longValue());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insert returns -1 on failure. Any result not above 0 ends in SQLException rather than a
        // null return.
        long rowId = db.insert(
                tableName,
                nullColumnName,
                values);
        if (rowId > 0) {
            // The new row's URI is the request URI plus the id; for example, notes with row id 12
            // gives notes/12. The tag view URI and the widget are also notified, since fold counts
            // may change.
            Uri noteUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            getContext().getContentResolver().notifyChange(DBConstants.NotesTable.TAG_VIEWS, null);
            NotesWidgetProvider.notifyDatasetChanged(getContext());
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Removes rows outright; setting delete_flag is done through update instead. Observers and the
     * widget are notified even when count is 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere = null;
        int count = 0;

        switch (sUriMatcher.match(uri)) {
            case NOTES:
                // A null where removes every row, as SQLiteDatabase.delete does when given no
                // clause.
                count = db.delete(
                    "notes",
                    where,
                    whereArgs
                );
                break;
            case NOTE_ID:
                // The caller's where is ANDed with the id. For example, notes/5 with where dirty =
                // 1 gives _id = 5 AND dirty = 1. whereArgs bind only the caller's placeholders.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }

                count = db.delete(
                        "notes",
                        finalWhere,
                        whereArgs
                    );
                break;
            // Deleting folds rows fires the after-delete trigger, which moves notes holding a
            // deleted tag's uuid to the uuid of the sys-def-Untagged tag.
            case TAGS:
                count = db.delete(
                        "folds",
                        where,
                        whereArgs
                    );
                break;
            case TAG_ID:
                finalWhere = "_id = " +
                        uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }

                count = db.delete(
                        "folds",
                        finalWhere,
                        whereArgs
                    );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(DBConstants.NotesTable.TAG_VIEWS, null);
        NotesWidgetProvider.notifyDatasetChanged(getContext());
        return count;
    }

    /**
     * Uses the same URI handling as delete, with one extra change notice on the version-one notes
     * URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere = null;
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case NOTES:
            	Log.d(TAG, "update notes:" + values + " where = " + where + ", args=" + Arrays.toString(whereArgs));
                count = db.update(
                        "notes",
                        values,
                        where,
                        whereArgs);
                Log.d(TAG, "update notes: afftected rows = " + count);
                break;

            case NOTE_ID:
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }

                count = db.update(
                        "notes",
                        values,
                        finalWhere,
                        whereArgs
                    );
                break;
                // for tag database
            case TAGS:
                // Updating folds rows fires the after-update trigger, which copies each row's new
                // uuid and _id into the notes that held its old uuid.
                count = db.update(
                        "folds",
                        values,
                        where,
                        whereArgs);
                break;
            case TAG_ID:
                finalWhere = "_id = " +
                        uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }

                count = db.update(
                        "folds",
                        values,
                        finalWhere,
                        whereArgs
                    );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(DBConstants.NotesTable.TAG_VIEWS, null);
        getContext().getContentResolver().notifyChange(DBConstants.NotesTableVersionOne.CONTENT_URI, null);
        NotesWidgetProvider.notifyDatasetChanged(getContext());
        return count;
    }

    /**
     * Creates and upgrades the notes database.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext = null;

        /**
         * The database name and version 9 are fixed here. onUpgrade steps toward this version, and
         * a stored version above it leads to onDowngrade.
         */
        DatabaseHelper(Context context) {
            super(context,
                    "note_pad.db",
                    null,
                    9);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	Log.d(TAG, "DatabaseHelper--onCreate");
        	db.execSQL("CREATE TABLE IF NOT EXISTS folds (_id INTEGER PRIMARY KEY,name TEXT,sort_key TEXT,create_time INTEGER,last_update_time INTEGER,type INTEGER DEFAULT 2,uuid TEXT,extend_fields TEXT,delete_flag INTEGER DEFAULT 0,color TEXT,user_order INTEGER DEFAULT 2147483647,dirty INTEGER DEFAULT 0,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT,guid TEXT);");
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT,content TEXT,created INTEGER,modified INTEGER,favorite INTEGER,has_attachment INTEGER,prefix_uuid TEXT,remind_id TEXT,need_reminded INTEGER,fold_id INTEGER DEFAULT 1,tag_id TEXT,dirty INTEGER DEFAULT 1,unstructure TEXT,first_attach_name TEXT,is_lunar INTEGER DEFAULT 0,html_content TEXT,delete_flag INTEGER DEFAULT 0,extend_fields TEXT,has_todo INTEGER DEFAULT 0,guid TEXT,unstruct_uuid TEXT,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT);");
            insertDefaultTags(db);
            // Runs the version 8 and then the version 9 trigger setup. Each statement has its own
            // try, so a failing one is logged and the rest still run. The delete trigger left at
            // the end is the one created by the version 9 setup.
            createTriggerForVersion8(db);
            createTriggerForVersion9(db);
            updateTagView(db);
        }

        /**
         * Recreates fold_views as every folds column plus number, the count of notes rows whose
         * fold_id equals the fold's _id, whatever their delete_flag. Dropping the view first lets
         * this replace the version 5 form.
         */
        private void updateTagView(final SQLiteDatabase db) {
    		db.execSQL("drop view if exists fold_views");
    		db.execSQL("CREATE VIEW fold_views AS SELECT *,(SELECT count(*) from  notes WHERE notes.fold_id = folds._id) AS number FROM folds;");
    		Log.i(TAG, "update fold_views success");
        }

        /**
         * Inserts the five built-in tags with orders 1 to 5 and fixed uuid strings, so every
         * database built here holds the same uuids for them.
         */
        private void insertDefaultTags(SQLiteDatabase db) {
            //CREATE SYSTEM DEFAULT INTERNAL TAGs
            insertDefaultTag(db, "sys-def-Untagged", "#FFFFFFFF",
                    1, "03141cec$4dc2$4fc7$b312$b7f83bf79db3");
            insertDefaultTag(db, "sys-def-work", "#ffff5848",
                    2, "18eb4e01$5bfd$42fd$8af5$3a6387aaa7f4");
            insertDefaultTag(db, "sys-def-life", "#ff2ed19f",
                    3, "226342d6$bda0$4c9b$87db$aa068e0b9dab");
            insertDefaultTag(db, "sys-def-personal",
                    "#ff3ed8ff",
                    4, "3d2ec7d5$c4ae$40bd$a9e2$abe3de3f6b10");
            insertDefaultTag(db, "sys-def-travel",
                    "#fffdb126",
                    5, "49c5f8ca$ee1b$4374$ac42$ea16de8817ea");
        }
        private void insertDefaultTag(SQLiteDatabase db, String theTagName, String theColor,
                int order, String uuid) {
            ContentValues tagItem = TagData.createDefaultTag(theTagName, theColor, order);
            // Only the untagged tag gets a fixed _id of 1; the others take the next free rowid.
            // The notes.fold_id default and the delete trigger depend on this id and on this tag's
            // name.
            if (theTagName.endsWith("sys-def-Untagged")) {
                tagItem.put("_id", (long)1);
            }
            tagItem.put("uuid", uuid);
            long id = db.insert("folds",
                    null,
                    tagItem);
            // A failed insert, for example when _id 1 is already taken, is only logged, and the
            // caller carries on.
            if (id != -1) {
                Log.d(TAG, "insert tag " + theTagName + " success ,id = " + id);
            } else {
                Log.e(TAG, "insert tag " + theTagName + " failed for som error occured");
            }
        }
        /**
         * Creates two triggers keyed on tag uuid. After a folds delete, notes holding the old uuid
         * take the sys-def-Untagged tag's uuid and are marked dirty. After a folds update, those
         * notes take the new uuid and _id, with dirty set to 1 if the _id or uuid changed and to 0
         * otherwise.
         */
        private void createTriggerForVersion7(SQLiteDatabase db) {
        	db.execSQL("create trigger TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG after delete on folds for each row begin update notes set tag_id = (select uuid from folds where name = 'sys-def-Untagged' limit 1),dirty = 1 where tag_id = old.uuid; end");
        	db.execSQL("create trigger TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG after update on folds for each row begin update notes set tag_id = new.uuid,fold_id=new._id,dirty = case when old._id <> new._id or old.uuid <> new.uuid then 1 else 0 end where tag_id=old.uuid;end");
            Log.i(TAG, "createTriggerForVersion7 success");
        }
        /**
         * Replaces the update trigger so that, when neither _id nor uuid changed, a note keeps its
         * current dirty value instead of being reset to 0. The delete trigger is created without
         * dropping it first, and its try only logs if the statement fails.
         */
        private void createTriggerForVersion8(SQLiteDatabase db) {
            try {
                db.execSQL("drop trigger IF EXISTS TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG");
            } catch (SQLException e) {
                Log.e(TAG, "createTriggerForVersion8 drop trigger fail");
            }
            try {
                db.execSQL("create trigger TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG after delete on folds for each row begin update notes set tag_id = (select uuid from folds where name = 'sys-def-Untagged' limit 1),dirty = 1 where tag_id = old.uuid; end");
            } catch (SQLException e) {
                Log.e(TAG, "createTriggerForVersion8 update after delete fail");
            }
            try {
                db.execSQL("create trigger TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG after update on folds for each row begin update notes set tag_id = new.uuid,fold_id=new._id,dirty = case when old._id <> new._id or old.uuid <> new.uuid then 1 else dirty end where tag_id=old.uuid;end");
            } catch (SQLException e) {
                Log.e(TAG, "createTriggerForVersion8 update after update");
            }
            Log.i(TAG, "createTriggerForVersion8 success");
        }
        /**
         * Drops and recreates the delete trigger so that notes moved to the untagged uuid keep
         * their dirty value. The update trigger statement is the same as the version 8 one and has
         * its own try.
         */
        private void createTriggerForVersion9(SQLiteDatabase db) {
            try {
                db.execSQL("drop trigger IF EXISTS TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG");
            } catch (SQLException e) {
                Log.e(TAG, "createTriggerForVersion9 drop trigger fail");
            }
            try {
                db.execSQL("create trigger TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG after update on folds for each row begin update notes set tag_id = new.uuid,fold_id=new._id,dirty = case when old._id <> new._id or old.uuid <> new.uuid then 1 else dirty end where tag_id=old.uuid;end");
            } catch (SQLException e) {
                Log.e(TAG, "createTriggerForVersion9 update after update fail");
            }
            try {
                db.execSQL("create trigger TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG after delete on folds for each row begin update notes set tag_id = (select uuid from folds where name = 'sys-def-Untagged' limit 1) where tag_id = old.uuid; end");
            } catch (SQLException e) {
                Log.e(TAG, "createTriggerForVersion9 update after delete");
            }
            Log.i(TAG, "createTriggerForVersion9 success");
        }

        /**
         * Creates the version 5 form of fold_views from FOLD_SELECT_VERSION5; updateTagView later
         * replaces it.
         */
        public static void createFoldView(SQLiteDatabase db) {
            db.execSQL("DROP VIEW IF EXISTS fold_views;");
            db.execSQL("CREATE VIEW fold_views AS " + FOLD_SELECT_VERSION5);
        }

        /**
         * number is computed per fold: _id 1 counts all notes, _id 2 counts notes with favorite =
         * 1, and any other fold counts the notes whose fold_id matches it.
         */
        public static final String FOLD_SELECT_VERSION5 = "SELECT t1.*, CASE t1._id WHEN 1 THEN (SELECT COUNT(*) FROM notes)"
                    + "WHEN 2 THEN (SELECT COUNT(*) FROM notes WHERE favorite = 1 )"
                    + "ELSE (SELECT COUNT(*) FROM notes t2 WHERE t1._id = t2.fold_id) END "
                    + " AS number FROM folds t1;";

        /**
         * Inserts the two starting folds built by FoldData for version 5; the insert results are
         * not checked.
         */
        private void insertAllandFavoriteFold(SQLiteDatabase db) {
            ContentValues values_all = FoldData.createDefaultFold(mContext);
            ContentValues values_favorite = FoldData.createFavoriteFold(mContext);

            db.insert("folds", null, values_all);
            db.insert("folds", null, values_favorite);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", we'll try our best to retain the old data");
            int versionTmp = oldVersion;
            while (versionTmp < newVersion && versionTmp < 9) {
                if (versionTmp < 3) {
                    Log.i(TAG, "Upgrading database from " + versionTmp +   " to 3");
                    try {
                        // Data from versions 1 and 2 is copied rather than altered. The old table
                        // is renamed, a version 3 notes table is created, and
                        // beginDataBaseUpgradetoTableOne converts each old row into it.
                        db.execSQL("ALTER TABLE notes RENAME TO __temp__notes_");
                        // create the new table
                        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY,title TEXT,content TEXT,created INTEGER,modified INTEGER,favorite INTEGER,has_attachment INTEGER,prefix_uuid TEXT);");
                        beginDataBaseUpgradetoTableOne(db);
                        versionTmp = 3;
                    } catch (SQLException e) {
                        Log.e(TAG, "onupgrade rename fail");
                        // The table rename failed for some reason, log then delete the table
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        onCreate(db);
                        break;
                    }
                } else if (versionTmp < 4) {
                    Log.i(TAG, "Upgrading database from " + versionTmp +   " to 4");
                    try {
                        // Adds the remind_id column that the copy to version 3 left out.
                        db.execSQL("ALTER TABLE notes ADD COLUMN remind_id TEXT ");
                        versionTmp = 4;
                    } catch (SQLException e) {
                        Log.e(TAG, "onupgrade add fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        onCreate(db);
                        break;
                    }
                } else if (versionTmp < 5) {
                    Log.i(TAG, "Upgrading database from " + versionTmp + " to 5");
                    try {
                        updateToVersion5(db);
                        versionTmp = 5;
                    } catch (SQLException e) {
                        Log.e(TAG, "updateToVersion5 fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        // Dropping folds as well makes onCreate build it with the current columns,
                        // instead of keeping a partly upgraded table that CREATE TABLE IF NOT
                        // EXISTS would leave in place.
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                } else if (versionTmp < 6) {
                    Log.d(TAG, "Upgrading database from " + versionTmp + " to 9");
                    try {
                        db.execSQL("ALTER TABLE notes ADD COLUMN need_reminded INTEGER DEFAULT 0");
                        // Notes that already have a non-empty remind_id are marked as needing a
                        // reminder; the rest keep the default 0.
                        db.execSQL("UPDATE notes SET need_reminded = 1 WHERE remind_id IS NOT NULL AND remind_id <> \"\"");
                        versionTmp = 6;
                    } catch (SQLException e) {
                        Log.e(TAG, "upgrade add or update fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        onCreate(db);
                        break;
                    }
                } else if (versionTmp < 7) {
                    Log.i(TAG, "Upgrading database from " + versionTmp +   " to 9");
                    try {
                    	updateToVersion7(db);
                    	versionTmp = 7;
                    } catch (SQLException e) {
                    	Log.e(TAG, "updateToVersion7 fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                } else if (versionTmp < 8) {
                    Log.i(TAG, "Upgrading database from " + versionTmp +   " to 9");
                    try {
                        updateToVersion8(db);
                        versionTmp = 8;
                    } catch (SQLException e) {
                        Log.e(TAG, "updateToVersion8 fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                } else {
                    Log.i(TAG, "Upgrading database from " + versionTmp + " to 9");
                    try {
                        updateToVersion9(db);
                        versionTmp = 9;
                    } catch (SQLException e) {
                        Log.e(TAG, "updateToVersion8 fail");
                        db.execSQL("DROP TABLE IF EXISTS notes");
                        db.execSQL("DROP TABLE IF EXISTS folds");
                        onCreate(db);
                        break;
                    }
                }
            }
        }

        /**
         * Adds the tag-era columns to both tables, then rebuilds the tag data in order. The
         * default tags are inserted before notes are pointed at them, fold_id is settled before
         * tag_id is copied from the fold's uuid, and per-note fields are derived before every row
         * is marked dirty. The triggers are created last, so the bulk folds updates here do not
         * fire them.
         */
        private void updateToVersion7(SQLiteDatabase db) {
            //alter folds table
            db.execSQL("ALTER TABLE folds ADD COLUMN extend_fields TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN delete_flag INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE folds ADD COLUMN color TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN user_order INTEGER DEFAULT 2147483647");
            db.execSQL("ALTER TABLE folds ADD COLUMN data1 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data2 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data3 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data4 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data5 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data6 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data7 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data8 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data9 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN data10 TEXT;");
            db.execSQL("ALTER TABLE folds ADD COLUMN guid TEXT;");
            Log.i(TAG, "alter table folds success added 14 new fields");
            //alter notes table
            db.execSQL("ALTER TABLE notes ADD COLUMN unstructure TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN first_attach_name TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN is_lunar INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE notes ADD COLUMN html_content TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN delete_flag INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE notes ADD COLUMN extend_fields TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN has_todo INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE notes ADD COLUMN tag_id TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN guid TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN unstruct_uuid TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data1 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data2 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data3 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data4 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data5 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data6 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data7 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data8 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data9 TEXT;");
            db.execSQL("ALTER TABLE notes ADD COLUMN data10 TEXT;");
            Log.i(TAG, "alter table notes success added 19 new fields");
            //delete favorite and notepad folds ,set user_order = 1 for notepad fold
            db.execSQL("delete from folds where type = 0 or type = 1");
            Log.i(TAG, "delete favorite and notepad folds success ");
            db.execSQL("update folds set user_order = 1 where type = 0");
            Log.i(TAG, "update field Notepad user_order to 1");
            //insert folds
            insertDefaultTags(db);
            // Reassigns notes to the untagged tag's _id when their fold_id is 1, empty, null, or
            // names no existing fold.
            db.execSQL("update notes set fold_id = (select distinct _id from folds where name = 'sys-def-Untagged' limit 1) where _id in (select _id from notes where fold_id = 1 or fold_id = '' or fold_id is null or fold_id not in (select distinct _id from folds));");
            Log.i(TAG, "UPDATE_NOTES_FOR_VERSION7 success,sql =update notes set fold_id = (select distinct _id from folds where name = 'sys-def-Untagged' limit 1) where _id in (select _id from notes where fold_id = 1 or fold_id = '' or fold_id is null or fold_id not in (select distinct _id from folds));");
            //update notes tags field value
            db.execSQL("update notes set tag_id = (select distinct uuid from folds where _id = fold_id limit 1);");
            Log.i(TAG, "SQL_UPDATE_NOTESTAGID_FOR_VERSION7 success,sql ="
            + "update notes set tag_id = (select distinct uuid from folds where _id = fold_id limit 1);");
            // Folds with no color get the same color value that the untagged default tag uses.
            db.execSQL("update folds set color = '#FFFFFFFF' where _id in (select _id from folds where color is null or color = '');");
            Log.i(TAG, "update default tag color success");
            //update fields value
            updateFieldsValue(db);
            // Marks every row in both tables dirty; the where clause skips rows already at 1.
            db.execSQL("update notes set dirty = 1 where dirty <> 1");
            Log.i(TAG, "update notes dirty to 1");
            db.execSQL("update folds set dirty = 1 where dirty <> 1");
            Log.i(TAG, "update tags dirty to 1");
            createTriggerForVersion7(db);
            updateTagView(db);
        }

        private void updateToVersion8(SQLiteDatabase db) {
            createTriggerForVersion8(db);
        }
        private void updateToVersion9(SQLiteDatabase db) {
            createTriggerForVersion9(db);
        }

        /**
         * Derives has_todo and first_attach_name from each note's stored content. A note
         * containing the Bullet element type followed by '|' gets has_todo 1, and one containing
         * an Attachment element gets a file name from getFirstImageName. Rows with nothing to set
         * are not written.
         */
        private void updateFieldsValue(SQLiteDatabase db) {
            Cursor rawCursor = db.rawQuery("SELECT _id, content FROM notes", new String[] {});
            if (rawCursor == null || !rawCursor.moveToFirst()) {
                if (rawCursor != null) {
                    try {
                        rawCursor.close();
                    } catch (Exception e) {
                        Log.e(TAG, "cursor closed ERROR : " + e);
                    }
                }
                Log.i(TAG, "beginDataBaseUpgrade: gain null cursor or cursor move to first fail!");
                return;
            }
            int handleTime = 0;
            try {
                // Inside this do-while, continue jumps to the moveToNext condition, so skipped
                // rows still advance the cursor.
                do {
                    int id;
                    id = rawCursor.getInt(0);
                    String content = rawCursor.getString(1);
                    // if no item,continue
                    if (TextUtils.isEmpty(content)) {
                        Log.i(TAG, "row " + id + " is empty");
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    // The marker tested is the element type name followed by '|', the same prefix
                    // that getFirstImageName strips.
                    if (content.contains(NoteElement.Type.Bullet.toString() + "|")) {
                        values.put("has_todo", "1");
                    }
                    if (content.contains(NoteElement.Type.Attachment.toString() + "|")) {
                        String firstAttachmentName = getFirstImageName(content);
                        if (firstAttachmentName != null) {
                            values.put("first_attach_name",
                                    firstAttachmentName);
                        }
                    }
                    // update operation
                    if (values.size() == 0) {
                        // means no values need update
                        Log.i(TAG, "no values need to update!");
                        continue;
                    }
                    // An update by primary key should touch one row. Any other count is logged and
                    // left out of handleTime.
                    int affectRaw = db.update("notes", values,
                            "_id = ? ",
                            new String[] { id + "" });
                    if (affectRaw == 1) {
                        handleTime++;
                        Log.i(TAG, "update firstAttachmentName and has_todo field success with "
                                        + content);
                    } else {
                        Log.w(TAG, "update affected rows = " + affectRaw
                                + " means something error occured!");
                    }
                } while (rawCursor.moveToNext());
                Log.i(TAG, "update firstAttachmentName and has_todo field count = " + handleTime);
            }catch (RuntimeException e) {
                Log.e(TAG, e.getMessage(), e);
                throw e;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                try {
                    rawCursor.close();
                } catch (Exception e) {
                    Log.e(TAG, "cursor closed ERROR : " + e);
                }
            }
        }

        /**
         * Splits the content into elements on the separator and scans for the first Attachment
         * element with text after its type-and-'|' prefix. It returns that text after the last
         * '/'. If the Attachment type text is T, the element T|dir/sub/pic.png yields pic.png;
         * with no '/', lastIndexOf gives -1 and the whole remainder is returned. Returns null when
         * no element qualifies.
         */
        private String getFirstImageName(String content) {
            if (content == null) {
                return null;
            }
            // The separator contains only '<' and '>', which are not regex metacharacters, so
            // split matches it literally.
            String[] singlesArray = content.split("<>><><<<");
            if (singlesArray.length == 0) {
                return null;
            }

            for (int i = 0; i < singlesArray.length; i++) {
                String splitor = singlesArray[i];
                if (splitor == null) {
                    continue;
                }
                if (splitor.startsWith(NoteElement.Type.Attachment.toString())) {
                    int start = (NoteElement.Type.Attachment.toString() + "|").length();
                    if (splitor.length() > start) {
                        String type = splitor.substring(start);
                        int index = type.lastIndexOf('/');
                        return type.substring(index + 1);
                    }
                }
            }
            return null;
        }

        public void tryUpgrade() {
        }

        /**
         * Copies rows from the renamed __temp__notes_ table into the version 3 notes table.
         * Columns 2, 1, 3 and 4 of each old row feed NotesDataStructBeforeZero, NotesDataCompat
         * converts it, and rows for which it returns null are skipped. A missing or empty result
         * returns early without copying.
         */
        private void beginDataBaseUpgradetoTableOne(SQLiteDatabase db) {
            if (db == null) {
                Log.i(TAG, "intent to database upgrade while db is null");
                return ;
            }

            Context context = mContext;
            final long begin = System.currentTimeMillis();
            // read all old notes data and insert to new table
            Cursor rawCursor = db.rawQuery("SELECT * FROM __temp__notes_", new String[]{});
            if (rawCursor == null || !rawCursor.moveToFirst()) {
                if (rawCursor != null) {
                    try {
                        rawCursor.close();
                    } catch (Exception e) {
                        Log.e(TAG, "cursor closed ERROR : " + e);
                    }
                }
                Log.i(TAG, "beginDataBaseUpgrade: gain null cursor or cursor move to first fail!");
                return ;
            }

            int handleTime = 0;
            do {
                NotesDataCompat.NotesDataStructBeforeZero ons = new NotesDataCompat.NotesDataStructBeforeZero(
                        rawCursor.getString(2), rawCursor.getString(1),
                        rawCursor.getLong(3), rawCursor.getLong(4));
                ContentValues values = NotesDataCompat.compatLowerNotesData(context, ons);
                if (values == null) {
                    continue;
                }
                // The version 3 table created just before has no remind_id column, so the key is
                // removed before inserting; the step to version 4 adds that column.
                if(values.containsKey("remind_id")){
                	values.remove("remind_id");
                }
                db.insert("notes", null, values);
                handleTime++;
            } while (rawCursor.moveToNext());
            try {
                rawCursor.close();
            } catch (Exception e) {
                Log.e(TAG, "cursor closed ERROR : " + e);
            }
            // delete the temp table
            db.execSQL("DROP TABLE IF EXISTS __temp__notes_");
            Log.i(TAG, "upgrade database usage: " + (System.currentTimeMillis() - begin)
                    + "got data count: " + handleTime);
        }
        /**
         * Adds the folds table and the fold columns of the notes table.
         * @param db db to update.
         */
        public void updateToVersion5(SQLiteDatabase db) {
            if (db == null) {
                Log.i(TAG, "intent to database upgrade while db is null");
                return ;
            }
            // alter notes table
            db.execSQL("ALTER TABLE notes ADD COLUMN fold_id INTEGER;");
            db.execSQL("ALTER TABLE notes ADD COLUMN dirty INTEGER DEFAULT 0;");

            // Created with fewer columns than onCreate's folds table; the step to version 7 adds
            // the rest.
            db.execSQL("CREATE TABLE IF NOT EXISTS folds (_id INTEGER PRIMARY KEY,name TEXT,sort_key TEXT,create_time INTEGER,last_update_time INTEGER,type INTEGER,uuid TEXT,dirty INTEGER DEFAULT 0);");// create table note folds
            insertAllandFavoriteFold(db);
            createFoldView(db);
            return;
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS folds");
            db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(db);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Utils.checkPermission(getContext(), getReadPermission());
        if ("query_reminder_status".equals(method)) {
            return performQueryReminderStatus();
        }
        return super.call(method, arg, extras);
    }

    /**
     * Builds a Bundle keyed by reminder uuid from the GeoAlarmContract cursor, skipping reminders
     * that fail to construct or have an empty uuid. An exception ends the scan, is logged, and the
     * entries gathered so far are returned. A non-null cursor is closed in the finally block.
     */
    private Bundle performQueryReminderStatus() {
        Bundle result = new Bundle();
        Cursor cursor = null;
        try {
            Context context = getContext();
            cursor = GeoAlarmContract.queryReminderCursor(context);
            Reminder reminder;
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    reminder = GeoAlarmContract.constructReminder(cursor);
                    if (reminder == null || TextUtils.isEmpty(reminder.uuid)) {
                        continue;
                    }
                    result.putBoolean(reminder.uuid, Reminder.isExpired(context, reminder));
                    result.putInt(reminder.uuid, reminder.type);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i(TAG, "widget construct reminders throws: " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.i(TAG, "widget close reminder cursor throws: " + e.getMessage());
                }
            }
        }
        return result;
    }
}
