/*
 * Serves as the notes app's backup and restore endpoint for an external backup client. The client
 * calls call() with "backup_query" to learn which table URIs to export, then reads them through
 * query(), and takes a zip of the .jpg attachments through openFile(). To restore, it calls
 * "backup_recover_start" and inserts rows through insert(). It also writes a zip through
 * openFile() and then triggers update() to unpack it. Finally it calls "backup_recover_complete"
 * to collect counters. Per-caller counters and old-to-new fold id mappings live in the static
 * sResultMap, keyed by the caller's pid, from the first insert until the complete call.
 */
package com.example.android.notepad.data;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;
import com.example.android.notepad.util.ZipUtils;
import com.example.android.notepad.widget.NotesWidgetProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Backup metadata and the image files.
 */
public class NotesBackupContentProvider extends ContentProvider {

    /**
     * data version of KEY_BACKUP_RESULT_VERSION.
     */
    public static final int DATA_VERSION = 2;

    /**
     * authority of the backup.
     */
    public static final String AUTHORITY = "com.huawei.provider.NotePad.backup";

    private static final String TAG = "NotesBackupContentProvider";

    /**
     * match code of note_items.
     */
    public static final int NOTE_ITEMS_CODE = 1;

    /**
     * Path segments registered with MATCHER under AUTHORITY; the same names build the content URI
     * strings returned to the backup client.
     */
    private static final String NOTE_ITEMS = "note_items";

    private static final String NOTE_ITEMS_NEW = "note_items_new";

    private static final String FOLD_ITEMS = "fold_items";

    private static final String TAG_ITEMS = "tag_items";

    /**
     * uri of the backup notes.
     */
    private static final String NOTES_DATA_URI_STRING = "content://" + AUTHORITY + "/" + NOTE_ITEMS;

    /**
     * The four URI strings below are what backupQuery advertises and backupRecoverStart chooses
     * from, so they must stay in step with the paths added to MATCHER.
     */
    private static final String NOTES_DATA_URI_STRING_NEW = "content://" + AUTHORITY + "/" + NOTE_ITEMS_NEW;

    private static final String FOLD_DATA_URI_STRING = "content://" + AUTHORITY + "/" + FOLD_ITEMS;

    private static final String TAGS_DATA_URI_STRING_NEW = "content://" + AUTHORITY + "/" + TAG_ITEMS;

    /**
     * Method names accepted by call(); any other name logs a warning and returns null.
     */
    private static final String METHOD_NAME_BACKUP_QUERY = "backup_query";

    private static final String METHOD_NAME_BACKUP_RECOVER_START = "backup_recover_start";

    private static final String METHOD_NAME_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";

    /**
     * Bundle keys exchanged with the backup client; the recovery URI list key shares the string
     * "uri_list" with the backup list key.
     */
    private static final String KEY_BACKUP_RESULT_VERSION = "version";

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST = "uri_list";

    private static final String KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT = "uri_list_need_count";

    private static final String KEY_RECOVERY_PACKAGE = "package";

    private static final String KEY_RECOVERY_RESULT_PERMITTED = "permit";

    /**
     * Match codes for the attachment zip paths; NOTE_BACKUP_CODE is only read through openFile,
     * while NOTE_RESTORE_CODE is used by both openFile and update.
     */
    private static final int NOTE_BACKUP_CODE = 2;

    private static final int NOTE_RESTORE_CODE = 3;

    public static final int FOLD_ITEMS_CODE = 4;

    public static final int NOTE_BACKUP_NEW_CODE = 5;

    public static final int TAG_BACKUP_NEW_CODE = 6;

    private static final String NOTE_BACKUP = "note_backup";

    private static final String NOTE_RESTORE = "note_restore";

    /**
     * file name of the backup compressed file.
     */
    public static final String NOTEPAD_BACKUP_ATTACHMENT_ZIP_NAME = "notepad_backup.zip";

    /**
     * file name of the restore compressed file.
     */
    public static final String NOTEPAD_RESTORE_ATTACHMENTS_ZIP_NAME = "notepad_restore.zip";

