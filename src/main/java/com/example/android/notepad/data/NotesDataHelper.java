/*
 * Every query and write goes through the ContentResolver taken from the given Context, against the
 * notes, folds and fold_views URIs in DBConstants. Rows become NoteData or TagData built from
 * cursors read with the projections defined there; writes first turn a note or tag into
 * ContentValues, with toContentValues covering every note column. Most methods catch a
 * RuntimeException from the provider, log it, and answer with an empty list, null or -1. The
 * counting queries, the provider call and the methods that return a Cursor let such an exception
 * through. Cursors opened here are closed before return; returned cursors are the caller's to
 * close.
 */
package com.example.android.notepad.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.example.android.notepad.backup.NotesDataCompat;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.IoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes notes and tags through NotePadProvider.
 */
public class NotesDataHelper {
    private static final String TAG = "NotesDataHelper";

    /**
     * getUnTaggedTag finds the untagged tag by this exact name, and removeNotesToALL does nothing
     * when no tag has it.
     */
    private static final String UNTAGGED_TAG_NAME = "sys-def-Untagged";

    private final Context mContext;

    /**
     * Taken once in the constructor, so the context must not be null.
     */
    private final ContentResolver mResolver;

    /**
     * Tells how an insert of insertContentValuesWithExitsChecking ended: 0 failed, 1 inserted,
     * 2 nothing changed (the note exists already or is empty).
     */
    public interface InsertResultCallback {
        void onInsertCompleted(int result);
    }

