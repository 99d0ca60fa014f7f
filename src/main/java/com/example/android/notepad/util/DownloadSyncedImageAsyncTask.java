/*
 * Starts a cloud download when attachment files recorded on notes are missing from the local image
 * directory. A null uuid scans every note whose has_attachment column is nonzero; otherwise only
 * the note with that uuid is checked. The missing-file list is built in doInBackground, off the
 * main thread. Only whether that list is empty decides if CloudSyncService is started.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.logUtil.Log;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadSyncedImageAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "ImageAsyncTask";

    private Context context = null;

    private String noteUuid = null;

    private NotesDataHelper notesDataHelper = null;

    public DownloadSyncedImageAsyncTask(Context context, String uuid) {
        this.context = context;
        this.noteUuid = uuid;
        notesDataHelper = new NotesDataHelper(context);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        List<UnstructData> files = getFileList(context, noteUuid);
        if (0 == files.size()) {
            Log.i(TAG, "no files need to download from cloud.");
        } else {
            this.startServiceToDownFile();
        }
        return null;
    }

    /**
     * The service gets the kind of work, a delay of zero and the uuid, which is null after a scan
     * of all notes; the computed file list itself is not sent.
     */
    private void startServiceToDownFile() {
        Log.i(TAG, "startServiceToDownFile uuid = " + noteUuid);
        Intent intent = new Intent(context.getApplicationContext(), CloudSyncService.class);
        intent.putExtra("EXTRA_DATA_TYPE", "down_unstruct_file");
        intent.putExtra("delaytime", 0);
        intent.putExtra("uuid", noteUuid);
        context.startService(intent);
    }

    /**
     * Queries go through the NotesDataHelper built in the constructor, while the context argument
     * is used only to locate the image directory.
     */
    public List<UnstructData> getFileList(Context context, String uuid) {
        List<UnstructData> result = new ArrayList<UnstructData>();
        File dir = NotesUtils.getImageFileDir(context);
        if (uuid == null) {
            String where = "has_attachment <> 0 ";
            ArrayList<Noteable> notes = notesDataHelper.queryNotes(where, null, null);
            int notes_size = notes.size();
            for (int i = 0; i < notes_size; i++) {
                Noteable noteable = notes.get(i);
                initToDownloadFileList(result, dir, noteable);
            }
        } else {
            Noteable noteable = notesDataHelper.queryNoteByUuid(uuid);
            if (noteable != null) {
                initToDownloadFileList(result, dir, noteable);
            }
        }
        return result;
    }

    /**
     * Adds each listed file whose name is absent from dir. A note with a null or empty file list,
     * or with every file already present, adds nothing.
     */
    private void initToDownloadFileList(List<UnstructData> result, File dir,
            Noteable noteable) {
        List<UnstructData> unstructArry = noteable.getFileList();
        if (unstructArry != null && unstructArry.size() > 0) {
            int unstructArry_size = unstructArry.size();
            for (int i = 0; i < unstructArry_size; i++) {
                File file = new File(dir, unstructArry.get(i).getName());
                if (!file.exists()) {
                    result.add(unstructArry.get(i));
                }
            }
        }
    }

}