    /**
     * Per-caller recovery state keyed by Binder.getCallingPid(). It is created lazily by
     * ensureResultMapAndResultValueExits and an entry is removed by backupRecoverComplete; being
     * static, it outlives any single provider call.
     */
    private static SparseArray<RecoveryResult> sResultMap;

    /**
     * Package name compared with the "package" extra in backupRecoverStart; a match forces the
     * fold and legacy note URIs into the recovery list.
     */
    private static final String CLOUD_BACKUP_PACKAGE = "com.huawei.android.ds";

    /**
     * return value key of "backup_recover_complete".
     */
    private static final String KEY_COMPLETE_RESULT_RECOVERY_RESULT_COUNT = "complete_result_count";

    /**
     * return value key of "backup_recover_start".
     * return which uri can be recovered.
     */
    private static final String KEY_RECOVERY_RESULT_CAN_RECOVERY_URI_LIST = "uri_list";

    /**
     * Columns read for the note_items_new backup; "remind_id" is not among them, and insert strips
     * it again on restore.
     */
    private static final String[] READ_NOTE_PROJECTION_NO_REMINDID = new String[]{
            "_id",
            "title",
            "content",
            "created",
            "modified",
            "favorite",
            "has_attachment",
            "prefix_uuid",
            "fold_id",
            "dirty",
            "unstructure",
            "first_attach_name",
            "is_lunar",
            "html_content",
            "delete_flag",
            "extend_fields",
            "has_todo",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5",
            "data6",
            "data7",
            "data8",
            "data9",
            "data10",
            "tag_id",
            "guid",
            "unstruct_uuid",
    };

    private static final UriMatcher MATCHER;

    static {
        // NO_MATCH makes any unregistered path return -1, so query, openFile and update fall
        // through to their null, null and -1 results.
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        MATCHER.addURI(AUTHORITY, NOTE_ITEMS, NOTE_ITEMS_CODE);
        // attachment image backup
        MATCHER.addURI(AUTHORITY, NOTE_BACKUP, NOTE_BACKUP_CODE);
        // attachment image restore
        MATCHER.addURI(AUTHORITY, NOTE_RESTORE, NOTE_RESTORE_CODE);
        MATCHER.addURI(AUTHORITY, NOTE_ITEMS_NEW, NOTE_BACKUP_NEW_CODE);
        MATCHER.addURI(AUTHORITY, TAG_ITEMS, TAG_BACKUP_NEW_CODE);
        MATCHER.addURI(AUTHORITY, FOLD_ITEMS, FOLD_ITEMS_CODE);
    }

