/*
 * Wraps the cloud sync SDK for the notepad app as a process-wide instance. One CloudSync client is
 * created lazily by whichever of syncData, startDownloadUnstrcutFile or getSwitchState needs it
 * first. It is shared until endSync ends the session and drops it, after which the next call
 * builds a new one. Sync and download both route their SDK callbacks through one shared
 * NotepadCloudSyncCallback, whose service callback and request are replaced before each call.
 * getFileList works out which attachment files are not yet on the device.
 */
package com.example.android.notepad.cloud;

import android.content.Context;

import com.example.android.notepad.account.HwIdManager;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotesUtils;
import com.huawei.android.hicloud.sync.logic.CloudSync;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudSyncManager {
    public static final String TAG = "CloudSyncManager";

    /**
     * Lazily created SDK client; it is null before the first call that needs it and again after
     * endSync.
     */
    private CloudSync mInnerSync;

    private Context mContext;

    /**
     * Static lock that endSync holds while it ends the session and clears mInnerSync.
     */
    private static Object mSyncLock = new Object();

    private static final Object lock = new Object();

    private static CloudSyncManager mCloudSyncManager = null;

    private NotesDataHelper notesDataHelper = null;

    /**
     * Shared by every CloudSync this manager creates; it receives the current service callback and
     * request before each operation.
     */
    private NotepadCloudSyncCallback cloudSyncCallback = null;

    private CloudSyncManager(Context context) {
        mContext = context;
        notesDataHelper = new NotesDataHelper(context);
        cloudSyncCallback = new NotepadCloudSyncCallback(context, notesDataHelper);
    }

    /**
     * The context from the first call is kept, and later callers get the same instance whatever
     * context they pass, until destroyInstance runs.
     */
    public static CloudSyncManager getInstance(Context context) {
        synchronized (lock) {
            if (mCloudSyncManager == null) {
                mCloudSyncManager = new CloudSyncManager(context);
            }
            return mCloudSyncManager;
        }
    }

    /**
     * Only the static reference is cleared; the next getInstance builds a new manager with its own
     * data helper and callback.
     */
    public static void destroyInstance() {
        synchronized (lock) {
            mCloudSyncManager = null;
            Log.v(TAG, "destroy instance of mCloudSyncManager");
        }
    }

    public boolean hasDirtyRecord() {
        return notesDataHelper.hasDirtyRecord();
    }

    public List<UnstructData> getFileList(Context context, String noteUuid) {
        List<UnstructData> result = new ArrayList<UnstructData>();
        File dir = NotesUtils.getImageFileDir(context);
        // A null uuid scans every note whose has_attachment is non-zero; otherwise only that one
        // note is checked, and an unknown uuid gives an empty list.
        if (noteUuid == null) {
            String where = "has_attachment <> 0 ";
            ArrayList<Noteable> notes = notesDataHelper.queryNotes(where, null, null);
            for (int i = 0, notes_size = notes.size(); i < notes_size; i++) {
                initToDownloadFileList(result, dir, notes.get(i));
            }
        } else {
            Noteable note = notesDataHelper.queryNoteByUuid(noteUuid);
            if (note != null) {
                initToDownloadFileList(result, dir, note);
            }
        }
        return result;
    }

    private void initToDownloadFileList(List<UnstructData> result, File dir, Noteable note) {
        List<UnstructData> unstructuredArray = note.getFileList();
        if (unstructuredArray != null && unstructuredArray.size() > 0) {
            for (int i = 0, unstructuredArray_size = unstructuredArray.size(); i < unstructuredArray_size; i++) {
                // An attachment is listed only when no file with its name exists in the image
                // directory, so files already downloaded are skipped.
                File file = new File(dir, unstructuredArray.get(i).getName());
                if (!file.exists()) {
                    result.add(unstructuredArray.get(i));
                }
            }
        }
    }

    public void startDownloadUnstrcutFile(HwSyncRequest syncRequest, List<UnstructData> fileList,
            CloudSyncService.SyncServiceCallback callback) {
        Log.d(TAG, "startDownloadUnstructuredFile now is in progress");
        // Callback and request are set before the client may be created, so a client built here
        // starts with a shared callback that already holds them.
        cloudSyncCallback.setCallback(callback);
        cloudSyncCallback.setSyncRequest(syncRequest);

        if (mInnerSync == null) {
            Log.w(TAG, "startDownloadUnstructuredFile --> create new CloudSync ");
            mInnerSync = new CloudSync(mContext, "notepad", cloudSyncCallback);
        }

        mInnerSync.downUnstructFile("notepad", "note", fileList);
    }

    public void syncData(HwSyncRequest syncRequest, CloudSyncService.SyncServiceCallback callback)
            throws Exception {
        Log.d(TAG, "syncData now is in progress");
        cloudSyncCallback.setCallback(callback);
        cloudSyncCallback.setSyncRequest(syncRequest);

        if (mInnerSync == null) {
            Log.w(TAG, "syncData --> create new CloudSync ");
            mInnerSync = new CloudSync(mContext, "notepad", cloudSyncCallback);
        }
        mInnerSync.syncData("notepad", syncRequest.getSyncDataType(), syncRequest.getOrder(), 30);
    }

    public boolean getSwitchState() {
        HwIdManager hwIdManager = HwIdManager.getInstance(mContext);
        boolean result;
        // When no account manager is available, the result is false and no client is created.
        if (hwIdManager != null) {
            if (mInnerSync == null) {
                mInnerSync = new CloudSync(mContext, "notepad", this.cloudSyncCallback);
            }
            result = mInnerSync.switchState("notepad");
            Log.i(TAG, "get the state of sync switch-->" + result);
            return result;
        } else {
            return false;
        }
    }

    public void endSync(Context context, List<String> dataTypeList, List<String> dataTypeResult,
            CloudSyncService.SyncServiceCallback callback) {
        synchronized (mSyncLock) {
            if (mInnerSync != null) {
                // The shared callback takes this caller's service callback only if it holds none.
                if (this.cloudSyncCallback.getCallback() == null) {
                    Log.w(TAG, "endSync while cloudSyncCallback has none serviceCallback,"
                            + "give it a new one.");
                    cloudSyncCallback.setCallback(callback);
                }
                mInnerSync.endSync("notepad", dataTypeList, dataTypeResult);
                // Dropping the client makes the next sync, download or switch check create a fresh
                // one.
                mInnerSync = null;
                Log.i(TAG, "tell sdk to end sync.");
            } else {
                Log.w(TAG, "endSync->CloudSync has not been initialized");
            }
        }
    }

}
