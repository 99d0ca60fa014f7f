/*
 * Lets an outside cloud sync client exchange note data with the app through content URIs under one
 * authority. A query on is_need_sync returns every local note record. A call with the stop-sync
 * method deletes local notes and tags by uuid and reports counts. openFile on get_upload_files
 * zips the .jpg files from the sync upload directory into cache and returns a read-only
 * descriptor. openFile on set_download_file gives the client a writable descriptor to a cache zip,
 * and a later update on that same URI checks and unpacks that zip, so the write must come before
 * the update.
 */
package com.example.android.notepad.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ZipUtils;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * provide some URIs for sync-sdk
 *
 */
public class SyncContentProvider extends ContentProvider {

    private static final String TAG = "SyncContentProvider";
    public static final String SYNC_AUTHORITY = "com.huawei.provider.NotePad.cloudSync";
    private static final String SCHEME = "content://";
    private static final String IS_NEED_SYNC = "is_need_sync";
    private static final String GET_UPLOAD_FILES = "get_upload_files";
    private static final String SET_DOWNLOAD_FILE = "set_download_file";
    private static final String STOPSYNC = "notepad_cloud_STOPSYNC";
    private static final String SUCCESS_COUNT = "delete_sucess_count";
    private static final String TOTAL_COUNT = "delete_total_count";
    public static final Uri IS_NEED_SYNC_URI = Uri.parse(SCHEME + SYNC_AUTHORITY + "/" + IS_NEED_SYNC);
    public static final Uri GET_UPLOAD_FILES_URI = Uri.parse(SCHEME + SYNC_AUTHORITY + "/" + GET_UPLOAD_FILES);
    public static final Uri SET_DOWNLOAD_FILE_URI = Uri.parse(SCHEME + SYNC_AUTHORITY + "/" + SET_DOWNLOAD_FILE);
    private static final UriMatcher MATCHER;
    private static final int IS_NEED_SYNC_CODE = 3;
    private static final int GET_UPLOAD_FILES_CODE = 1;
    private static final int SET_DOWNLOAD_CODE = 2;
    /**
     * The cache file with this name is the one the client writes through SET_DOWNLOAD_FILE_URI,
     * while the next constant names the zip served through GET_UPLOAD_FILES_URI.
     */
    public static final String UPLOAD_ATTACHMENTS_ZIP_NAME = "sync_upload.zip";
    public static final String DOWNLOAD_ATTACHMENT_ZIP_NAME = "sync_download.zip";

    static {
        // With NO_MATCH as the root code, any unregistered URI matches as -1, so each method falls
        // through to its default result.
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        MATCHER.addURI(SYNC_AUTHORITY, IS_NEED_SYNC, IS_NEED_SYNC_CODE);
        MATCHER.addURI(SYNC_AUTHORITY, GET_UPLOAD_FILES, GET_UPLOAD_FILES_CODE);
        MATCHER.addURI(SYNC_AUTHORITY, SET_DOWNLOAD_FILE, SET_DOWNLOAD_CODE);
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; a NotesDataHelper is built on each request that needs one.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Only is_need_sync is answered; any other URI yields a null cursor.
        if (IS_NEED_SYNC_CODE == MATCHER.match(uri)) {
            NotesDataHelper helper = new NotesDataHelper(getContext());
            cursor = helper.queryAllRecords();
        }
        Log.v(TAG, "query ,return " +
                (null == cursor ? "null cursor" : cursor.getCount() + " results"));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
       // Stays -1 for an unmatched URI, a missing zip or any IOException; becomes 0 only once the
       // unzip has run.
       int result = -1;
       int matchCode = MATCHER.match(uri);
       if(SET_DOWNLOAD_CODE == matchCode) {
           try {
               // This is the file the client filled through the descriptor from openFile with
               // SET_DOWNLOAD_CODE.
               File downloadedZipFile = new File(getContext().getCacheDir(), UPLOAD_ATTACHMENTS_ZIP_NAME);
               if(downloadedZipFile.exists()) {
                   HwNotePadApplication hwApp = NotesUtils.getApplication(getContext());
                   // Emptying the target first keeps files from an earlier download from mixing
                   // with this one.
                   hwApp.clearSyncDownloadDir();
                   File syncDownloadDir = hwApp.getSyncDownloadDir();
                   // Every entry is checked before anything is written; a failed check goes to the
                   // catch below, so result stays -1 and the zip is left in cache.
                   if (!isZipInsideDir(downloadedZipFile, syncDownloadDir)) {
                       throw new IOException("zip entry outside target directory");
                   }
                   ZipUtils.unZipFile(getContext(), downloadedZipFile, syncDownloadDir.getAbsolutePath(), null);
                   result = 0;
               // delete file after unzip
               if(!downloadedZipFile.delete()) {
                   Log.d(TAG, "delete unstructure data zip file from sync sdk failed");
               }
                   Log.v(TAG, "unstruct data files download to private dir  successful");
               } else {
                   Log.w(TAG, UPLOAD_ATTACHMENTS_ZIP_NAME + " not exist while update downloaded unstructdata files.");
               }
           } catch (IOException e) {
               Log.i(TAG, "Update unstructdata files occurs IoException " + e.getMessage());
           }
       }
        return result;
    }