    public NotesDataHelper(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    // ---------------------------------------------------------------- notes: queries

    public ArrayList<Noteable> queryNotes(String selection, String[] selectionArgs, String sortOrder) {
        // The list holds whatever was read before a failure: it is empty when the query fails and
        // shorter when reading stops part way. Without a sortOrder, the row order is whatever the
        // provider gives.
        ArrayList<Noteable> notes = new ArrayList<Noteable>();
        Cursor c = null;
        try {
            c = mResolver.query(DBConstants.NotesTable.CONTENT_URI,
                    DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION, selection, selectionArgs, sortOrder);
            // A null cursor skips the loop and leaves the list empty.
            while (c != null && c.moveToNext()) {
                notes.add(new NoteData(c));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "queryNotes failed: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(c);
        }
        return notes;
    }

    /**
     * Only the first match is taken. Because no sort order is passed, which row wins among several
     * depends on the provider.
     */
    private Noteable queryOneNote(String selection, String[] selectionArgs) {
        ArrayList<Noteable> notes = queryNotes(selection, selectionArgs, null);
        return notes.isEmpty() ? null : notes.get(0);
    }

    public ArrayList<Noteable> queryAllNotes() {
        return queryNotes(null, null, null);
    }

    public ArrayList<Noteable> queryNotesByTime() {
        return queryNotes(null, null, "modified DESC");
    }

    /**
     * The notes whose prefix_uuid is in the given list of quoted uuids, such as "a","b".
     */
    public ArrayList<Noteable> queryNotesByUuids(String quotedUuids, String sortOrder) {
        // quotedUuids goes into the selection as given, with no bound arguments, so all quoting
        // and escaping is the caller's job.
        return queryNotes("prefix_uuid in (" + quotedUuids + ")", null, sortOrder);
    }

    public Noteable queryNoteByUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        return queryOneNote("prefix_uuid = ?", new String[] { uuid });
    }

    public Noteable querySepecifiedNote(long id) {
        return queryOneNote("_id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * The note that the reminder with this uuid belongs to.
     */
    public Noteable querySepecifiedNote(String reminderUuid) {
        if (reminderUuid == null) {
            return null;
        }
        return queryOneNote("remind_id = ?", new String[] { reminderUuid });
    }

    /**
     * Unlike the list queries, nothing is caught here, and the open cursor belongs to the caller,
     * who must close it.
     */
    public Cursor queryAllNotesCursor() {
        return mResolver.query(DBConstants.NotesTable.CONTENT_URI,
                DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION, null, null, null);
    }

    /**
     * All notes without their reminder columns, which point at reminders a backup doesn't hold.
     */
    public Cursor queryAllNotesCursorExceptReminder() {
        // Of the 32 projection columns, 30 remain. From the old place of remind_id onward, every
        // column sits one or two positions earlier, so read this cursor by column name, not by the
        // positions in READ_NOTE_PROJECTION.
        List<String> columns = new ArrayList<String>();
        for (String column : DBConstants.NotesTableVersionSeven.READ_NOTE_PROJECTION) {
            if (!"remind_id".equals(column) && !"need_reminded".equals(column)) {
                columns.add(column);
            }
        }
        return mResolver.query(DBConstants.NotesTable.CONTENT_URI,
                columns.toArray(new String[columns.size()]), null, null, null);
    }

    public long getNoteCounts() {
        Cursor c = null;
        try {
            // Only _id is requested because just the row count matters. A null cursor counts as 0,
            // and a provider exception reaches the caller.
            c = mResolver.query(DBConstants.NotesTable.CONTENT_URI, new String[] { "_id" }, null, null, null);
            return c == null ? 0 : c.getCount();
        } finally {
            IoUtils.closeQuietly(c);
        }
    }

    /**
     * One row with the column count: the records that a sync has to look at.
     */
    public Cursor queryAllRecords() {
        // The caller owns the returned cursor and must close it.
        return mResolver.query(DBConstants.NotesTable.NEED_SYNC_URI, null, null, null, null);
    }

    public boolean hasDirtyRecord() {
        // Tags are checked only when no note is dirty, because || stops at the first true.
        return countRows(DBConstants.NotesTable.CONTENT_URI, "dirty = ?") > 0
                || countRows(DBConstants.NotesTable.TAG_URI, "dirty = ?") > 0;
    }

    private int countRows(Uri uri, String selection) {
        Cursor c = null;
        try {
            // The single placeholder in the selection is bound to "1", so a selection such as
            // "dirty = ?" counts the rows where that column equals 1.
            c = mResolver.query(uri, new String[] { "_id" }, selection, new String[] { "1" }, null);
            return c == null ? 0 : c.getCount();
        } finally {
            IoUtils.closeQuietly(c);
        }
    }

    /**
     * Answers the reminders' states through the provider's query_reminder_status call.
     */
    public Bundle queryReminderStatus() {
        // Whatever the provider's call returns comes back unchanged, and an exception from it is
        // not caught.
        return mResolver.call(DBConstants.NotesTable.CONTENT_URI, "query_reminder_status", null, null);
    }

    // ---------------------------------------------------------------- notes: search

    public String getSearchSelection() {
        // The two placeholders take the title pattern first and the content pattern second, in the
        // order getSearchSelectionArgs builds them.
        return "(title LIKE ? OR content LIKE ?)";
    }

    /**
     * The arguments of getSearchSelection for the key, followed by extraArg when the caller adds
     * a condition of its own.
     */
    public String[] getSearchSelectionArgs(String key, String extraArg) {
        // key is not escaped, so a % or _ in it still acts as a LIKE wildcard. For key "ab" both
        // arguments are "%ab%"; a null key gives "%null%".
        String like = "%" + key + "%";
        if (extraArg == null) {
            return new String[] { like, like };
        }
        return new String[] { like, like, extraArg };
    }

    // ---------------------------------------------------------------- notes: writes

    /**
     * Writes the note's base columns, those of the version 3 notes table and remind_id, into
     * values (a new set when values is null).
     */
    public ContentValues writeNoteToContentValue(ContentValues values, Noteable note) {
        // When values is given, that same object is filled and returned, so keys already in it
        // stay unless overwritten below.
        ContentValues cv = values == null ? new ContentValues() : values;
        // A null title or content is stored as an empty string, not as NULL.
        cv.put("title", note.getTitle() == null ? "" : note.getTitle().toString());
        cv.put("content", note.getContent() == null ? "" : note.getContent().toString());
        cv.put("created", note.getCreatedTime());
        cv.put("modified", note.getLastModifiedTime());
        cv.put("favorite", note.isFavorite() ? 1 : 0);
        cv.put("has_attachment", note.isHasAttachment() ? 1 : 0);
        // prefix_uuid is put only when set, so an update leaves the stored prefix alone and an
        // insert lets the provider choose one. remind_id is put even when it is null.
        if (note.getAttachmentPrefix() != null) {
            cv.put("prefix_uuid", note.getAttachmentPrefix().toString());
        }
        cv.put("remind_id", note.getRelatedReminder());
        return cv;
    }

    /**
     * All the columns of the note.
     */
    private ContentValues toContentValues(Noteable note) {
        // No _id is put, so an insert gets a new id and an update by id keeps the row's own. Every
        // boolean becomes 1 or 0.
        ContentValues cv = writeNoteToContentValue(null, note);
        cv.put("need_reminded", note.isNeedReminder() ? 1 : 0);
        cv.put("fold_id", note.getFoldId());
        cv.put("tag_id", note.getTagId());
        cv.put("dirty", note.getDirty() ? 1 : 0);
        cv.put("unstructure", note.getUnstructData());
        cv.put("first_attach_name", note.getFirstAttachName());
        cv.put("is_lunar", note.isLunar() ? 1 : 0);
        cv.put("html_content", note.getHtmlContent());
        cv.put("delete_flag", note.getDeleteFlag() ? 1 : 0);
        cv.put("extend_fields", note.getExtendFields());
        cv.put("has_todo", note.isHasTodo() ? 1 : 0);
        cv.put("guid", note.getGuid());
        cv.put("unstruct_uuid", note.getUnstructUuid());
        cv.put("data1", note.getData1());
        cv.put("data2", note.getData2());
        cv.put("data3", note.getData3());
        cv.put("data4", note.getData4());
        cv.put("data5", note.getData5());
        cv.put("data6", note.getData6());
        cv.put("data7", note.getData7());
        cv.put("data8", note.getData8());
        cv.put("data9", note.getData9());
        cv.put("data10", note.getData10());
        return cv;
    }

    /**
     * Inserts the note and returns a copy that holds its new id, or null when the insert failed.
     */
    public Noteable insertNote(Noteable note) {
        try {
            Uri uri = mResolver.insert(DBConstants.NotesTable.CONTENT_URI, toContentValues(note));
            if (uri == null) {
                return null;
            }
            // The new id is parsed from the last path segment of the returned uri, and inserted is
            // then filled from note.
            NoteData inserted = new NoteData(ContentUris.parseId(uri));
            inserted.syncFrom(note);
            // The provider gives a note without a prefix one of its own.
            Noteable stored = querySepecifiedNote(inserted.getId());
            // If the read-back finds nothing, inserted keeps whatever prefix it took from note.
            if (stored != null) {
                inserted.setAttachmentPrefix(stored.getAttachmentPrefix());
            }
            return inserted;
        } catch (RuntimeException e) {
            Log.e(TAG, "insertNote failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Saves a note the user edited: a new note (id not above 0) is inserted, others updated.
     */
    public Noteable insertOrUpdateNote(Noteable note) {
        if (note == null) {
            return null;
        }
        // The update's count is not checked, so an existing note comes back unchanged even when no
        // row was written.
        if (note.getId() > 0) {
            updateNote(note);
            return note;
        }
        Noteable inserted = insertNote(note);
        // A failed insert hands back the caller's own note, whose id is still 0 or below, so a
        // caller can tell the outcome by the id.
        return inserted == null ? note : inserted;
    }

    public int updateNote(Noteable note) {
        // Writes every column from toContentValues over the row with this id.
        return updateUri(ContentUris.withAppendedId(DBConstants.NotesTable.CONTENT_URI, note.getId()),
                toContentValues(note), null, null);
    }

    public int updateNotes(Noteable note, String where, String[] whereArgs) {
        return updateNotes(toContentValues(note), where, whereArgs);
    }

    public int updateNotes(ContentValues values, String where, String[] whereArgs) {
        return updateUri(DBConstants.NotesTable.CONTENT_URI, values, where, whereArgs);
    }

    /**
     * -1 means the provider threw, which callers can tell apart from 0, meaning no row matched.
     */
    private int updateUri(Uri uri, ContentValues values, String where, String[] whereArgs) {
        try {
            return mResolver.update(uri, values, where, whereArgs);
        } catch (RuntimeException e) {
            Log.e(TAG, "update " + uri + " failed: " + e.getMessage());
            return -1;
        }
    }

    private int updateNoteById(long id, ContentValues values) {
        return updateUri(ContentUris.withAppendedId(DBConstants.NotesTable.CONTENT_URI, id), values, null, null);
    }

    public int favoriteNote(Noteable note) {
        return favoriteNote(note.getId(), note.isFavorite());
    }

    public int favoriteNote(long id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        // hasDirtyRecord counts rows with dirty = 1, so a favourite change shows up as a record to
        // sync.
        values.put("dirty", 1);
        return updateNoteById(id, values);
    }

    /**
     * Stores the uuid of the note's reminder.
     */
    public int fastOperateReminder(Noteable note) {
        // Unlike favoriteNote, neither this method nor updateNeedReminder sets dirty.
        ContentValues values = new ContentValues();
        values.put("remind_id", note.getRelatedReminder());
        values.put("need_reminded", note.isNeedReminder() ? 1 : 0);
        return updateNoteById(note.getId(), values);
    }

    public int updateNeedReminder(Noteable note) {
        ContentValues values = new ContentValues();
        values.put("need_reminded", note.isNeedReminder() ? 1 : 0);
        return updateNoteById(note.getId(), values);
    }

    public int deleteNotes(Noteable note) {
        // A note that was never saved (id 0 or below) deletes nothing and returns 0 without
        // calling the provider.
        if (note == null || note.getId() <= 0) {
            return 0;
        }
        return deleteUri(ContentUris.withAppendedId(DBConstants.NotesTable.CONTENT_URI, note.getId()), null, null);
    }

    public int deleteNotes(ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        // Each id becomes one bound argument: three ids give "_id in (?,?,?)" with their decimal
        // strings.
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return deleteUri(DBConstants.NotesTable.CONTENT_URI, "_id in (" + placeholders(args.length) + ")", args);
    }

    public int deleteNotesByUuid(String uuid) {
        return deleteUri(DBConstants.NotesTable.CONTENT_URI, "prefix_uuid = ?", new String[] { uuid });
    }

    public int deleteNotesByUuids(List<String> uuids) {
        // A null or empty list returns 0 before the selection is built, since placeholders(0)
        // would give "in ()".
        if (uuids == null || uuids.isEmpty()) {
            return 0;
        }
        return deleteUri(DBConstants.NotesTable.CONTENT_URI, "prefix_uuid in (" + placeholders(uuids.size()) + ")",
                uuids.toArray(new String[uuids.size()]));
    }

    private int deleteUri(Uri uri, String where, String[] whereArgs) {
        try {
            return mResolver.delete(uri, where, whereArgs);
        } catch (RuntimeException e) {
            Log.e(TAG, "delete " + uri + " failed: " + e.getMessage());
            return -1;
        }
    }

    private static String placeholders(int count) {
        // Builds count question marks joined by commas: 1 gives "?", 3 gives "?,?,?", and 0 gives
        // an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Inserts a restored note row, in the current or an older format, unless the same note is
     * there already: one with its prefix_uuid, or with its title, content and creation time.
     */
    public Uri insertContentValuesWithExitsChecking(ContentValues values, InsertResultCallback callback) {
        // The row is first brought to the current format, and a null result counts as nothing
        // changed (2). callback is called on every path, so it must not be null.
        ContentValues note = NotesDataCompat.compatLowerNotesData(values);
        if (note == null) {
            callback.onInsertCompleted(2);
            return null;
        }
        String prefix = note.getAsString("prefix_uuid");
        String title = note.getAsString("title");
        String content = note.getAsString("content");
        Long created = note.getAsLong("created");
        // A note counts as already present when its prefix_uuid matches, or when its title,
        // content and created all match. Null strings are bound as "", and a missing created is
        // bound as the text "null", because String.valueOf of a null Long gives that.
        if (queryOneNote("prefix_uuid = ? OR (title = ? AND content = ? AND created = ?)", new String[] {
                prefix == null ? "" : prefix, title == null ? "" : title, content == null ? "" : content,
                String.valueOf(created) }) != null) {
            callback.onInsertCompleted(2);
            return null;
        }
        Uri uri = null;
        try {
            // An insert that throws or returns null is reported as 0. A returned uri is reported
            // as 1 and is also the method's result.
            uri = mResolver.insert(DBConstants.NotesTable.CONTENT_URI, note);
        } catch (RuntimeException e) {
            Log.e(TAG, "insert restored note failed: " + e.getMessage());
        }
        callback.onInsertCompleted(uri == null ? 0 : 1);
        return uri;
    }

    // ---------------------------------------------------------------- tags

    /**
     * Read through the view, since the provider applies a sort order only to the notes and view
     * URIs: on the folds URI the tags would come back unsorted.
     */
    private ArrayList<TagData> queryTags(String selection, String[] selectionArgs) {
        return queryTags(DBConstants.NotesTable.TAG_VIEWS, selection, selectionArgs);
    }

    /**
     * Both tag queries sort by user_order, highest first. A failure leaves the list empty or only
     * partly filled.
     */
    private ArrayList<TagData> queryTags(Uri uri, String selection, String[] selectionArgs) {
        ArrayList<TagData> tags = new ArrayList<TagData>();
        Cursor c = null;
        try {
            c = mResolver.query(uri,
                    DBConstants.NotesTableVersion.TAGS_READ_PROJECTION, selection, selectionArgs, "user_order DESC");
            while (c != null && c.moveToNext()) {
                tags.add(new TagData(c));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "queryTags failed: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(c);
        }
        return tags;
    }

    /**
     * When several tags match, the one with the highest user_order is returned.
     */
    private TagData queryOneTag(String selection, String[] selectionArgs) {
        ArrayList<TagData> tags = queryTags(selection, selectionArgs);
        return tags.isEmpty() ? null : tags.get(0);
    }

    public ArrayList<TagData> queryAllTag() {
        return queryTags(null, null);
    }

    /**
     * Gives the same result as queryAllTag.
     */
    public ArrayList<TagData> queryAllTAG() {
        return queryAllTag();
    }

    /**
     * All tags but the untagged one (type 0).
     */
    public ArrayList<TagData> queryAllTagWithoutDefalutTag() {
        return queryTags("type <> ?", new String[] { String.valueOf(FoldData.FOLD_TYPE_DEFAULT) });
    }

    public ArrayList<TagViewData> queryAllTagView() {
        ArrayList<TagViewData> tags = new ArrayList<TagViewData>();
        Cursor c = null;
        try {
            // The tag columns by name, since upgraded databases hold them in another order.
            String[] projection = Arrays.copyOf(DBConstants.NotesTableVersion.TAGS_READ_PROJECTION,
                    DBConstants.NotesTableVersion.TAGS_READ_PROJECTION.length + 1);
            // number sits at index 23, after the 23 tag columns. Unlike queryTags, no sort order
            // is passed here.
            projection[projection.length - 1] = "number";
            c = mResolver.query(DBConstants.NotesTable.TAG_VIEWS, projection, null, null, null);
            while (c != null && c.moveToNext()) {
                tags.add(new TagViewData(c));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "queryAllTagView failed: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(c);
        }
        return tags;
    }

    private TagData queryTagRow(long id) {
        // Reads one row by id through the folds URI; the sort order that queryTags passes doesn't
        // matter for a single row.
        ArrayList<TagData> tags = queryTags(ContentUris.withAppendedId(DBConstants.NotesTable.TAG_URI, id), null, null);
        return tags.isEmpty() ? null : tags.get(0);
    }

    /**
     * queryFoldById and queryTagById give the same result, since TAG_URI is FOLD_URI.
     */
    public TagData queryFoldById(long id) {
        return queryTagRow(id);
    }

    public TagData queryTagById(long id) {
        return queryTagRow(id);
    }

    public TagData queryTagByUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        return queryOneTag("uuid = ?", new String[] { uuid });
    }

    public TagData queryTagByName(String name) {
        // The name must match exactly, so getUnTaggedTag relies on the untagged tag's stored name
        // being UNTAGGED_TAG_NAME.
        return queryOneTag("name = ?", new String[] { name });
    }

    /**
     * The tags whose uuid is in the given list of quoted uuids, such as "a","b".
     */
    public ArrayList<TagData> queryTagsByUuids(String quotedUuids) {
        // As in queryNotesByUuids, the string goes in unbound and must arrive already quoted.
        return queryTags("uuid in (" + quotedUuids + ")", null);
    }

    public TagData getUnTaggedTag() {
        return queryTagByName(UNTAGGED_TAG_NAME);
    }

    /**
     * True when a tag with this uuid is found; a null uuid gives false.
     */
    public boolean isTagExist(String uuid) {
        return queryTagByUuid(uuid) != null;
    }

    public int queryMaxUserOrder() {
        Cursor c = null;
        try {
            // Reads max(user_order) over the folds table. A null cursor or an empty result gives
            // 0, and a provider exception reaches the caller. The tag picker builds each new tag
            // with this value plus one.
            c = mResolver.query(DBConstants.NotesTable.TAG_URI, new String[] { "max(user_order)" }, null, null, null);
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            IoUtils.closeQuietly(c);
        }
    }

    public Uri insertTag(TagData tag) {
        return insertTag(tag.toContentValues());
    }

    public Uri insertTag(ContentValues values) {
        try {
            // Returns null when the provider throws. The tag picker reads the new tag's id from
            // the last segment of the returned uri.
            return mResolver.insert(DBConstants.NotesTable.TAG_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "insertTag failed: " + e.getMessage());
            return null;
        }
    }

    public Uri insertFold(ContentValues values) {
        // Runs the same insert as insertTag, since TAG_URI is FOLD_URI.
        return insertTag(values);
    }

    public int updateTag(TagData tag, String where, String[] whereArgs) {
        return updateTag(tag.toContentValues(), where, whereArgs);
    }

    public int updateTag(ContentValues values, String where, String[] whereArgs) {
        return updateUri(DBConstants.NotesTable.TAG_URI, values, where, whereArgs);
    }

    public int deleteTagByUuid(String uuid) {
        return deleteUri(DBConstants.NotesTable.TAG_URI, "uuid = ?", new String[] { uuid });
    }

    /**
     * Deletes the tags; the provider's trigger moves their notes to the untagged tag. fromCloud
     * tells that the cloud deleted them already.
     */
    public int deleteTagsByUuids(List<String> uuids, boolean fromCloud) {
        if (uuids == null || uuids.isEmpty()) {
            return 0;
        }
        // fromCloud is only logged; the delete runs the same way whatever its value.
        Log.d(TAG, "deleteTagsByUuids count = " + uuids.size() + ", fromCloud = " + fromCloud);
        return deleteUri(DBConstants.NotesTable.TAG_URI, "uuid in (" + placeholders(uuids.size()) + ")",
                uuids.toArray(new String[uuids.size()]));
    }

    /**
     * Moves the notes of these folds to the untagged tag, marked to sync.
     */
    public int removeNotesToALL(long[] foldIds) {
        // The untagged tag is looked up before the inputs are checked, so a null or empty foldIds
        // still costs one query. Without an untagged tag nothing moves and 0 is returned.
        TagData untagged = getUnTaggedTag();
        if (foldIds == null || foldIds.length == 0 || untagged == null) {
            return 0;
        }
        String[] args = new String[foldIds.length];
        for (int i = 0; i < foldIds.length; i++) {
            args[i] = String.valueOf(foldIds[i]);
        }
        // The untagged tag supplies the values set on each moved note. For foldIds {3, 7} the
        // selection is "fold_id in (?,?)" with the arguments "3" and "7".
        ContentValues values = untagged.getContentValuesForUntaggedTag(new ContentValues());
        return updateNotes(values, "fold_id in (" + placeholders(args.length) + ")", args);
    }
}
