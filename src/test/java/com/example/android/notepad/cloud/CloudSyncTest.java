package com.example.android.notepad.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.host.Host;
import com.example.android.notepad.util.DownloadSyncedImageAsyncTask;
import com.example.android.notepad.util.NotesUtils;
import com.huawei.android.hicloud.sync.constant.SyncConstant;
import com.huawei.android.hicloud.sync.service.aidl.SerializableMap;
import com.huawei.hidisk.SyncSwitchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud sync from the app's own entries (provider changes seen by the application's observers,
 * the service app's STARTSYNC/STOPSYNC broadcasts and provider calls) through CloudSyncService and
 * the sync client to the cloud-sync service app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static final Uri SYNC_PROVIDER = Uri.parse("content://com.huawei.provider.NotePad.cloudSync");

    private Application app;

    private NotesDataHelper helper;

    private ServiceController<CloudSyncService> service;

    private int startId;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        Host.registerStandIns(app);
        helper = new NotesDataHelper(app);
        // the application registers its observers off the main thread
        for (int i = 0; i < 100 && shadowOf(app.getContentResolver())
                .getContentObservers(DBConstants.NotesTable.CONTENT_URI).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    private void idleAll() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /**
     * Hands each service start to CloudSyncService and lets time pass until the service has
     * stopped itself and nothing else was started.
     */
    private void runSync() {
        for (int round = 0; round < 400; round++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(CloudSyncService.class).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            idleAll();
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
            ShadowLooper.idleMainLooper(Duration.ofSeconds(3));
        }
        fail("sync did not end");
    }

    private void setSwitch(boolean on) {
        SyncSwitchProvider.setSyncSwitch(app, "notepad", on);
        idleAll();
        runSync();
    }

    private String insertTag(String name) {
        String uuid = NotesUtils.getUniqueAttachmentPrefix();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("uuid", uuid);
        values.put("type", 2);
        values.put("dirty", 1);
        app.getContentResolver().insert(DBConstants.NotesTable.TAG_URI, values);
        return uuid;
    }

    private String insertNote(String text, String tagUuid, String picture) {
        String uuid = NotesUtils.getUniqueAttachmentPrefix();
        ContentValues values = new ContentValues();
        values.put("prefix_uuid", uuid);
        values.put("title", text);
        String content = "Text|" + text;
        if (picture != null) {
            content += "<>><><<<Attachment|" + new File(NotesUtils.getImageFileDir(app), picture).getPath();
            values.put("has_attachment", 1);
        }
        values.put("content", content);
        values.put("html_content", "<p>" + text + "</p>");
        values.put("tag_id", tagUuid);
        app.getContentResolver().insert(DBConstants.NotesTable.CONTENT_URI, values);
        return uuid;
    }

    @Test
    public void notesAndTagsGoUpAndComeBackAfterTheSwitchWasOff() {
        setSwitch(true);
        String tag = insertTag("Work");
        String note = insertNote("buy milk", tag, null);
        runSync();
        // up: the cloud gave both their guids and they are clean
        Noteable synced = helper.queryNoteByUuid(note);
        assertNotNull(synced.getGuid());
        assertFalse(synced.getDirty());
        assertNotNull(helper.queryTagByUuid(tag).getGuid());

        setSwitch(false);
        assertNull(helper.queryNoteByUuid(note));
        assertNull(helper.queryTagByUuid(tag));

        setSwitch(true);
        Noteable back = helper.queryNoteByUuid(note);
        assertNotNull(back);
        assertEquals("Text|buy milk", back.getContentString());
        assertEquals(tag, back.getTagId());
        TagData backTag = helper.queryTagByUuid(tag);
        assertEquals("Work", backTag.getTagName(app));
        assertFalse(back.getDirty());
    }

    @Test
    public void aPictureGoesUpWithItsNoteAndComesDownOnDemand() throws IOException {
        setSwitch(true);
        String prefix = NotesUtils.getUniqueAttachmentPrefix();
        String picture = prefix + "_1.jpg";
        byte[] bytes = { 1, 2, 3, 4, 5 };
        File file = new File(NotesUtils.getImageFileDir(app), picture);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues values = new ContentValues();
        String note = insertNote("photo", null, picture);
        runSync();
        setSwitch(false);
        assertFalse(file.exists());
        setSwitch(true);
        assertNotNull(helper.queryNoteByUuid(note));
        assertFalse(file.exists());

        new DownloadSyncedImageAsyncTask(app, note).execute();
        idleAll();
        runSync();
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void stopSyncCallDeletesTheListedRecordsAndIsNeedSyncCountsWhatIsLeft() {
        String keep = insertNote("keep", null, null);
        String drop = insertNote("drop", null, null);
        Cursor before = app.getContentResolver().query(Uri.withAppendedPath(SYNC_PROVIDER, "is_need_sync"),
                null, null, null, null);
        before.moveToFirst();
        int count = before.getInt(before.getColumnIndex("count"));
        before.close();

        Map<String, List<String>> ids = new HashMap<String, List<String>>();
        ids.put("note", Arrays.asList(drop, "no-such-note"));
        SerializableMap<String, List<String>> map = new SerializableMap<String, List<String>>();
        map.setMap(ids);
        Bundle extras = new Bundle();
        extras.putSerializable("deleteData", map);
        Bundle result = app.getContentResolver().call(SYNC_PROVIDER, "notepad_cloud_STOPSYNC", null, extras);
        assertEquals(2, result.getInt("delete_total_count"));
        assertEquals(1, result.getInt("delete_sucess_count"));
        assertNull(helper.queryNoteByUuid(drop));
        assertNotNull(helper.queryNoteByUuid(keep));

        Cursor after = app.getContentResolver().query(Uri.withAppendedPath(SYNC_PROVIDER, "is_need_sync"),
                null, null, null, null);
        after.moveToFirst();
        assertEquals(count - 1, after.getInt(after.getColumnIndex("count")));
        after.close();
    }

    @Test
    public void withoutNetworkTheSyncRetriesThenGivesUpAndALaterChangeSyncs() {
        setSwitch(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        String note = insertNote("offline", null, null);
        runSync();
        assertNull(helper.queryNoteByUuid(note).getGuid());

        shadowOf(cm).setActiveNetworkInfo(network);
        insertNote("online", null, null);
        runSync();
        assertNotNull(helper.queryNoteByUuid(note).getGuid());
    }

    @Test
    public void aSyncServiceThatCannotBeBoundEndsTheSyncWithoutUploading() {
        setSwitch(true);
        shadowOf(app).declareActionUnbindable(SyncConstant.Constant.SYNCSERVICE_NAME);
        String note = insertNote("unbound", null, null);
        runSync();
        assertNull(helper.queryNoteByUuid(note).getGuid());
        assertTrue(helper.queryNoteByUuid(note).getDirty());
    }

    @Test
    public void withTheSwitchOffNothingSyncs() {
        String note = insertNote("private", null, null);
        runSync();
        assertNull(helper.queryNoteByUuid(note).getGuid());
    }
}