    /**
     * Resolves each entry name against destDir and compares canonical paths, so ".." segments are
     * collapsed first. For destDir /d/dl, the entry "../x.jpg" becomes /d/x.jpg, which lacks the
     * prefix "/d/dl/", so this returns false. The trailing separator stops /d/dl2/x from passing
     * as inside /d/dl. A zip with no entries returns true.
     */
    private static boolean isZipInsideDir(File zipFile, File destDir) throws IOException {
        String destPath = destDir.getCanonicalPath();
        String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String targetPath = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPrefix)) {
                    return false;
                }
            }
        } finally {
            // Runs on the early false return as well as on normal completion.
            zip.close();
        }
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        super.call(method, arg, extras);
        Log.d(TAG, "call method name = " + method + "");
        if (STOPSYNC.equals(method)) {
            // Under "deleteData" the client sends a SerializableMap from a data type ("note" or
            // "notetag") to the uuids to delete.
            Serializable mapSerial = extras.getSerializable("deleteData");
            Map<String, List<String>> map = null;
            if(mapSerial != null) {
                try {
                    // The generic cast is unchecked; a wrong type throws ClassCastException here,
                    // which leaves map null and yields an empty Bundle.
                    SerializableMap<String, List<String>> cMap = (SerializableMap<String, List<String>>) mapSerial;
                    map = cMap.getMap();
                    Log.i(TAG, "tobe deleted items size:" + (map != null ? map.size() : 0));
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                    map = null;
                }
            } else {
                Log.i(TAG, "mapSerial is null");
            }
            Bundle bundle = deleteLocalIds(map);
            return bundle;
        }
        return null;
    }

    /**
     * Returns an empty Bundle when there is nothing to delete; otherwise both counts. For
     * {"note":[a,b,c], "notetag":[t]}, with two notes and one tag removed, the total is 4 and
     * success is 3. Entries with a null key, a null or empty list, or another type add nothing to
     * either count.
     */
    private Bundle deleteLocalIds(Map<String, List<String>> deleteIds) {
        Bundle bundle = new Bundle();
        if(null == deleteIds) {
            Log.i(TAG, "no local records need to delete. map is null.");
            return bundle;
        }
        if(0 == deleteIds.size()) {
            Log.i(TAG, "no local records need to delete. map size is empty.");
            return bundle;
        }

        Set<Map.Entry<String, List<String>>> ids = deleteIds.entrySet();
        int totalCount = 0;
        int successCount = 0;
        NotesDataHelper dataHelper = new NotesDataHelper(getContext());
        for (Map.Entry<String, List<String>> entry : ids) {
            String dataType = entry.getKey();
            if (null == dataType) {
                Log.w(TAG, "data type is null");
                continue;
            }
            List<String> toDelIds =  entry.getValue();
            if(null == toDelIds || 0 == toDelIds.size()) {
                Log.w(TAG, dataType + " to delete local records is null or size empty.");
                continue;
            }
            if (dataType.equals("note")) {// delete notes
                int notesTotalCount = toDelIds.size();
                totalCount += notesTotalCount;
                int notesDeleteCount = dataHelper.deleteNotesByUuids(toDelIds);
                successCount += notesDeleteCount;
                // Images and thumbnails are removed for every requested uuid, whether or not its
                // row was deleted.
                for(int i = 0; i < toDelIds.size(); ++i) {
                    NotesUtils.deleteRelatedImage(getContext(), toDelIds.get(i));
                    NotesUtils.deletethumbImage(getContext(), toDelIds.get(i));
                }
            } else if (dataType.equals("notetag")) {// delete tags
                int tagsTotalCount = toDelIds.size();
                totalCount += tagsTotalCount;
                int tagDeleteCount = dataHelper.deleteTagsByUuids(toDelIds, true);
                successCount += tagDeleteCount;
            } else {
                Log.w(TAG, "unsupported data type: " + dataType);
            }
        }
        // The counts go in only when the map had entries, so the caller can tell "nothing to do"
        // from "zero deleted".
        bundle.putInt(TOTAL_COUNT, totalCount);
        bundle.putInt(SUCCESS_COUNT, successCount);
        return bundle;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor pfd = null;
        // An unmatched URI skips the switch and returns a null descriptor.
        int matchCode = MATCHER.match(uri);
        switch (matchCode) {
            case GET_UPLOAD_FILES_CODE: // upload unstructdata files
                JPGFileFilter filter = new JPGFileFilter();
                HwNotePadApplication hwApp = NotesUtils.getApplication(getContext());
                File[] files = hwApp.getSyncUploadDir().listFiles(filter);
                // no files need to upload
                if(null == files || 0 == files.length) {
                    return null;
                }
                File zipUploadFile = new File(getContext().getCacheDir(), DOWNLOAD_ATTACHMENT_ZIP_NAME);
                try {
                    ZipUtils.zipFiles(Arrays.asList(files),zipUploadFile);
                } catch (IOException e) {
                    Log.e(TAG, "IoException occurs when zip files " + e.getCause());
                }
                // The descriptor is opened before the file is deleted; the open descriptor keeps
                // the data readable after the name is removed.
                pfd = ParcelFileDescriptor.open(zipUploadFile, ParcelFileDescriptor.MODE_READ_ONLY);
                boolean isDelete = zipUploadFile.delete();
                Log.d(TAG, "delete result = " + isDelete);
                break;

            case SET_DOWNLOAD_CODE:// download unstructdata files
                // Created empty when absent because getFileMode never adds MODE_CREATE, so opening
                // a missing file would fail.
                File downloadZip = new File(getContext().getCacheDir(), UPLOAD_ATTACHMENTS_ZIP_NAME);
                if (!downloadZip.exists()) {
                    try {
                        boolean result = downloadZip.createNewFile();
                        Log.d(TAG, "createNewFile result = " + result);
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                pfd = ParcelFileDescriptor.open(downloadZip, getFileMode(mode));
                break;
        }
        Log.v(TAG, "pfd = " + pfd
                + " for openFile uri = " + uri
                + ", mode = " + mode);
        return pfd;
    }

    /**
     * Turns the client's mode string into ParcelFileDescriptor flags by substring checks. "w"
     * gives WRITE_ONLY|TRUNCATE; "wa" gives WRITE_ONLY alone; "rw" gives
     * WRITE_ONLY|READ_ONLY|TRUNCATE, where the two access flags together equal MODE_READ_WRITE;
     * "rw+" drops TRUNCATE and adds APPEND. A string with none of these letters gives 0.
     */
    private int getFileMode(String fileMode) {
        int mode = 0;
        /** Open file for writing */
        if (fileMode.contains("w")) {
            mode |= ParcelFileDescriptor.MODE_WRITE_ONLY;
            if (!fileMode.contains("a") && !fileMode.contains("+")) {
                mode |= ParcelFileDescriptor.MODE_TRUNCATE;
            }
        }
        /** Open file for reading */
        if (fileMode.contains("r")) {
            mode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        /** Append to the end of the file when writing */
        if (fileMode.contains("+")) {
            mode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return mode;
    }

    static class JPGFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
             // The match is case-sensitive, so a name ending ".JPG" is left out of the upload;
             // null is rejected.
             return null != pathname ? pathname.getName().endsWith(".jpg") : false;
        }
    }
}