    @Override
    public boolean onCreate() {
        // No setup is done here; each operation builds its own NotesDataHelper from getContext().
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;
        // Each branch reads from the app's own provider. Folds are filtered with type > 1 and tags
        // with type > 0, the same cut-offs insert uses to skip default entries on restore.
        // Unmatched URIs return null.
        if (NOTE_ITEMS_CODE == MATCHER.match(uri)) {
            // return all the notes for backup
            cursor = new NotesDataHelper(getContext()).queryAllNotesCursorExceptReminder();
        } else if (FOLD_ITEMS_CODE == MATCHER.match(uri)) {
            cursor = getContext().getContentResolver().query(
                    DBConstants.NotesTable.FOLD_URI,
                    DBConstants.NotesTableVersionThree.READ_FOLD_PROJECTION,
                    "type > ?", new String[]{String.valueOf(1)}, null);
        } else if (NOTE_BACKUP_NEW_CODE == MATCHER.match(uri)) {
            cursor= getContext().getContentResolver().query(
                    DBConstants.NotesTable.CONTENT_URI, READ_NOTE_PROJECTION_NO_REMINDID, null, null, null);
        } else if (TAG_BACKUP_NEW_CODE == MATCHER.match(uri)) {
            cursor = getContext().getContentResolver().query(
                    DBConstants.NotesTable.TAG_URI, DBConstants.NotesTableVersion.TAGS_READ_PROJECTION,
                    "type > ?", new String[]{String.valueOf(0)}, null);
        }

        Log.v(TAG, "query ,return " + ((cursor == null) ? "null cursor" : cursor.getCount() + " results"));
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws
            FileNotFoundException {
        ParcelFileDescriptor pfd = null;
        switch (MATCHER.match(uri)) {
            // Backup path: collect the .jpg files in the image directory. If there are none, or
            // the directory cannot be listed, null is returned so the client gets no descriptor.
            case NOTE_BACKUP_CODE:
                // zip the image files for backup
                File[] allfiles = NotesUtils.getImageFileDir(getContext()).listFiles(new JPGFileFilter());

                if (null != allfiles && allfiles.length != 0) {
                    // The zip is rebuilt in the cache directory on every request, overwriting any
                    // earlier notepad_backup.zip.
                    File file = new File(getContext().getCacheDir(), NOTEPAD_BACKUP_ATTACHMENT_ZIP_NAME);

                    try {
                        ZipUtils.zipFiles(Arrays.asList(allfiles), file);
                    } catch (IOException e) {
                        Log.e(TAG, "IoException occurs when zip files " + e.getCause());
                    }

                    // The descriptor is opened before the file is deleted. On Linux an open
                    // descriptor keeps the data readable after its directory entry is removed, so
                    // the cache copy disappears once the client closes it.
                    pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    boolean isDeleted = file.delete();
                    Log.d(TAG, "delete result = " + isDeleted);
                    break;
                } else {
                    return null;
                }
            // Restore path: the client writes the attachment zip into this cache file, then calls
            // update() on the same URI to unpack it.
            case NOTE_RESTORE_CODE:
                // file receiving the restore zip
                File path = new File(getContext().getCacheDir(), NOTEPAD_RESTORE_ATTACHMENTS_ZIP_NAME);
                // An empty file is created first so that opening it in write mode finds an
                // existing path.
                if (!path.exists()) {
                    try {
                        boolean result = path.createNewFile();
                        Log.d(TAG, "createNewFile result = " + result);
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

                pfd = ParcelFileDescriptor.open(path, getFileMode(mode));
                break;
            default:
                break;
        }

        return pfd;
    }

    /**
     * Translates the client's mode string into ParcelFileDescriptor flags. For example, "rw" gives
     * MODE_WRITE_ONLY | MODE_READ_ONLY, "w" gives MODE_WRITE_ONLY and "r" gives MODE_READ_ONLY. A
     * "+" adds MODE_APPEND, and a string with none of these letters gives 0.
     */
    private int getFileMode(final String mode) {
        int imode = 0;
        if (mode.contains("w")) {
            imode = ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains("r")) {
            imode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")) {
            imode |= ParcelFileDescriptor.MODE_APPEND;
        }

        return imode;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Uri result = null;
        // Legacy note restore: adapt the row to the current schema and drop the reminder id. Then
        // make sure this caller has a RecoveryResult before fold_id is remapped, because
        // queryFoldById reads its mFoldArrays.
        if (NOTE_ITEMS_CODE == MATCHER.match(uri)) {
            DBConstants.NotesTableVersionThree.adapterContentValues(values, NOTE_ITEMS_CODE);
            String key = "remind_id";
            removeKey(values, key);
            ensureResultMapAndResultValueExits();
            RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
            if (values.containsKey("fold_id")) {
                queryFoldById(values,recoveryResult);
            }

            result = insertNotes(values);
        } else if (FOLD_ITEMS_CODE == MATCHER.match(uri)) {
            // Fold rows without a "uuid" are ignored without touching any counter and yield null.
            if(values.containsKey("uuid")){
                DBConstants.NotesTableVersionThree.adapterContentValues(values, FOLD_ITEMS_CODE);
                ensureResultMapAndResultValueExits();
                RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());

                final Integer typeValue = values.getAsInteger("type");
                int type = -1;
                if (typeValue != null) {
                    type = typeValue;
                }
                // A missing type becomes -1. Types below 2 (including -1) are the built-in folds,
                // which already exist on the device, so they are counted as unchanged and not
                // inserted.
                if (type < 2) {
                    Log.i(TAG, "type = " + type + " ,notepad and favorite fold are default.");
                    recoveryResult.mNothingChangedCount++;
                    return null;
                }
                final String uuid = values.getAsString("uuid");

                NotesDataHelper helper = new NotesDataHelper(getContext());
                // A fold whose uuid is already present is counted as unchanged. The request URI is
                // returned rather than null, so the client sees it as handled.
                if(helper.isTagExist(uuid)){
                    Log.w(TAG, "uuid = " + uuid + " ,fold is exist");
                    recoveryResult.mNothingChangedCount++;
                    return uri;
                }
                result = insertFold(helper, values, recoveryResult);
                // Counts the fold as a success when insertFold returns a URI and as a failure when
                // it returns null.
                changeResultValues(result, recoveryResult);
            }
        }else if(NOTE_BACKUP_NEW_CODE == MATCHER.match(uri)){
            // New-format note restore: both reminder columns are removed before insert.
            DBConstants.NotesTableVersionThree.adapterContentValues(values, NOTE_BACKUP_NEW_CODE);
            String key = "remind_id";
            removeKey(values, key);
            key = "need_reminded";
            removeKey(values, key);
            ensureResultMapAndResultValueExits();
            RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
            // Only fold_id is remapped here; unlike the legacy path, tag_id is left as sent and
            // ids 2 or null are not rewritten to 1.
            if (values.containsKey("fold_id")) {
                final Long foldId = values.getAsLong("fold_id");
                final HashMap<Long, Long> foldIds = recoveryResult.mFoldArrays;
                final Long newID = foldIds.get(foldId);
                changeContentValues(values, newID);
            }

            result = insertNotes(values);
        }else if (TAG_BACKUP_NEW_CODE == MATCHER.match(uri)
                && values.containsKey("uuid")) {
            DBConstants.NotesTableVersionThree.adapterContentValues(values, TAG_BACKUP_NEW_CODE);
            ensureResultMapAndResultValueExits();
            RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());

            final Integer typeValue = values.getAsInteger("type");
            int type = -1;
            if (typeValue != null) {
                type = typeValue;
            }
            if (type < 1) {
                Log.w(TAG, "type = " + type + " ,system default tag is ignored.");
                recoveryResult.mNothingChangedCount++;
                return null;
            }
            final String uuid = values.getAsString("uuid");

            NotesDataHelper helper = new NotesDataHelper(getContext());
            if(helper.isTagExist(uuid)){
                Log.w(TAG, "uuid = " + uuid + " ,fold is exist");
                recoveryResult.mNothingChangedCount++;
                return uri;
            }
            result = addFailFoldByid(helper, values, recoveryResult);
            changeResultValues(result, recoveryResult);
        }

        Log.v(TAG, "insert finished");
        return result;
    }

    /**
     * Removes the key only when present, so absent keys are not an error.
     */
    private void removeKey(ContentValues values, String key) {
        if (values.containsKey(key)) {
            values.remove(key);
        }
    }

    /**
     * A null newID means the old fold id had no recorded mapping, so the original fold_id is kept.
     */
    private void changeContentValues(ContentValues values, Long newID) {
        if (newID != null) {
            values.remove("fold_id");
            values.put("fold_id", newID);
        }
    }

    /**
     * Turns a fold or tag insert outcome into the caller's success or failure count.
     */
    private void changeResultValues(Uri result, RecoveryResult recoveryResult) {
        if (result != null) {
            recoveryResult.mSuccessInsertCount++;
        } else {
            recoveryResult.mFaildInsertCount++;
        }
    }

    /**
     * add tag when not exist uuid.
     */
    private Uri addFailFoldByid(NotesDataHelper helper,
                                final ContentValues values, RecoveryResult recoveryResult) {
        // If a tag with the backed-up _id already exists, the row is inserted without its _id so a
        // new one is assigned, and the old-to-new pair is recorded for later note inserts.
        final int defaultUserOrder = 1;
        Long oldFoldId = values.getAsLong("_id");
        final long id = oldFoldId == null ? 0 : oldFoldId;
        TagData tagData = helper.queryFoldById(id);
        // reassign user_order when it is missing, negative or Integer.MAX_VALUE
        Integer userOrder = values.getAsInteger("user_order");

        // user_order is reassigned when absent, when present but equal to Integer.MAX_VALUE, or
        // when negative; a key present with a null value is kept. Example: an existing maximum of
        // 5 gives 6, while a maximum of 0 or Integer.MAX_VALUE falls back to 1.
        if(!(values.containsKey("user_order"))
                || (userOrder != null && ( userOrder == ((int)(Integer.MAX_VALUE))
                || userOrder < 0 ))) {
            int maxUserOrder = helper.queryMaxUserOrder();
            values.put("user_order", ((maxUserOrder < (int)(Integer.MAX_VALUE)
                    && maxUserOrder > 0) ? (maxUserOrder + 1) : defaultUserOrder));
        }

        Uri result;
        if (null == tagData) {
            result = helper.insertTag(values);
        } else {
            values.remove("_id");
            result = helper.insertTag(values);
            if (result != null) {
                Integer newId = null;
                try {
                    // get new id from result
                    newId = Integer.parseInt(result.getPathSegments().get(1));
                    if (oldFoldId != null && newId != null) {
                        recoveryResult.addFailFold(id, newId);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "occur error" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Rewrites a legacy note's fold_id and fills tag_id. First the id is swapped for any mapping
     * recorded while folds were restored. Then a missing fold_id or 2 is forced to 1. If tag_id is
     * still empty, the uuid of the fold now referenced is copied in.
     */
    private void queryFoldById(final ContentValues values,RecoveryResult recoveryResult){
        final Long foldId = values.getAsLong("fold_id");
        final HashMap<Long, Long> foldIds = recoveryResult.mFoldArrays;
        Long newID = foldIds.get(foldId);
        changeContentValues(values, newID);

        // Example: fold_id 7 mapped to 12 becomes 12. fold_id 2 becomes 1 even if a mapping for 2
        // was applied just above, since this overwrite runs after it.
        if (foldId == null || 2L == foldId) {
            newID = 1L;
            values.remove("fold_id");
            values.put("fold_id", 1L);
        }

        final String tagId = values.getAsString("tag_id");
        if (TextUtils.isEmpty(tagId)) {
            // Lookup id for the tag uuid: the mapped or forced id when set, otherwise the original
            // fold_id, or 1 when that was missing.
            long tempId = foldId == null ? 1L : foldId;
            long id = newID == null ? tempId : newID;
            NotesDataHelper helper = new NotesDataHelper(getContext());
            final TagData tagData = helper.queryFoldById(id);
            // When no fold is found, tag_id stays empty and the note is inserted without it.
            if (tagData != null) {
                final String uuid = tagData.getUuid();
                values.put("tag_id", uuid);
            }
        }
    }

    /**
     * add fold when not exist uuid.
     */
    private Uri insertFold(NotesDataHelper helper,
                           final ContentValues values, RecoveryResult recoveryResult) {
        // Same steps as addFailFoldByid, but against the fold table through helper.insertFold.
        // Folds are restored before notes, so the mappings recorded here are what queryFoldById
        // and the note_items_new branch apply.
        final int defaultUserOrder = 1;
        Long oldFoldId = values.getAsLong("_id");
        final long id = oldFoldId == null ? 0 : oldFoldId;
        FoldData foldData = helper.queryFoldById(id);
        // reassign user_order when it is missing, negative or Integer.MAX_VALUE
        Integer userOrder = values.getAsInteger("user_order");

        // Same user_order rule as for tags: a missing, negative or Integer.MAX_VALUE order becomes
        // the current maximum plus one, or 1 when that maximum is not in the range 1 to
        // Integer.MAX_VALUE - 1.
        if(!(values.containsKey("user_order"))
                || (userOrder != null && ( userOrder == ((int)(Integer.MAX_VALUE))
                || userOrder < 0 ))) {
            int maxUserOrder = helper.queryMaxUserOrder();
            values.put("user_order", ((maxUserOrder < (int)(Integer.MAX_VALUE)
                    && maxUserOrder > 0) ? (maxUserOrder + 1) : defaultUserOrder));
        }

        Uri result;
        if (null == foldData) {
            result = helper.insertFold(values);
        } else {
            values.remove("_id");
            result = helper.insertFold(values);
            if (result != null) {
                Integer newId = null;
                try {
                    // get new id from result
                    newId = Integer.parseInt(result.getPathSegments().get(1));
                    if (oldFoldId != null && newId != null) {
                        recoveryResult.addFailFold(id, newId);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "occur error" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Inserts a note through the helper's existence check. The callback updates this caller's
     * counters with the helper's reported outcome, so the note branches of insert do not call
     * changeResultValues themselves.
     */
    private Uri insertNotes(ContentValues values) {
        NotesDataHelper helper = new NotesDataHelper(getContext());
        ensureResultMapAndResultValueExits();

        RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());

        Uri result = helper.insertContentValuesWithExitsChecking(values, new InsertRecoveryResult(recoveryResult));
        return result;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Deletion is not supported; every request reports zero rows.
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        // -1 is returned for unmatched URIs and when the restore zip is missing or cannot be
        // unpacked; 0 means the zip was unpacked.
        int result = -1;
        int matchCode = MATCHER.match(uri);
        if (NOTE_RESTORE_CODE == matchCode) {
            try {
                // Unpacks the file written through openFile(NOTE_RESTORE) into the image
                // directory. ZipInject checks each entry's target path. The zip is deleted
                // afterwards, and a failed delete is only logged.
                File file = new File(getContext().getCacheDir(), NOTEPAD_RESTORE_ATTACHMENTS_ZIP_NAME);
                if (file.exists()) {
                    // decompress, save the image resources
                    ZipUtils.unZipFile(getContext(), file,
                            NotesUtils.getImageFileDir(getContext()).getCanonicalPath(),
                            new ZipInject());
                    result = 0;
                    if (!file.delete()) {
                        Log.d(TAG, "delete file failed");
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "Uptate restored image files occurs IoException " + e.getMessage());
            } catch (SecurityException e) {
                Log.w(TAG, "copyImageFileToSdCard : get file path permission deny");
            }
        } else if (NOTE_ITEMS_CODE == matchCode) {
            // Note and fold updates are passed straight to the app's own provider, with the same
            // selection and arguments.
            result = getContext().getContentResolver().update(DBConstants.NotesTable.CONTENT_URI, values, selection, selectionArgs);
        } else if (FOLD_ITEMS_CODE == matchCode){
            result = getContext().getContentResolver().update(DBConstants.NotesTable.TAG_URI, values, selection, selectionArgs);
        }

        return result;
    }

    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        // The result of the superclass call is discarded; only the methods below produce a Bundle.
        super.call(method, arg, extras);

        // The caller is checked against this provider's read permission before any method is run.
        Utils.checkPermission(getContext(), getReadPermission());

        if (METHOD_NAME_BACKUP_QUERY.equals(method)) {
            // query uri of backup tables
            return backupQuery(arg, extras);
        } else if (METHOD_NAME_BACKUP_RECOVER_START.equals(method)) {
            // the start of recovery
            return backupRecoverStart(arg, extras);
        } else if (METHOD_NAME_BACKUP_RECOVER_COMPLETE.equals(method)) {
            // the end of recovery
            Bundle result = backupRecoverComplete(arg, extras);
            // After a restore finishes, a widget refresh is scheduled so the home-screen widgets
            // show the restored notes.
            NotesWidgetProvider.notifyDatasetChangedDelayed(getContext(), 500.0f);
            return result;
        }
        Log.w(TAG, "call/unknown method." + method);
        return null;
    }

    private Bundle backupQuery(final String arg, final Bundle extras) {
        // Advertises four URIs to back up: folds, legacy notes, tags and new-format notes. Only
        // the fold and legacy note URIs are listed as needing a count, along with DATA_VERSION.
        String noteUri = NOTES_DATA_URI_STRING;
        String foldUri = FOLD_DATA_URI_STRING;
        ArrayList<String> backupList = new ArrayList<String>();
        backupList.add(foldUri);
        backupList.add(noteUri);
        backupList.add(TAGS_DATA_URI_STRING_NEW);
        backupList.add(NOTES_DATA_URI_STRING_NEW);
        ArrayList<String> backupListNeedCount = new ArrayList<String>();
        backupListNeedCount.add(foldUri);
        backupListNeedCount.add(noteUri);
        Bundle result = new Bundle();
        result.putInt(KEY_BACKUP_RESULT_VERSION, DATA_VERSION);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST, backupList);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT, backupListNeedCount);
        Log.v(TAG, "backupQuery return 4 uri for backupList");
        return result;
    }

    /**
     * Chooses the uris to recover from the uri list sent by the caller.
     */
    private Bundle backupRecoverStart(final String arg, final Bundle extras) {
        // A null extras Bundle returns null, so the caller gets no permit flag or URI list.
        if (null == extras) {
            Log.w(TAG, "Caller intent to recover notes' data, while the extras send is null");
            return null;
        }
        Bundle result = new Bundle();
        ArrayList<String> recoveryList = new ArrayList<String>();
        int dataversion = extras.getInt("version",DATA_VERSION);

        Log.d(TAG, "backup start dataversion = " + dataversion);
        String packageName = extras.getString(KEY_RECOVERY_PACKAGE, "");
        ArrayList<String> uriList = extras.getStringArrayList("uri_list");
        ArrayList<String> backupListNeedCount = new ArrayList<String>();
        // With no URI list from the backup, only legacy notes are offered for recovery and
        // counting.
        if (null == uriList || uriList.size() == 0) {
            Log.i(TAG, "KEY_RECOVERY_RESULT_CAN_RECOVERY_URI_LIST , uri_list is null or empty.");
            recoveryList.add(NOTES_DATA_URI_STRING);
            backupListNeedCount.add(NOTES_DATA_URI_STRING);

        } else {
            // New-format tags and notes are offered only if the backup listed them.
            if(uriList.contains(TAGS_DATA_URI_STRING_NEW)){
                recoveryList.add(TAGS_DATA_URI_STRING_NEW);
                backupListNeedCount.add(TAGS_DATA_URI_STRING_NEW);
            }
            if(uriList.contains(NOTES_DATA_URI_STRING_NEW)){
                recoveryList.add(NOTES_DATA_URI_STRING_NEW);
                backupListNeedCount.add(NOTES_DATA_URI_STRING_NEW);
            }
            boolean isCloudBackUp = CLOUD_BACKUP_PACKAGE.equals(packageName);
            Log.d(TAG, "isCloudBackUp = " + isCloudBackUp);
            // The legacy fold and note URIs are added for the cloud backup package, or when
            // neither new URI was listed. Example: a non-cloud list holding only the two new URIs
            // recovers just those two.
            if (isCloudBackUp || recoveryList.isEmpty()) {
                 recoveryList.add(FOLD_DATA_URI_STRING);
                 recoveryList.add(NOTES_DATA_URI_STRING);
            }
            // The counted list gets the legacy pair only when no new URI was chosen, so a cloud
            // restore of new URIs still counts only the new ones.
            if(backupListNeedCount.isEmpty()){
                backupListNeedCount.add(FOLD_DATA_URI_STRING);
                backupListNeedCount.add(NOTES_DATA_URI_STRING);
            }

        }

        // Recovery is always permitted once extras are present.
        result.putBoolean(KEY_RECOVERY_RESULT_PERMITTED, true);
        result.putStringArrayList(KEY_RECOVERY_RESULT_CAN_RECOVERY_URI_LIST, recoveryList);
        result.putStringArrayList(KEY_BACKUP_RESULT_NEED_BACKUP_URI_LIST_NEED_COUNT, backupListNeedCount);
        Log.v(TAG, "backupRecoverStart");
        return result;
    }

    private Bundle backupRecoverComplete(final String arg, final Bundle extras) {
        Bundle result = new Bundle();
        // Result order is failed, unchanged, succeeded. All three stay 0 when this caller has no
        // recorded state.
        int[] resultArrays = new int[3];
        if (null != sResultMap) {
            RecoveryResult recovery = sResultMap.get(Binder.getCallingPid());
            if (null != recovery) {
                resultArrays[0] = recovery.mFaildInsertCount;
                resultArrays[1] = recovery.mNothingChangedCount;
                resultArrays[2] = recovery.mSuccessInsertCount;
                // Removing the entry resets the counters and fold mappings, so the next restore
                // from the same pid starts fresh.
                sResultMap.delete(Binder.getCallingPid());
            } else {
                Log.d(TAG, "recovery complete while the result is null");
            }
        } else {
            Log.d(TAG, "recovery complete while the result map is null");
        }
        Log.d(TAG, "the result array : " + resultArrays[0] + " " + resultArrays[1]
                + resultArrays[2]);
        result.putIntArray(KEY_COMPLETE_RESULT_RECOVERY_RESULT_COUNT, resultArrays);
        return result;
    }

    /**
     * Creates the shared map on first use and gives the calling pid an empty RecoveryResult.
     * Insert branches call this before sResultMap.get so the result they read is never null.
     */
    private void ensureResultMapAndResultValueExits() {
        if (sResultMap == null) {
            setResultMap(new SparseArray<RecoveryResult>());
        }

        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (result == null) {
            RecoveryResult newRecoveryResult = new RecoveryResult();
            sResultMap.put(Binder.getCallingPid(), newRecoveryResult);
        }
    }

    /**
     * replaces the map of recovery results keyed by calling pid.
     */
    public static void setResultMap(SparseArray<RecoveryResult> result) {
        // Replacing the map drops every caller's pending counters and fold mappings.
        sResultMap = result;
    }

    /**
     * recovery counters and old-to-new fold id mapping of one caller.
     */
    static class RecoveryResult {
        /**
         * Maps a fold or tag _id from the backup to the id assigned on this device when the old id
         * was already taken.
         */
        public HashMap<Long, Long> mFoldArrays;
        /**
         * Counters returned by backupRecoverComplete. They are incremented by the insert branches
         * and by InsertRecoveryResult.
         */
        int mFaildInsertCount = 0;
        int mSuccessInsertCount = 0;
        int mNothingChangedCount = 0;

        @SuppressLint("UseSparseArrays")
        public RecoveryResult() {
            mFoldArrays = new HashMap<Long, Long>();
        }

        /**
         * A later call with the same old id overwrites the earlier mapping.
         */
        public void addFailFold(long oldId, long newId) {
            mFoldArrays.put(oldId, newId);
        }

        public void clear() {
            mFoldArrays.clear();
        }
    }

    /**
     * InsertResultCallback implemention for NotesDataHelper.
     */
    static class InsertRecoveryResult implements NotesDataHelper.InsertResultCallback {
        private RecoveryResult mRecoveryResult = null;

        InsertRecoveryResult(RecoveryResult recoveryResult) {
            mRecoveryResult = recoveryResult;
        }

        @Override
        public void onInsertCompleted(final int result) {
            // Outcome codes reported by NotesDataHelper: 0 counts as a failure, 1 as a success and
            // 2 as unchanged. Other values are ignored.
            switch (result) {
                case 0:
                    // insert failed
                    mRecoveryResult.mFaildInsertCount++;
                    break;
                case 1:
                    // insert succeeded
                    mRecoveryResult.mSuccessInsertCount++;
                    break;
                case 2:
                    // nothing changed
                    mRecoveryResult.mNothingChangedCount++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts files ending with ".jpg".
     */
    static class JPGFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // The match is case-sensitive, so names ending in ".JPG" are left out of the backup
            // zip.
            return (pathname != null) ? pathname.getName().endsWith(".jpg") : false;
        }
    }

    /**
     * Reports for each zip entry whether the target image already exists in the image directory.
     */
    private static class ZipInject implements ZipUtils.ZipInjector {
        @Override
        public boolean process(final Context context, final String filePath) throws
                UnsupportedEncodingException {
            try {
                // path of image which restored recovery
                String imagesPath = NotesUtils.getImageFileDir(context).getCanonicalPath();
                File imagesFile;
                String imagesStr = imagesPath + File.separator + filePath;
                // The joined path is encoded as ISO-8859-1 bytes and decoded again as GB2312
                // before the existence check.
                String convertedPath = new String(imagesStr.getBytes("8859_1"), "GB2312");
                imagesFile = new File(convertedPath);
                return imagesFile.exists();
            } catch (IOException e) {
                Log.w(TAG, "copyImageFileToSdCard " + e.getMessage());
            } catch (SecurityException e) {
                Log.w(TAG, "copyImageFileToSdCard : get file path permission deny");
            }
            // Reached after an IO or security error, so the entry is then reported as not
            // existing.
            return false;
        }
    }
}
